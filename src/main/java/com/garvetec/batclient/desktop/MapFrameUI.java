/*
 * Strips an internal frame of its default title bar and edge panes by returning null from each
 * pane factory, so the frame has to draw all of its own decoration.
 */
package com.garvetec.batclient.desktop;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class MapFrameUI extends BasicInternalFrameUI {

	public MapFrameUI(JInternalFrame frame) {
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

	/**
	 * Holds only a reference to its frame and adds no content.
	 */
	public class NorthPanel extends JPanel {
		JInternalFrame frame;

		public NorthPanel(JInternalFrame frame) {
			this.frame = frame;
		}

	}
}
