package com.garvetec.batclient.desktop;

import javax.swing.JInternalFrame;

/**
 * The undecorated MapFrameUI, under the name the other frames use: no title bar or edge panes, so
 * the frame's own painting forms the whole frame.
 */
public class BatInternalFrameUI extends MapFrameUI {

	public BatInternalFrameUI(JInternalFrame frame) {
		super(frame);
	}
}
