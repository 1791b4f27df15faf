package com.garvetec.batclient.interfaces;

import java.awt.Font;

import javax.swing.JPanel;

/**
 * The prompt line of a channel window.
 */
public interface Prompt {
	public void setFont(Font font);
	public Font getFont();
	public JPanel getPanel();
	public void printPrompt(String string);
}
