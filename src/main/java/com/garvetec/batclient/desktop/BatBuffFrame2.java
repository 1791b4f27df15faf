/*
 * Provides an internal frame on the client desktop with the same window behaviour as the buff grid
 * but no icon display. It keeps a duplicate-free list of filtered effect names and an effects map.
 * It implements the minimize, lock and on-top interfaces with stored flags and desktop layers. A
 * component listener limits its size to the desktop and snaps it to nearby edges after each move.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.WindowConstants;

public class BatBuffFrame2 extends JInternalFrame implements MouseDragMoveOwner, TaskbarMinimizable, AlwaysOnTopAble {
	boolean locked = false;
	boolean minimizedState = false;
	ClientFrame frame;
	/**
	 * Filter names; addFilter never adds one twice, so removeFilter clears a name completely.
	 */
	ArrayList<String> filters;
	HashMap<String, BatBuffEffect> effects;
	
	
	public BatBuffFrame2(ClientFrame frame) {
		super("BatBuffFrame", false, false, false, false);

		filters = new ArrayList<String>();
		
		this.frame = frame;
		effects = new HashMap<String, BatBuffEffect>();
		
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setOpaque(false);
        setFrameIcon(null);
        getRootPane().setOpaque(false);
        // A new BatInternalFrameUI is built here and not kept, unlike in the grid frame.
        setUI(new BatInternalFrameUI(this));
        
        addComponentListener(new ComponentListener() {
			@Override
			public void componentHidden(ComponentEvent arg0) { }

			@Override
			public void componentMoved(ComponentEvent arg0) {
				JInternalFrame iframe = BatBuffFrame2.this;
				JDesktopPane desktop = frame.desktop;
				
				// Sizing and docking are skipped while the main frame is absent or hidden.
				if (Main.frame == null) return;
				
				if (!Main.frame.isVisible()) return;

				//magnets
				if (iframe.getWidth() > desktop.getWidth() ) {
					iframe.setSize(desktop.getWidth() - 20, iframe.getHeight());
				}
				if ( iframe.getHeight() > desktop.getHeight() ) {
					iframe.setSize(iframe.getWidth(), desktop.getHeight() - 20);
				}
				
				// An edge strictly inside DOCK_PIXELS of a desktop side snaps to it: left and top
				// go to 1, right and bottom go flush with the desktop.
				if (Main.frame.isDockToDesktopEdges()) {
					if ( iframe.getX()> 0 && iframe.getX() < Main.DOCK_PIXELS )
						iframe.setLocation( 1, iframe.getY() );
					if ( iframe.getX() + iframe.getWidth() > desktop.getWidth() - Main.DOCK_PIXELS && iframe.getX() + iframe.getWidth() < desktop.getWidth() )  {
						iframe.setLocation( desktop.getWidth() - iframe.getWidth() , iframe.getY());
					}
					if ( iframe.getY() > 0 && iframe.getY() < Main.DOCK_PIXELS )
						iframe.setLocation( iframe.getX(), 1);
					if ( iframe.getY() + iframe.getHeight() > desktop.getHeight() - Main.DOCK_PIXELS && iframe.getY() + iframe.getHeight() < desktop.getHeight() )  {
						iframe.setLocation( iframe.getX(), desktop.getHeight() - iframe.getHeight() );
					}
				}
			}

			@Override
			public void componentResized(ComponentEvent arg0) { }

			@Override
			public void componentShown(ComponentEvent arg0) { }
        });
        
        frame.desktop.add(this);
        
        setVisible(true);
	}

	@Override
	public String getMinimizedTitle() {
		return "BatBuffFrame";
	}

	@Override
	public void setMinimizedState(boolean b) {
		minimizedState = b;
	}

	@Override
	public boolean isMinimizedState() {
		return minimizedState;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	@Override
	public void setLocked(boolean lock) {
		this.locked = lock;
	}

	@Override
	public boolean isOnTop() {
		return getLayer() == JLayeredPane.PALETTE_LAYER;
	}
	
	public ArrayList<String> getFilters() {
		return filters;
	}
	
	public void addFilter(String filter) {
		if ( isFiltered(filter) )
			return;
		
		filters.add(filter);
	}
	
	public void removeFilter(String filter) {
		filters.remove(filter);
	}
	
	public boolean isFiltered( String name ) {
		return filters.contains(name);
	}

	/**
	 * Palette layer keeps the frame above frames on the default layer; isOnTop checks for that
	 * layer.
	 */
	@Override
	public void setOnTop(boolean value) {
		if (value) {
			setLayer(JLayeredPane.PALETTE_LAYER);
		} else {
			setLayer(JLayeredPane.DEFAULT_LAYER);
		}
	}
}
