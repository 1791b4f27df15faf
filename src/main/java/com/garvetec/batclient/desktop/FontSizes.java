package com.garvetec.batclient.desktop;

/**
 * Base font sizes: DEFAULT for the UI and the console, BIG_SCREEN for the console on 1920x1080 or more.
 */
public enum FontSizes {
	DEFAULT(12),
	BIG_SCREEN(14);

	private final int size;

	FontSizes(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}
}
