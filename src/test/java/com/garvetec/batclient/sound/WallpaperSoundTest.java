/*
 * Drives the running client through ClientHarness to check wallpaper code 90, the Background menu
 * and its save and reload, then the sound manager's music, effect and stop commands and the master
 * volume slider. Private fields are read by reflection through get, Swing work runs on the event
 * thread via edt, and waitUntil polls for effects that land later. The harness starts once for the
 * class, so all three tests share one client, one SoundManager instance and its thread list.
 */
package com.garvetec.batclient.sound;

// J12: wallpaper (code 90 and the menu), music (code 95), /playmusic /playloop /playfx /stopmusic /stopsound, volume.

import static com.garvetec.batclient.ClientHarness.command;
import static com.garvetec.batclient.ClientHarness.edt;
import static com.garvetec.batclient.ClientHarness.get;
import static com.garvetec.batclient.ClientHarness.menuItem;
import static com.garvetec.batclient.ClientHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.ClientHarness;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.desktop.BatMenuBar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JSlider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WallpaperSoundTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void theSecondBuiltInWallpaperIsSavedUnderANameThatLoadsAgain() throws Exception {
		// The payload between the ESC<90 and ESC>90 markers is "none", which the client records as
		// the string "null" rather than a null reference.
		edt(() -> Main.net.parseBuffer("\u001b<90none\u001b>90"));
		waitUntil(() -> "null".equals(Main.frame.customWallpaper), "code 90 blanks the wallpaper");
		// with none, the desktop paints its background colour over what was there before
		BufferedImage shot = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics g = shot.createGraphics();
		// The red fill comes first so that a black pixel afterwards can only have come from the
		// desktop's own paint.
		g.setColor(Color.RED);
		g.fillRect(0, 0, 1, 1);
		// Reflection lets the test hand the desktop its own one-pixel Graphics instead of waiting
		// for a real repaint.
		Method paint = Main.frame.desktop.getClass().getMethod("paintComponent", Graphics.class);
		paint.setAccessible(true);
		edt(() -> paint.invoke(Main.frame.desktop, g));
		assertEquals(Color.BLACK.getRGB(), shot.getRGB(0, 0));
		edt(() -> menuItem(BatMenuBar::addSettingsMenu, "Background", "Default", "Use version 2").doClick());
		waitUntil(() -> "default2".equals(Main.frame.customWallpaper), "the second built-in wallpaper");
		command("/saveConfig");
		String desktop = Files.readString(new File(Main.baseDir + "/conf/1/desktop.xml").toPath());
		// With (?s) the dots span newlines, so the whole file collapses to the image attribute's
		// value; if no DesktopWallpaper element matches, replaceAll returns the file unchanged.
		String saved = desktop.replaceAll("(?s).*<DesktopWallpaper image=\"([^\"]*)\".*", "$1");
		// Blanking first means only loading the saved name can bring "default2" back.
		edt(() -> Main.net.parseBuffer("\u001b<90none\u001b>90"));
		waitUntil(() -> "null".equals(Main.frame.customWallpaper), "the wallpaper blanked again");
		edt(() -> Main.frame.setWallpaper(saved, 1.0f));
		waitUntil(() -> "default2".equals(Main.frame.customWallpaper), "the saved wallpaper \"" + saved + "\" read back");
		assertNotNull(get(Main.frame, "wallpaper"));
	}

	/** The sound manager's playing or waiting threads of one file. */
	static Stream<?> threads(SoundManager sound, String filename) {
		// The Vector is copied to an array so the stream works on a snapshot while playing threads
		// come and go.
		return Stream.of(((java.util.Vector<?>) get(sound, "threads")).toArray()).filter(t -> filename.equals(get(t, "filename")));
	}

	/** A silent wav of this many 8 kHz mono 16-bit frames; a PlayThread plays 2048 of them per pass of at least 10 ms. */
	static File wav(int frames) throws Exception {
		File wav = File.createTempFile("tune", ".wav");
		// 8000 Hz, 16 bits, one channel, signed, little-endian: each frame is 2 bytes, so 80000
		// frames are 160000 zero bytes and 10 seconds of silence.
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames), AudioFileFormat.Type.WAVE, wav);
		return wav;
	}

	@Test
	void musicCommandsAndCodeNinetyFiveDriveTheSoundManagerAndTheVolumeSliderSetsTheVolume() throws Exception {
		File wav = wav(80000);
		SoundManager sound = SoundManager.getInstance();
		command("/playmusic=" + wav.getPath());
		Object music = get(sound, "music");
		assertEquals(wav.getPath(), get(music, "filename"));
		command("/stopmusic");
		// Stopping fades rather than dropping the track, so the same music object is still there
		// to report fading.
		assertTrue((Boolean) get(music, "fading"));
		// A code 95 thread is keyed by the URL string as given, so the lookups below use the URL,
		// not the path.
		String url = "file://" + wav.getPath();
		edt(() -> Main.net.parseBuffer("\u001b<95" + url + "\u001b>95"));
		assertTrue(threads(sound, url).findAny().isPresent());
		command("/stopsound=" + url);
		assertTrue(threads(sound, url).allMatch(t -> (Boolean) get(t, "fading")), "/stopsound fades the sound");
		command("/playfx=" + wav.getPath());
		assertTrue(threads(sound, wav.getPath()).anyMatch(t -> (Integer) get(t, "type") == SoundManager.FX), "/playfx plays an effect");

		JSlider slider = get(Main.frame.soundControlFrame, "masterSound");
		edt(() -> slider.setValue(30));
		assertEquals(30f, sound.masterVolume);
	}

	@Test
	void aTrackThatFailsOrEndsLeavesTheSoundManagerForTheNextRequest() throws Exception {
		SoundManager sound = SoundManager.getInstance();
		String missing = new File("no-such-tune.wav").getAbsolutePath();
		command("/playmusic=" + missing);
		// Both conditions are needed: the music slot clears and no thread for the missing file may
		// linger.
		waitUntil(() -> get(sound, "music") == null && threads(sound, missing).findAny().isEmpty(), "the track that failed to open to leave");
		// The first track ends by itself after one pass, long before its fade would, and the waiting one starts.
		String tick = wav(800).getPath(), tune = wav(8000).getPath();
		sound.playMusic(tick, false);
		sound.playMusic(tune, false);
		// get() throws unless the second playMusic has already registered tune's waiting thread.
		Object next = threads(sound, tune).findFirst().get();
		waitUntil(() -> (Boolean) get(next, "hasStarted"), "the next track to start");
		waitUntil(() -> get(sound, "music") == null, "the next track to end");
	}
}
