package com.garvetec.batclient.interfaces;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * An empty tabbed window on the desktop for plugins.
 */
public interface BatWindow {
	public void close();
	public void setVisible(boolean b);
	public JPanel getPanelAtTab(int i);
	public int getTabCount();
	public void newTab(String name, JComponent panel);
	public void removeTabAt(int index);
	public void setPanelAtTab(int i, String name, JPanel panel) throws Exception;
}
