package com.garvetec.batclient.util.json;

/**
 * A browser control message from the server, read by Gson: the field names are the JSON keys.
 */
public class BrowserMessage {
	private String name;
	private boolean open;
	private String url;
	private int width;
	private int height;
	private boolean controlsEnabled;

	public String getName() {
		return name;
	}

	public boolean isOpen() {
		return open;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isControlsEnabled() {
		return controlsEnabled;
	}

}
