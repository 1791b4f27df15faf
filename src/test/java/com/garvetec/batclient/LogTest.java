/*
 * Turns on the three auto logs from the Logging menu, logs in, has the server send a line with
 * ANSI color codes, and reads each log file under baseDir/logs, named with today's yyyyMMdd
 * prefix, while the loggers are still open. Afterwards the flags are cleared and every logger
 * present is aborted and dropped. A second test writes a .bcp file by hand, drops any connection,
 * opens the file through the playback frame's file chooser and plays it into the generic channel.
 */
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.desktop.BatMenuBar;
import com.garvetec.batclient.desktop.BatPlaybackFrame;
import com.garvetec.batclient.util.Logger;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J25: the all-window, ANSI and playback logs hold what was written without a clean close; playback of a .bcp log. */
class LogTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void autoLogsHoldTheTextBeforeTheyAreClosed() throws Exception {
		// The yyyyMMdd pattern matches the date prefix in the auto log file names.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		ClientHarness.edt(() -> {
			for (String log : new String[] { "All windows (text only)", "All windows (text+ANSI)", "Playback log" }) {
				// Each click toggles one log on; the finally block clears the flags directly
				// instead of clicking again.
				ClientHarness.menuItem(BatMenuBar::addSettingsMenu, "Logging", log, "Auto logging on/off").doClick();
			}
		});
		try {
			ClientHarness.login();
			ClientHarness.serverSend("logged \\e[31mred\\e[0m line");
			ClientHarness.waitForText("generic", "logged red line");
			assertLog(day + "-allwindow-autolog.txt", "logged red line");
			// The text log must hold the line without color codes, while the ANSI log keeps the
			// escape sequence.
			assertLog(day + "-allwindow-ansi-autolog.txt", "logged \u001b[31mred");
			// .bcp: the one suffix the Playback tool lists and opens
			assertLog(day + "-playback-autolog.bcp", ":::BatLog:::");
			assertLog(day + "-playback-autolog.bcp", "logged \u001b[31mred");
		} finally {
			ClientHarness.edt(() -> {
				Main.autoAllWindowLog = Main.autoAllWindowAnsiLog = Main.autoPlaybackLog = false;
				for (Logger log : new Logger[] { Main.log, Main.ansiLog, Main.net.log }) {
					if (log != null) {
						// Only loggers that exist are aborted, and the fields are then nulled so
						// later tests start without open logs.
						log.abort();
					}
				}
				Main.log = Main.ansiLog = null;
				Main.net.log = null;
			});
		}
	}

	static void assertLog(String name, String expected) throws Exception {
		File file = new File(Main.baseDir + "/logs/" + name);
		// ISO-8859-1 maps every byte to one character, so the escape byte and any other byte read
		// without error.
		String text = Files.readString(file.toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(text.contains(expected), name + ": " + text);
	}

	@Test
	void playbackToolOpensABcpLogAndShowsItsText() throws Exception {
		File log = new File(Main.baseDir + "/logs/session.bcp");
		// Each packet is a ":::BatLog:::" marker, a millisecond time and the text; the first two
		// share time 1000 and the third comes at 1200.
		Files.writeString(log.toPath(), "\n:::BatLog:::\n1000\nfirst played line\n\n:::BatLog:::\n1000\nsame ms line\n\n:::BatLog:::\n1200\nsecond played line\n");
		// Playback starts only after any live connection is dropped.
		if (Main.net.isConnected()) {
			ClientHarness.edt(() -> Main.net.disconnect(false));
		}
		BatPlaybackFrame playback = Main.frame.playbackFrame;
		ClientHarness.edt(() -> ClientHarness.menuItem(BatMenuBar::addSettingsMenu, "Logging", "Playback tool").doClick());
		// openFile is queued with invokeLater, not run through edt, so this thread stays free to
		// find and drive the chooser it shows.
		SwingUtilities.invokeLater(() -> playback.openFile());
		JFileChooser chooser = waitForChooser();
		ClientHarness.edt(() -> {
			assertTrue(chooser.getFileFilter().accept(log), "the chooser offers .bcp files");
			chooser.setSelectedFile(log);
			chooser.approveSelection();
		});
		Component play = ClientHarness.get(playback, "playButton");
		// The play button is enabled once the chosen log is loaded.
		ClientHarness.waitUntil(() -> play.isEnabled(), "the log is loaded");
		ClientHarness.click(play);
		ClientHarness.waitForText("generic", "Log playback finished");
		// the two packets of the same millisecond both play, in their order
		assertTrue(ClientHarness.text("generic").matches("(?s).*first played line\\s+same ms line\\s+second played line.*"));
		ClientHarness.edt(() -> playback.setVisible(false));
	}

	static JFileChooser waitForChooser() {
		AtomicReference<JFileChooser> found = new AtomicReference<>();
		ClientHarness.waitUntilEdt(() -> {
			for (Window w : Window.getWindows()) {
				// Only showing JDialogs are searched, and if several hold a chooser, the last one
				// found is returned.
				JFileChooser c = w instanceof JDialog && w.isShowing() ? ClientHarness.find(w, JFileChooser.class, x -> true) : null;
				if (c != null) {
					found.set(c);
				}
			}
			return found.get() != null;
		}, "the file chooser");
		return found.get();
	}
}
