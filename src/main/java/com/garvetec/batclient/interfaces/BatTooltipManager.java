/*
 * showTooltip takes HTML text and showTooltipURL takes a URL, each placed from the mouse event;
 * hideTooltip removes it.
 */
package com.garvetec.batclient.interfaces;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * One HTML tooltip shown near the mouse.
 */
public interface BatTooltipManager {
	public void setEnabled(boolean enabled);
	public void showTooltipURL(JComponent owner, String url, MouseEvent e);
	public void showTooltip(JComponent owner, String html, MouseEvent e);
	public void hideTooltip();
}
