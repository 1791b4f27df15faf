package com.garvetec.batclient.interfaces;

import java.awt.event.ActionListener;

/**
 * A client-styled text button for plugins.
 */
public interface BatButton {
	public void setActionListener(ActionListener listener);
	public String getText();
	public void setText(String text);
	public void setEnabled(boolean enabled);
}
