/*
 * An internal frame that shows a scaled live copy of a status monitor: each paint renders the
 * monitor off-screen into an ARGB image, scales it to this frame's current size and draws it. The
 * starting size is the monitor's FRAME_SIZE times the given scale. Releasing the right mouse
 * button on the content pane opens a popup whose items toggle the scaling hint, the layer and the
 * locked flag, close the frame through monitor.removeClone, or hide it and pass it to the menu bar
 * as minimized. Each move clamps the frame's size to the desktop and, when docking is on, snaps
 * edges that lie within DOCK_PIXELS of the desktop border.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class BatStatusMonitorClone extends JInternalFrame implements MouseDragMoveOwner, TaskbarMinimizable,
		AlwaysOnTopAble {
	float scale;
	/**
	 * Scaled size fixed at construction; casts truncate, so a FRAME_SIZE of 301x201 with scale 0.5
	 * gives 150x100.
	 */
	public Dimension frameSize;
	BatInternalFrameUI UI;
	BatStatusMonitor monitor;
	/**
	 * Set to true by the Minimize item; this class reads it only through isMinimizedState.
	 */
	boolean minimizedState = false;
	/**
	 * Only toggled and reported through the accessors; no code in this class checks it.
	 */
	boolean locked = false;
	//If this is true, scale with the fast hint, otherwise with the smooth hint
	boolean speedOverQuality = false;

	public BatStatusMonitorClone(final BatStatusMonitor monitor, float scale) {
		// Title plus resizable, closable, maximizable and iconifiable all false.
		super("StatusMonitorClone", false, false, false, false);
		this.scale = scale;
		this.monitor = monitor;
		this.frameSize = new Dimension((int) (BatStatusMonitor.FRAME_SIZE.width * scale), (int) (BatStatusMonitor.FRAME_SIZE.height * scale));
		setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		// Frame, root pane and content pane are all non-opaque, so transparent pixels of the
		// scaled image leave the desktop visible.
		setOpaque(false);
		setFrameIcon(null);
		setSize(frameSize);
		getRootPane().setOpaque(false);
		JPanel contentPane = new JPanel();
		contentPane.setOpaque(false);
		contentPane.setBackground(Color.BLACK);
		contentPane.setBorder(null);
		// Null layout: the content pane holds no laid-out children and serves as the mouse target.
		contentPane.setLayout(null);
		setContentPane(contentPane);

		contentPane.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					// The popup shows itself from its constructor; the coordinates come from the
					// content pane's event.
					new Popup(BatStatusMonitorClone.this, e.getX(), e.getY());
				}
				// This runs on every release, right-click or not, after any popup has been opened.
				Main.requestFocusOnLastUsedCommandLine();
			}
		});

		this.addComponentListener(new ComponentListener() {
			@Override
			public void componentResized(ComponentEvent e) {
			}

			// Acts only while Main.frame exists and is visible. An oversized frame is shrunk to
			// the desktop size minus 20, e.g. a 900-wide frame on an 800-wide desktop becomes 780.
			// With docking on, left and top edges strictly between 0 and DOCK_PIXELS snap to 1,
			// while right and bottom edges within DOCK_PIXELS inside the desktop edge snap flush
			// with it; an edge already at 0 or past the border is left alone.
			public void componentMoved(ComponentEvent e) {
				JInternalFrame iframe = BatStatusMonitorClone.this;
				if (Main.frame != null && Main.frame.isVisible()) {
					JDesktopPane desktop = Main.frame.desktop;
					if (iframe.getWidth() > desktop.getWidth()) {
						iframe.setSize(desktop.getWidth() - 20, iframe.getHeight());
					}
					if (iframe.getHeight() > desktop.getHeight()) {
						iframe.setSize(iframe.getWidth(), desktop.getHeight() - 20);
					}
					if (Main.frame.isDockToDesktopEdges()) {
						if (iframe.getX() > 0 && iframe.getX() < Main.DOCK_PIXELS) {
							iframe.setLocation(1, iframe.getY());
						}
						if (iframe.getX() + iframe.getWidth() > desktop.getWidth() - Main.DOCK_PIXELS && iframe.getX() + iframe.getWidth() < desktop.getWidth()) {
							iframe.setLocation(desktop.getWidth() - iframe.getWidth(), iframe.getY());
						}
						if (iframe.getY() > 0 && iframe.getY() < Main.DOCK_PIXELS) {
							iframe.setLocation(iframe.getX(), 1);
						}
						if (iframe.getY() + iframe.getHeight() > desktop.getHeight() - Main.DOCK_PIXELS && iframe.getY() + iframe.getHeight() < desktop.getHeight()) {
							iframe.setLocation(iframe.getX(), desktop.getHeight() - iframe.getHeight());
						}
					}
				}
			}

			@Override
			public void componentShown(ComponentEvent e) {
			}

			@Override
			public void componentHidden(ComponentEvent e) {
			}
		});

		// Registers the drag listener with both this frame and the content pane, which receives
		// the mouse events.
		new MouseDragMoveListener(this, contentPane);
		UI = new BatInternalFrameUI(this);
		setUI(UI);
		// Because paint never calls super.paint, this border, the UI decorations and the content
		// pane are not drawn; the image covers the whole frame.
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	/**
	 * A new image is allocated on every paint at the monitor's current size, so the monitor must
	 * have nonzero width and height, since BufferedImage rejects zero.
	 */
	public void paint(Graphics g) {
		int w = monitor.getWidth();
		int h = monitor.getHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics imageG = image.getGraphics();
		// printAll renders the monitor and its children into the off-screen image even when the
		// monitor itself is not showing.
		monitor.printAll(imageG);
		imageG.dispose();
		// The hint follows speedOverQuality; passing this frame as observer to drawImage lets a
		// scaled image that is not yet complete trigger a later repaint.
		java.awt.Image scaled = image.getScaledInstance(getWidth(), getHeight(), isSpeedOverQuality() ? java.awt.Image.SCALE_FAST : java.awt.Image.SCALE_SMOOTH);
		g.drawImage(scaled, 0, 0, getWidth(), getHeight(), null, this);
	}

	public String getMinimizedTitle() {
		return "StatusView";
	}

	public void setMinimizedState(boolean minimized) {
		this.minimizedState = minimized;
	}

	public boolean isMinimizedState() {
		return minimizedState;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean lock) {
		this.locked = lock;
	}

	public float getScale() {
		return scale;
	}

	public boolean isOnTop() {
		// On top means exactly PALETTE_LAYER; any other layer counts as not on top.
		return this.getLayer() == JLayeredPane.PALETTE_LAYER.intValue();
	}

	public void setOnTop(boolean value) {
		if (value) {
			this.setLayer(JLayeredPane.PALETTE_LAYER);
		}
		else {
			this.setLayer(JLayeredPane.DEFAULT_LAYER);
		}
	}

	/**
	 * Built fresh on every right-click, so each item's selection reflects the current flags; every
	 * toggle inverts the frame's current value rather than reading the item's state.
	 */
	private class Popup extends JPopupMenu {
		public Popup(JComponent invoker, int x, int y) {
			setUI(new BatPopupMenuUI());

			BatRadioMenuItem renderItem = new BatRadioMenuItem("Render speed over quality");
			renderItem.setSelected(isSpeedOverQuality());
			renderItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					BatStatusMonitorClone.this.setSpeedOverQuality(!BatStatusMonitorClone.this.isSpeedOverQuality());
				}
			});
			this.add(renderItem);

			BatRadioMenuItem topItem = new BatRadioMenuItem("Always on top");
			topItem.setSelected(isOnTop());
			topItem.addActionListener(new ActionListener() {
			   @Override
				public void actionPerformed(ActionEvent e) {
					BatStatusMonitorClone.this.setOnTop(!BatStatusMonitorClone.this.isOnTop());
				}
			});
			this.add(topItem);

			BatRadioMenuItem lockItem = new BatRadioMenuItem("Locked");
			lockItem.setSelected(isLocked());
			lockItem.addActionListener(new ActionListener() {
			   @Override
				public void actionPerformed(ActionEvent e) {
					BatStatusMonitorClone.this.setLocked(!BatStatusMonitorClone.this.isLocked());
				}
			});
			this.add(lockItem);

			BatMenuItem closeItem = new BatMenuItem("Close");
			closeItem.addActionListener(new ActionListener() {
			   @Override
				public void actionPerformed(ActionEvent e) {
				   monitor.removeClone(BatStatusMonitorClone.this);
				}
			});
			this.add(closeItem);

			BatMenuItem minItem = new BatMenuItem("Minimize");
			minItem.addActionListener(new ActionListener() {
			   @Override
				public void actionPerformed(ActionEvent e) {
					BatStatusMonitorClone.this.setVisible(false);
					BatStatusMonitorClone.this.setMinimizedState(true);
					// Depends on Main.frame being non-null; the menu bar takes over the hidden
					// frame.
					Main.frame.menuBar.setMinimizedFrame(BatStatusMonitorClone.this);
				}
			});
			this.add(minItem);

			this.setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
			// Clears the menu's selection model so no item starts highlighted.
			setSelected(null);
			show(invoker, x, y);
		}
	}

	public boolean isSpeedOverQuality() {
		return speedOverQuality;
	}

	public void setSpeedOverQuality(boolean speedOverQuality) {
		this.speedOverQuality = speedOverQuality;
	}
}
