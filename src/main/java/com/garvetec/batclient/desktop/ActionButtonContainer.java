package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.border.LineBorder;

/**
 * Common base of the horizontal and vertical action button bars. The bar adds itself to the
 * desktop; the subclasses build the buttons.
 */
public abstract class ActionButtonContainer extends JInternalFrame implements UIRefresher {

	Color borderColor = Color.decode("#6f899c");

	public ActionButtonContainer(ClientFrame frame, Dimension size, String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
		super(title, resizable, closable, maximizable, iconifiable);
		setSize(size);
		frame.desktop.add(this);
	}

	public abstract ActionButton[] getButtons();

	public abstract void setButton(int id, String icon, String action);

	public abstract String getStyle();

	public abstract boolean isOnTop();

	public abstract void setOnTop(boolean value);

	public abstract void clearAll();

	/**
	 * Outlines the bar while it is held for dragging.
	 */
	public void showBorder(boolean b) {
		if (b) {
			setBorder(new LineBorder(borderColor, 1));
		} else {
			// Same insets as the line border, so the buttons do not shift when it toggles.
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}
	}

	@Override
	public void refreshUI() {
		setUI(new BatInternalFrameUI(this));
		setBorder(null);
	}
}
