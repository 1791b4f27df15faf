/*
 * Plays sound files on background threads. Each PlayThread opens and decodes its file to 16-bit
 * PCM when it is constructed, then streams it to an output line, recomputing the gain on each
 * 4096-byte pass from masterVolume and a growing fade. One thread at a time is tracked as music.
 * Switching tracks marks that thread as fading, and a MusicWaitThread starts the next one once it
 * stops running. Every thread closes its line and streams and leaves the shared list when it ends.
 */
package com.garvetec.batclient.sound;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.interfaces.SoundPlayer;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class SoundManager implements SoundPlayer {

    /**
     * Created when the class loads; every caller shares this one object.
     */
    private static SoundManager instance = new SoundManager();

    public static final int MUSIC = 0;

    public static final int FX = 1;

    /**
     * Threads created and not yet finished, including a music thread still waiting to start.
     */
    private Vector<PlayThread> threads;

    /**
     * The current track, or null; a finished thread clears it only while it is still the one
     * stored here.
     */
    private PlayThread music;

    /**
     * The pending switch; a newer playMusic aborts it.
     */
    private MusicWaitThread waiting;

    /**
     * When false, playFX returns without creating a thread; sounds already playing are unaffected.
     */
    boolean fxON = true;

    boolean musicON = true;

    /**
     * Every PlayThread reads this on each pass: 50 gives the base level and 0 holds the gain at
     * minGain. Unless set, it is 0.
     */
    public float masterVolume;

    private SoundManager() {
        threads = new Vector<>();
    }

    public static SoundManager getInstance() {
        return instance;
    }

    /**
     * These helpers lock the manager, so only one thread at a time calls AudioSystem through them.
     */
    private synchronized AudioInputStream getAudioInputStream(URL url) throws Exception {
        return AudioSystem.getAudioInputStream(url);
    }

    private synchronized AudioInputStream getAudioInputStream(AudioFormat af, AudioInputStream in) {
        return AudioSystem.getAudioInputStream(af, in);
    }

    private synchronized DataLine.Info getInfo(AudioFormat af) {
        return new DataLine.Info(SourceDataLine.class, af);
    }

    private synchronized SourceDataLine getSourceDataLine(DataLine.Info info) throws Exception {
        return (SourceDataLine) (AudioSystem.getLine(info));
    }

    public void playFX(String filename) {
        if (!fxON) {
            return;
        }

        PlayThread pThread = new PlayThread(filename, FX, false);
        threads.add(pThread);
        pThread.start();
    }

    /**
     * Fades the music instead of cutting it; the thread ends once its gain falls below -30.
     */
    public void stopMusic() {
        if(music!=null) {
            music.fading = true;
        }
    }

    public void playMusic(String filename, boolean loop) {
        if (!musicON) {
            return;
        }
        // A request for the current file is ignored, even while that file is fading out.
        if (music != null) {
            if (music.filename.equals(filename)) {
                return;
            }
            music.fading = true;
            // Only the newest request waits. With A playing and B then C requested, B's waiter is
            // aborted and B never starts, while C starts after A ends.
            if (waiting != null) {
                waiting.abort();
            }
            PlayThread pThread = new PlayThread(filename, MUSIC, loop);
            threads.add(pThread);
            waiting = new MusicWaitThread(music, pThread);
            waiting.start();
        }
        else {
            PlayThread pThread = new PlayThread(filename, MUSIC, loop);
            music = pThread;
            threads.add(pThread);
            pThread.start();
        }
    }

    /**
     * Every PlayThread reads masterVolume on each pass, so the new level takes effect on the
     * next loop iteration.
     */
    public void updateVolume(float volume) {
        masterVolume = volume;
    }

    /**
     * Fades every listed thread with exactly this name; a thread still waiting to start fades from
     * its first pass.
     */
    public void stopSound(String filename) {
        // Holding the list's lock keeps an ending thread from leaving it while it is walked.
        synchronized (threads) {
            for (int i = 0; i < threads.size(); i++) {
                PlayThread pThread = threads.elementAt(i);
                if (pThread.filename.equals(filename)) {
                    pThread.fading = true;
                }
            }
        }
    }

    /**
     * Polls the old thread every 100 ms until its running flag drops, then makes the new thread
     * current and starts it.
     */
    private class MusicWaitThread extends Thread {

        PlayThread playThread;

        PlayThread waitThread;

        public boolean aborted = false;

        public MusicWaitThread(PlayThread playing, PlayThread waiting) {
            this.playThread = playing;
            this.waitThread = waiting;
        }

        public void run() {
            while (playThread.running) {
                if(aborted) break;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    ;
                }
            }
            if(!aborted) {
                music = waitThread;
                waitThread.start();
                waiting = null;
            }
        }

        public void abort() {
            aborted = true;
        }
    }

    /**
     * Being static synchronized, it locks the class, not the instance.
     */
    private synchronized static int writeToLine(SourceDataLine line, byte[] bytes, int length) {
        return line.write(bytes, 0, length);
    }

    /**
     * If opening the file fails in the constructor, running is false, so run returns at once but
     * still passes through finally.
     */
    private class PlayThread extends Thread {

        String filename;

        AudioInputStream din = null;

        AudioFormat decodedFormat;

        AudioInputStream in;

        SourceDataLine line;

        FloatControl gain;

        /**
         * MusicWaitThread polls this to know when the next track may start.
         */
        boolean running = true;

        /**
         * Once fading is set, fade grows by 0.1 per pass and is never reset.
         */
        boolean fading = false;

        boolean hasStarted = false;

        boolean loop;

        int type;

        float gainValue;

        float maxGain;

        float minGain;

        float fade;

        public PlayThread(String filename, int type, boolean loop) {
            this.filename = filename;
            this.loop = loop;
            this.type = type;
            initSoundFile(filename);
            setPriority(Thread.MAX_PRIORITY);
        }

        public void run() {

            hasStarted = true;

            try {
                if (!running) {
                    return;
                }

                // For 44100 Hz stereo, frames are 4 bytes, so one buffer holds 1024 frames, about
                // 23 ms of sound.
                byte[] data = new byte[4096];

                line = getLine(decodedFormat);
                gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
                minGain = -30.0f;
                maxGain = gain.getMaximum();
                gainValue = gain.getValue();

                if (line != null) {
                    line.start();

                    int nBytesRead = 0;
                    while (nBytesRead != -1) {
                        if(!running) break;
                        Thread.sleep(10);
                        // If maxGain were 6: range is 36, step is about 0.327, mod is 16.36 at
                        // masterVolume 50, and the gain is -13.64. Fading adds 0.1 per pass, so
                        // after 164 passes the gain is under -30.
                        float range = maxGain - minGain;
                        float step = range / 110.0f;
                        float mod;
                        if (type == MUSIC) {
                            mod = 50.0f * step;
                        } else if (type == FX) {
                            mod = 50.0f * step;
                        } else {
                            mod = (maxGain + minGain) / 2.0f;
                        }
                        mod *= (masterVolume / 50.0f);
                        if (fading) {
                            fade += 0.1f;
                        }
                        float currentGain = minGain + mod - fade;
                        // abort only clears running, so this pass still writes its data before the
                        // loop ends.
                        if (currentGain < -30.0f) {
                            this.abort();
                        }
                        if(currentGain < gain.getMinimum()) {
                            currentGain = gain.getMinimum();
                        }
                        // The data is still read and written at minimum gain, so playback keeps
                        // its position.
                        if(!Main.frame.soundAvailable()) {
                            currentGain = gain.getMinimum();
                        }
                        gain.setValue(currentGain);
                        nBytesRead = din.read(data, 0, data.length);
                        if (nBytesRead != -1) {
                            line.write(data, 0, nBytesRead);
                        } else {
                            // Looping reopens the file and replaces in and din; without loop, -1
                            // ends the while loop.
                            if (loop) {
                                initSoundFile(filename);
                                nBytesRead = din.read(data, 0, data.length);
                                if (nBytesRead != -1) {
                                    writeToLine(line, data, nBytesRead);
                                } else {
                                    System.out.println("Bugg occurred when trying to loop: " + filename);
                                    this.running = false;
                                }
                            }
                        }
                        Thread.yield();
                    }
                }

                // drain waits until the buffered data has played.
                line.drain();
                line.stop();

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Failed to play sound file: " + filename);
            } finally {
                // Also after a failed open or an error: running is cleared for a waiting
                // MusicWaitThread, the line and streams are closed and the thread leaves the list.
                running = false;
                try {
                    if (line != null) {
                        line.close();
                    }
                    if (din != null) {
                        din.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Vector.remove takes the list's lock, so this waits while stopSound walks the
                // list.
                SoundManager.this.threads.remove(this);
                // Keeps a thread that has already replaced this one as music.
                if (SoundManager.this.music == this) {
                    SoundManager.this.music = null;
                }
            }
        }

        public void abort() {
            running = false;
        }

        public void setVolume(float volume) {
            gain.setValue(volume);
        }

        /**
         * An existing path is read as a file, and any other name must parse as a URL. The decoded
         * format is signed 16-bit little-endian PCM with the source's rate and channels.
         */
        private void initSoundFile(String filename) {
            try {
                File file = new File(filename);
                URL url = null;
                if (file != null && file.exists()) {
                    url = file.toURI().toURL();
                } else {
                    url = new URL(filename);
                }
                if (url == null) {
                    System.out.println("No such soundfile available: " + filename);
                    this.running = false;
                    return;
                }
                in = getAudioInputStream(url);
                if (in != null) {
                    AudioFormat baseFormat = in.getFormat();
                    decodedFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, baseFormat.getSampleRate(), 16, baseFormat.getChannels(), baseFormat.getChannels() * 2, baseFormat.getSampleRate(), false);
                    din = SoundManager.this.getAudioInputStream(decodedFormat, in);
                }
            } catch (Exception e) {
                System.out.println("Failed to initialize sound file: " + filename);
                e.printStackTrace();
                this.running = false;
            }

        }

        /**
         * Opens the line in the decoded format before run starts it.
         */
        private SourceDataLine getLine(AudioFormat audioFormat) throws LineUnavailableException {
            SourceDataLine res = null;
            DataLine.Info info = getInfo(audioFormat);
            try {
                res = getSourceDataLine(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            res.open(audioFormat);
            return res;
        }
    }

}
