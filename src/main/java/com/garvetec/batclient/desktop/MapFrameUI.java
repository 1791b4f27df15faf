package com.garvetec.batclient.desktop;

import javax.swing.JInternalFrame;

/**
 * The undecorated BatInternalFrameUI, under the name MapFrame and BattleFrame use. MapFrame's own
 * painted images form the whole frame.
 */
public class MapFrameUI extends BatInternalFrameUI {

	public MapFrameUI(JInternalFrame frame) {
		super(frame);
	}
}
