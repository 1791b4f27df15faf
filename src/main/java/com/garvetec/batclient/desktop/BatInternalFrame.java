package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.FrameSticker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Base of the tabbed desktop windows: an undecorated, translucent frame whose tab strip serves as
 * the title bar. It adds itself to the desktop, hidden.
 */
public abstract class BatInternalFrame extends FrameSticker implements MouseDragMoveOwner, UIRefresher {

	ClientFrame frame;
	JDesktopPane desktop;
	boolean alpha;
	Color bg;
	public float alphaFloat;
	boolean locked = false;
	BatInternalFrameUI UI;

	public BatInternalFrame(ClientFrame frame, Dimension size, String title, boolean resizable, boolean closable,
			boolean maximizable, boolean iconifiable, boolean sticky) {
		super(title, resizable, closable, maximizable, iconifiable, sticky);
		// Config saves getName() and restores it as the title.
		setName(title);
		this.frame = frame;
		desktop = frame.desktop;

		setOpaque(false);
		getRootPane().setOpaque(false);
		setFrameIcon(null);
		setBorder(new EmptyBorder(2, 2, 2, 2));

		JPanel contentPane = new JPanel();
		contentPane.setBackground(Color.BLACK);
		contentPane.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
		setContentPane(contentPane);

		// Black at alpha 180 of 255; alphaFloat is set with it, as ChannelWindow never calls
		// setAlphaValue itself.
		setAlphaValue(180);
		setAlpha(true);

		setSize(size);
		UI = new BatInternalFrameUI(this);
		setUI(UI);
		desktop.add(this);

		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				BatInternalFrame iframe = BatInternalFrame.this;
				if (Main.frame != null && Main.frame.isVisible()) {
					// A frame larger than the desktop is shrunk to 20 px less than the desktop.
					if (iframe.getWidth() > desktop.getWidth())
						iframe.setSize(desktop.getWidth() - 20, iframe.getHeight());
					if (iframe.getHeight() > desktop.getHeight())
						iframe.setSize(iframe.getWidth(), desktop.getHeight() - 20);

					dockToEdges(iframe, desktop);
				}
			}
		});
	}

	/**
	 * Snaps the frame to a desktop edge when it lies strictly inside the docking gap, as the other
	 * frames do; only with docking on.
	 */
	static void dockToEdges(JInternalFrame iframe, JDesktopPane desktop) {
		if (!Main.frame.isDockToDesktopEdges())
			return;
		if (iframe.getX() > 0 && iframe.getX() < Main.DOCK_PIXELS)
			iframe.setLocation(1, iframe.getY());
		if (iframe.getX() + iframe.getWidth() > desktop.getWidth() - Main.DOCK_PIXELS
				&& iframe.getX() + iframe.getWidth() < desktop.getWidth())
			iframe.setLocation(desktop.getWidth() - iframe.getWidth(), iframe.getY());
		if (iframe.getY() > 0 && iframe.getY() < Main.DOCK_PIXELS)
			iframe.setLocation(iframe.getX(), 1);
		if (iframe.getY() + iframe.getHeight() > desktop.getHeight() - Main.DOCK_PIXELS
				&& iframe.getY() + iframe.getHeight() < desktop.getHeight())
			iframe.setLocation(iframe.getX(), desktop.getHeight() - iframe.getHeight());
	}

	public void setTitle(String title) {
		super.setTitle(title);
		setName(title);
	}

	public JPanel getContentJPanel() {
		return (JPanel) getContentPane();
	}

	public boolean getAlpha() {
		return alpha;
	}

	/**
	 * With alpha on, the content pane is transparent and the subclass's bg fill shows.
	 */
	public void setAlpha(boolean b) {
		alpha = b;
		getContentJPanel().setOpaque(!b);
	}

	public int getAlphaValue() {
		return bg.getAlpha();
	}

	public void setAlphaValue(int a) {
		// The Color constructor rejects values outside 0..255 before alphaFloat changes.
		bg = new Color(0, 0, 0, a);
		alphaFloat = (float) a / 255f;
	}

	public float getAlphaFloat() {
		return alphaFloat;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean b) {
		locked = b;
	}

	public void close() {
		setVisible(false);
		frame.desktop.remove(this);
	}

	/**
	 * updateComponentTreeUI installs the look-and-feel UI; this puts the undecorated one back.
	 */
	public void refreshUI() {
		setUI(UI);
		setBorder(new EmptyBorder(2, 2, 2, 2));
	}
}
