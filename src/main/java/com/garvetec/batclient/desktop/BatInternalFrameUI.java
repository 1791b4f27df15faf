package com.garvetec.batclient.desktop;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Internal frame UI with no title bar or edge panes. Each create method returns null, so the
 * frame's own painting forms the whole frame.
 */
public class BatInternalFrameUI extends BasicInternalFrameUI {

	public BatInternalFrameUI(JInternalFrame frame) {
		super(frame);
	}

	protected JComponent createNorthPane(JInternalFrame frame) {
		return null;
	}

	protected JComponent createEastPane(JInternalFrame frame) {
		return null;
	}

	protected JComponent createSouthPane(JInternalFrame frame) {
		return null;
	}

	protected JComponent createWestPane(JInternalFrame frame) {
		return null;
	}
}
