/*
 * Base for the client's translucent desktop windows: construction installs a
 * BatInternalFrameUIStandard, adds the frame to the owning ClientFrame's desktop and registers a
 * listener that keeps the frame within the desktop, snaps it to the desktop edges and holds it at
 * least at minSize. Painting lets the superclass draw over a black fill of adjustable alpha and
 * then adds three border lines. It also stores a minimized title and flag and a lock flag, and
 * switches between the palette and default layers for always-on-top.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.FrameSticker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public abstract class BatStandardFrame extends FrameSticker implements
		MouseDragMoveOwner, TaskbarMinimizable, AlwaysOnTopAble, UIRefresher {

	String minimizeTitle;
	boolean minimizedState = false;
	/**
	 * Black whose alpha (0–255) sets the background translucency; it is 180 after construction.
	 */
	Color bg;

	ClientFrame frame;
	boolean alpha;
	/**
	 * setAlphaValue keeps this equal to bg's alpha divided by 255.
	 */
	public float alphaFloat;
	boolean locked = false;
	/**
	 * Both the size given at construction and the lower bound that componentResized enforces.
	 */
	Dimension minSize;

	public void performPostCloseAction() {
		Main.requestFocusOnLastUsedCommandLine();
	}

	Color borderColor = Color.decode("#6f899c");
	BatInternalFrameUIStandard UI;

	boolean canBeMaxed = false;

	public BatStandardFrame(String title, String minimizeTitle, Dimension minSize,
			ClientFrame frame, boolean resizable, boolean maximizable) {
		super(title, resizable, maximizable, false, false, true);

		this.minimizeTitle = minimizeTitle;
		this.frame = frame;
		this.minSize = minSize;

		setDefaultCloseOperation(HIDE_ON_CLOSE);

		setOpaque(false);
		setFrameIcon(null);
		setBorder(null);

		getRootPane().setOpaque(false);
		canBeMaxed = maximizable;
		// The 2-pixel empty insets leave room for the border lines that paint draws at x 2 and at
		// width minus 3.
		setBorder(new EmptyBorder(2, 2, 2, 2));
		bg = new Color(Color.BLACK.getRed(),
				Color.BLACK.getGreen(), Color.BLACK.getBlue(), 180);
		// Kept in UI so that refreshUI can reinstall the same instance and setTitle can update it.
		UI = new BatInternalFrameUIStandard(this);

		setUI(UI);

		setSize(minSize);

		// Every instance, whatever its subclass, is placed on the desktop as soon as it is built.
		frame.desktop.add(this);
		setAlpha(true);
		addComponentListener(new ComponentListener() {

			@Override
			public void componentHidden(ComponentEvent e) {
			}

			@Override
			public void componentShown(ComponentEvent e) {
			}

			@Override
			public void componentMoved(ComponentEvent e) {
				BatStandardFrame iframe = BatStandardFrame.this;
				JDesktopPane desktop = BatStandardFrame.this.frame.desktop;
				// Nothing is clamped or snapped unless Main.frame exists and is visible.
				if (Main.frame != null && Main.frame.isVisible()) {
					// Keep the frame no larger than the desktop.
					if (iframe.getWidth() > desktop.getWidth()) {
						// A frame wider than the desktop is cut to 20 pixels less than the
						// desktop, e.g. a 900-wide frame on an 800-wide desktop becomes 780;
						// height is handled the same way.
						iframe.setSize(desktop.getWidth() - 20,
								iframe.getHeight());
					}
					if (iframe.getHeight() > desktop.getHeight()) {
						iframe.setSize(iframe.getWidth(), desktop.getHeight()
								- 20);
					}

					// Snap to the desktop edges when within DOCK_PIXELS of them.
					if (Main.frame.isDockToDesktopEdges()) {
						// Left edge: a frame whose x lies between 1 and DOCK_PIXELS - 1 moves to x
						// 1; a frame at x 0 or beyond the edge stays where it is.
						if (iframe.getX() > 0) {
							if (iframe.getX() < Main.DOCK_PIXELS) {
								iframe.setLocation(1, iframe.getY());
							}
						}
						// Right edge: when the right side lies less than DOCK_PIXELS inside the
						// desktop width, the frame moves until its right side touches the edge; a
						// frame already past the edge is not pulled back.
						if (iframe.getX() + iframe.getWidth() > desktop
								.getWidth() - Main.DOCK_PIXELS) {
							if (iframe.getX() + iframe.getWidth() < desktop
									.getWidth()) {
								iframe.setLocation(desktop.getWidth()
										- iframe.getWidth(), iframe.getY());
							}
						}
						// Top and bottom follow the same rules as left and right.
						if (iframe.getY() > 0) {
							if (iframe.getY() < Main.DOCK_PIXELS) {
								iframe.setLocation(iframe.getX(), 1);
							}
						}
						if (iframe.getY() + iframe.getHeight() > desktop
								.getHeight() - Main.DOCK_PIXELS) {
							if (iframe.getY() + iframe.getHeight() < desktop
									.getHeight()) {
								iframe.setLocation(iframe.getX(), desktop
										.getHeight()
										- iframe.getHeight());
							}
						}
					}
				}
			}

			@Override
			public void componentResized(ComponentEvent e) {
				// This local shadows the outer frame field and refers to this window.
				BatStandardFrame frame = BatStandardFrame.this;
				int h = frame.getHeight();
				int w = frame.getWidth();
				boolean adjusted = false;
				// Each dimension is raised to minSize on its own, e.g. with minSize 300x200 a drag
				// to 250x400 gives 300x400; setSize runs only when one was raised.
				if (w < frame.minSize.width) {
					w = frame.minSize.width;
					adjusted = true;
				}
				if (h < frame.minSize.height) {
					h = frame.minSize.height;
					adjusted = true;
				}
				if (adjusted) {
					frame.setSize(w, h);
				}
			}
		});
	}

	public void setMinimizeTitle(String s) {
		minimizeTitle = s;
	}

	/**
	 * Draws nothing; the visible edge comes from the lines drawn in paint.
	 */
	public void paintBorder(Graphics g) {
		return;
	}

	public void setTitle(String title) {
		super.setTitle(title);
		// The title is also forwarded to the UI so that its title display matches.
		UI.setTitle(title);
	}

	public String getMinimizedTitle() {
		return minimizeTitle;
	}

	public void setMinimizedState(boolean b) {
		minimizedState = b;
	}

	public boolean isMinimizedState() {
		return minimizedState;
	}

	public boolean getAlpha() {
		return alpha;
	}

	public int getAlphaValue() {
		return bg.getAlpha();
	}

	public boolean isOnTop() {
		// On top means being in the palette layer, which JLayeredPane draws above the default
		// layer.
		return getLayer() == JLayeredPane.PALETTE_LAYER.intValue();
	}

	public void setOnTop(boolean onTop) {
		if (onTop) {
			setLayer(JLayeredPane.PALETTE_LAYER);
		} else {
			setLayer(JLayeredPane.DEFAULT_LAYER);
		}
	}

	/**
	 * a must be 0–255, since the Color constructor throws IllegalArgumentException outside that
	 * range; e.g. 128 gives an alphaFloat of about 0.502.
	 */
	public void setAlphaValue(int a) {
		bg = new Color(Color.BLACK.getRed(),
				Color.BLACK.getGreen(), Color.BLACK.getBlue(), a);
		alphaFloat = a * (1f / 255f);
	}

	public float getAlphaFloat() {
		return alphaFloat;
	}

	public void setAlpha(boolean b) {
		alpha = b;
		// A non-opaque content pane lets the translucent background from paintComponent show
		// through; the cast requires the content pane to be a JPanel.
		if (alpha) {
			((JPanel) getContentPane()).setOpaque(false);
		} else {
			((JPanel) getContentPane()).setOpaque(true);
		}
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean b) {
		locked = b;
	}

	public void paintComponent(Graphics g) {

		g.setColor(new Color(0, 0, 0, 0));
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(bg);
		// The translucent fill starts at y 28, leaving the top 28 pixels unfilled, and is inset 2
		// pixels on each side; its height runs past the bottom and is cut by the clip.
		g.fillRect(2, 28, getWidth() - 4, getHeight());

		super.paintComponent(g);

	}

	public void paint(Graphics g) {
		// The lines are drawn after super.paint so they sit above the children; the side lines
		// start at y 20 and the bottom line is the last pixel row.
		super.paint(g);

		g.setColor(borderColor);
		g.drawLine(2, 20, 2, getHeight());
		g.drawLine(2, getHeight() - 1, getWidth() - 2, getHeight() - 1);
		g.drawLine(getWidth() - 3, 20, getWidth() - 3, getHeight() - 1);
	}

	public ArrayList<JMenuItem> getPopupMenuItems() {
		// Returns null, not an empty list, so callers must handle null.
		return null;
	}

	public void refreshUI() {
		// The kept UI is reinstalled, and the border is set again afterwards because installing a
		// UI can replace it.
		setUI(UI);
		UI.refreshUI();
		setBorder(new EmptyBorder(2, 2, 2, 2));

	}

}
