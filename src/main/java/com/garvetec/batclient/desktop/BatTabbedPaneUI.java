/*
 * A tabbed-pane look for a BatInternalFrame that draws tabs and the area beside them from image
 * slices instead of the basic painted shapes. The first constructor call loads the twelve images
 * through Main.imageHandler into static fields that every instance then shares. Each tab is drawn
 * as a left cap, a stretched middle and a right cap; a selected tab first draws translucent slices
 * at the window's alpha and then the active slices over them. The content border fills the space
 * right of the tabs with a bar, a minimize and a close image, then draws side and bottom lines.
 * The layout and run padding are disabled so tabs keep their computed widths.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class BatTabbedPaneUI extends BasicTabbedPaneUI {
	/**
	 * Static and lazily loaded, so every instance shares one copy of each image.
	 */
	static java.awt.Image inactiveLeft;
	static java.awt.Image inactiveMiddle;
	static java.awt.Image inactiveRight;
	static java.awt.Image transLeft;
	static java.awt.Image transRight;
	static java.awt.Image transMiddle;

	static java.awt.Image activeLeft;
	static java.awt.Image activeRight;
	static java.awt.Image activeMiddle;

	static java.awt.Image tabBg;

	static java.awt.Image tabClose;
	static java.awt.Image tabMin;

	/**
	 * lineCol colours the side lines and borderColor the bottom line; both decode to the same
	 * value but are kept apart.
	 */
	Color lineCol = Color.decode("#617b90");
	Color borderColor = Color.decode("#617b90");
	Color inactiveTabColor = Color.decode("#758592");
	BatInternalFrame window;
	JTabbedPane tabPane;

	public BatTabbedPaneUI(BatInternalFrame window, JTabbedPane tabPane) {
		super();
		this.window = window;
		this.tabPane = tabPane;
		// Each image is fetched only while its field is still null, so later instances reuse the
		// loaded images.
		if (tabBg == null) {
			tabBg = Main.imageHandler.getImage("GUI/wndwtop_bar.png", Main.frame);
		}
		if (tabClose == null) {
			tabClose = Main.imageHandler.getImage("GUI/wndwtop_close.png", Main.frame);
		}
		if (tabMin == null) {
			tabMin = Main.imageHandler.getImage("GUI/wndwtop_minimize.png", Main.frame);
		}
		if (inactiveLeft == null) {
			inactiveLeft = Main.imageHandler.getImage("GUI/tab_inactive_left.png", Main.frame);
		}
		if (inactiveMiddle == null) {
			inactiveMiddle = Main.imageHandler.getImage("GUI/tab_inactive_middle.png", Main.frame);
		}
		if (inactiveRight == null) {
			inactiveRight = Main.imageHandler.getImage("GUI/tab_inactive_right.png", Main.frame);
		}
		if (activeLeft == null) {
			activeLeft = Main.imageHandler.getImage("GUI/tab_active_left.png", Main.frame);
		}
		if (activeMiddle == null) {
			activeMiddle = Main.imageHandler.getImage("GUI/tab_active_middle.png", Main.frame);
		}
		if (activeRight == null) {
			activeRight = Main.imageHandler.getImage("GUI/tab_active_right.png", Main.frame);
		}
		if (transLeft == null) {
			transLeft = Main.imageHandler.getImage("GUI/tab_trans_left.png", Main.frame);
		}
		if (transMiddle == null) {
			transMiddle = Main.imageHandler.getImage("GUI/tab_trans_middle.png", Main.frame);
		}
		if (transRight == null) {
			transRight = Main.imageHandler.getImage("GUI/tab_trans_right.png", Main.frame);
		}
	}

	@Override
	protected LayoutManager createLayoutManager() {
		return new SimpleTabbedPaneLayout();
	}

	public void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
		Graphics2D g2d = (Graphics2D) g;
		// not selected

		if (!isSelected) {
			// Three-slice drawing at natural heights: caps at natural width, middle stretched
			// between them, e.g. w=100 with 5-pixel caps puts the middle at x+5 with width 90 and
			// the right cap at x+95. The h argument is not used.
			g2d.drawImage(inactiveLeft, x, y, inactiveLeft.getWidth(null), inactiveLeft.getHeight(null), tabPane);
			g2d.drawImage(inactiveMiddle, x + inactiveLeft.getWidth(null), y, w - inactiveLeft.getWidth(null) - inactiveRight.getWidth(null), inactiveMiddle.getHeight(null), tabPane);
			g2d.drawImage(inactiveRight, x + w - inactiveRight.getWidth(null), y, inactiveRight.getWidth(null), inactiveRight.getHeight(null), tabPane);
		}
		else {
			Composite originalComposite = g2d.getComposite();
			// Translucent slices are drawn at the window's alpha; the original composite is
			// restored before the active slices so they draw with it.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, window.getAlphaFloat()));
			g2d.drawImage(transLeft, x, y, transLeft.getWidth(null), transLeft.getHeight(null), tabPane);
			g2d.drawImage(transMiddle, x + transLeft.getWidth(null), y, w - transLeft.getWidth(null) - transRight.getWidth(null), transMiddle.getHeight(null), tabPane);
			g2d.drawImage(transRight, x + w - transRight.getWidth(null), y, transRight.getWidth(null), transRight.getHeight(null), tabPane);
			g2d.setComposite(originalComposite);
			g2d.drawImage(activeLeft, x, y, activeLeft.getWidth(null), activeLeft.getHeight(null), tabPane);
			g2d.drawImage(activeMiddle, x + activeLeft.getWidth(null), y, w - activeLeft.getWidth(null) - activeRight.getWidth(null), activeMiddle.getHeight(null), tabPane);
			g2d.drawImage(activeRight, x + w - activeRight.getWidth(null), y, activeRight.getWidth(null), activeRight.getHeight(null), tabPane);
		}
	}

	protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
		// Fixed height regardless of font size.
		return 21;
	}

	protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
		// Adds 30 pixels to the basic width, e.g. 60 becomes 90.
		return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + 30;
	}

	protected Insets getTabAreaInsets(int tabPlacement) {
		return new Insets(0, 0, 0, 0);
	}

	protected boolean shouldPadTabRun(int tabPlacement, int run) {
		// Returning false keeps tab runs from being stretched to fill the pane's width.
		return false;
	}

	protected Insets getTabInsets(int tabPlacement, int tabIndex) {
		return new Insets(0, 0, 0, 0);
	}

	/**
	 * Empty so no tab outline is drawn over the images.
	 */
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {

	}

	/**
	 * The bar starts where the tabs end and runs up to the buttons, e.g. width 400, tabs 150 and
	 * 16-pixel buttons give a bar of 218 at x 150, minimize at 368 and close at 384, all at y 4.
	 */
	public void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
		int width = tabPane.getWidth();
		int height = tabPane.getHeight();
		Insets insets = tabPane.getInsets();

		int x = insets.left;
		int y = insets.top;
		int w = width - insets.right - insets.left;
		int h = height - insets.top - insets.bottom;
		int tabWidth = getTabAreaWidth();
		g.drawImage(tabBg, tabWidth, 4, w - tabWidth - tabClose.getWidth(tabPane) - tabMin.getWidth(tabPane), tabBg.getHeight(tabPane), tabPane);
		g.drawImage(tabMin, w - tabClose.getWidth(tabPane) - tabMin.getWidth(tabPane), 4, tabMin.getWidth(tabPane), tabMin.getHeight(tabPane), tabPane);
		g.drawImage(tabClose, w - tabClose.getWidth(tabPane), 4, tabClose.getWidth(tabPane), tabClose.getHeight(tabPane), tabPane);

		paintContentBorderTopEdge(g, tabPlacement, selectedIndex, x, y, w, h);
		paintContentBorderLeftEdge(g, tabPlacement, selectedIndex, x, y, w, h);
		paintContentBorderBottomEdge(g, tabPlacement, selectedIndex, x, y, w, h);
		paintContentBorderRightEdge(g, tabPlacement, selectedIndex, x, y, w, h);
	}

	public int getMinFrameWidth() {
		// The frame needs the full tab width plus 40 pixels beside it.
		return getTabAreaWidth() + 40;
	}

	/**
	 * Sums the width of every tab's bounds, which assumes one row; returns 0 with no tabs.
	 */
	public int getTabAreaWidth() {
		int count = tabPane.getTabCount();
		int width = 0;
		for (int i = 0; i < count; i++) {
			Rectangle bounds = getTabBounds(tabPane, i);
			width += bounds.width;
		}
		return width;
	}

	protected Insets getContentBorderInsets(int tabPlacement) {
		// Top 5, left 1, bottom 2, right 1 pixels around the content.
		return new Insets(5, 1, 2, 1);
	}

	public void paintContentBorderLeftEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h) {
		g.setColor(lineCol);
		// Starts 15 pixels below the top so it stays clear of the tab and bar images.
		g.drawLine(x, y + 15, x, y + h);
	}

	public void paintContentBorderRightEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h) {
		g.setColor(lineCol);
		// Starts 20 pixels below the top, lower than the left line.
		g.drawLine(x + w - 1, y + 20, x + w - 1, y + h);
	}

	/**
	 * Empty, so the top edge is formed by the images alone.
	 */
	protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h) {
	}

	protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h) {
		g.setColor(borderColor);
		g.drawLine(x, y + h - 1, x + w, y + h - 1);
	}

	//   hide underline & overline on focus
	protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected) {
	}

	/**
	 * Turns both padding steps into no-ops so the selected tab is not enlarged and runs are not
	 * padded.
	 */
	public class SimpleTabbedPaneLayout extends TabbedPaneLayout {
		public SimpleTabbedPaneLayout() {
			super();
		}

		protected void padSelectedTab(int tabPlacement, int selectedIndex) {
		}

		protected void padTabRun(int tabPlacement, int start, int end, int max) {
		}
	}
}
