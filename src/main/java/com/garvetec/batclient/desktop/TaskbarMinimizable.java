/*
 * Declares the title, minimized-state and visibility calls a taskbar makes on a window.
 */
package com.garvetec.batclient.desktop;

public interface TaskbarMinimizable {

	public String getMinimizedTitle();

	public void setMinimizedState(boolean state);

	public boolean isMinimizedState();

	public void setVisible(boolean state);

	public boolean isVisible();
}
