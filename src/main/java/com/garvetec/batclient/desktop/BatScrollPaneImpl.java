/*
 * Scroll pane with a transparent pane and viewport, scroll bars shown only as needed and drawn by
 * the custom vertical and horizontal scroll bar UIs.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.interfaces.BatScrollPane;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;

public class BatScrollPaneImpl extends BatScrollPane {

	public BatScrollPaneImpl(Component view) {
		super(view);
		setOpaque(false);
		getViewport().setOpaque(false);
		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		JScrollBar scrollBar = getVerticalScrollBar();
		scrollBar.setUI(new BatScrollbarVerticalUI(null));
		scrollBar.setOpaque(false);
		
		scrollBar = getHorizontalScrollBar();
		scrollBar.setUI(new BatScrollbarHorizontalUI());
		scrollBar.setOpaque(false);
		
		// Insets the content by 4 pixels top and bottom and 2 left and right.
		this.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
	}

	
}
