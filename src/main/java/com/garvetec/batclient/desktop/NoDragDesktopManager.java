/*
 * Wraps the default manager's three drag steps. A frame with a "lock" client property moves only
 * when that property equals the string "false", and frames without the property drag normally.
 */
package com.garvetec.batclient.desktop;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;

public class NoDragDesktopManager extends DefaultDesktopManager {
	public void beginDraggingFrame(JComponent f) {
		Object prop;
		prop = f.getClientProperty("lock");
		if (prop != null) {
			// Because the check compares against a String, a Boolean false or any other non-null
			// value counts as locked.
			if (prop.equals("false"))
				super.beginDraggingFrame(f);
		} else {
			super.beginDraggingFrame(f);
		}
	}

	public void dragFrame(JComponent f, int newX, int newY) {
		Object prop;
		prop = f.getClientProperty("lock");
		if (prop != null) {
			if (prop.equals("false"))
				super.dragFrame(f, newX, newY);
		} else {
			super.dragFrame(f, newX, newY);
		}
	}

	public void endDraggingFrame(JComponent f) {
		Object prop;
		prop = f.getClientProperty("lock");
		if (prop != null) {
			if (prop.equals("false"))
				super.endDraggingFrame(f);
		} else {
			super.endDraggingFrame(f);
		}
	}
}
