/*
 * Declares what a drag-move owner exposes: a lock flag, plus getting and setting its location.
 */
package com.garvetec.batclient.desktop;

import java.awt.Point;

public interface MouseDragMoveOwner {
	public boolean isLocked();
	public void setLocked(boolean lock);
	public void setLocation(int x, int y);
	public Point getLocation();
}
