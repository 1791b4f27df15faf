package com.garvetec.batclient.interfaces;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * A client-styled scroll pane for plugins.
 */
public abstract class BatScrollPane extends JScrollPane {

	public BatScrollPane(Component view) {
		super(view);
	}
}
