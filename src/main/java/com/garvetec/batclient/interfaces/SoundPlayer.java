package com.garvetec.batclient.interfaces;

/**
 * Sound for plugins and scripts. Files are given as URLs.
 */
public interface SoundPlayer {
	public void playFX(String filename);
	public void playMusic(String filename, boolean loop);
	public void stopMusic();
	public void stopSound(String filename);
	public void updateVolume(float volume);
}
