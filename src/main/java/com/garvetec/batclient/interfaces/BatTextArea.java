package com.garvetec.batclient.interfaces;

/**
 * A client-styled text area for plugins: addString appends attributed text.
 */
public interface BatTextArea {
	public void clear();
	public void cls();
	public void addString(ParsedResult text);
	public void addText(String text);
	public void setText(String text);
}
