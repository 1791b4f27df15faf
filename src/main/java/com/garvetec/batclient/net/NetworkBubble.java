/*
 * Shows a small notification frame with an icon and one line of text in the desktop's bottom-right
 * corner, then fades it out and hides it. showBubble sets the text, places and shows the frame,
 * and starts a ShowThread. The thread lowers the shared volatile alpha, which paint turns into an
 * opacity, until alpha falls to 50, then hides the frame. Each call replaces the fade field, so an
 * older thread stops at its next check. A mouse press hides the bubble at once.
 */
package com.garvetec.batclient.net;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.desktop.BatInternalFrameUI;
import com.garvetec.batclient.desktop.UIRefresher;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class NetworkBubble extends JInternalFrame implements UIRefresher {
	Image FRAME_BG;
	JDesktopPane desktop;
	JLabel label;
	private final BatInternalFrameUI ui;
	public static final Dimension FRAME_SIZE = new Dimension(224, 73);
	/**
	 * alpha runs from 0 to 255; paint scales it to the 0..1 range AlphaComposite expects, so 255
	 * is fully opaque.
	 */
	volatile float alpha = 255;
	/**
	 * The fade of the latest showBubble; an older one stops without touching the bubble.
	 */
	private volatile ShowThread fade;

	public NetworkBubble(ClientFrame frame) {
		// All four flags are false, so the frame is not resizable, closable, maximizable or
		// iconifiable.
		super("NetworkBubble", false, false, false, false);
		this.ui = new BatInternalFrameUI(this);
		desktop = frame.desktop;
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setOpaque(false);
		setFrameIcon(null);
		setSize(FRAME_SIZE);
		setUI(ui);

		FRAME_BG = Main.imageHandler.getImage(
				"GUI/notification/notifwin_bg.png", this);

		Image iconImage = Main.imageHandler.getImage(
				"GUI/notification/notifwin_icon_autoreconnect.png", this);
		ImageIcon icon = new ImageIcon(iconImage);

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		JPanel content = new JPanel();
		content.setOpaque(false);
		content.setLayout(null);

		label = new JLabel();
		label.setOpaque(false);
		label.setForeground(Color.decode("#c5d2d8"));
		label.setIcon(icon);
		label.setHorizontalTextPosition(SwingConstants.RIGHT);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setText("Booohoo");

		// The content pane has no layout manager, so these fixed bounds place the text row at y 30
		// across the full frame width.
		label.setBounds(0, 30, FRAME_SIZE.width, 15);
		content.add(label);

		setContentPane(content);

		content.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// Alpha 0 also ends a running fade at its next step, because 0 is not above 50;
				// that thread then sets alpha back to 255 and hides the frame again.
				alpha = 0;
				NetworkBubble.this.setVisible(false);
			}

		});

		setVisible(false);
		desktop.add(this);
		// The palette layer keeps the bubble above frames on the desktop's default layer.
		setLayer(JLayeredPane.PALETTE_LAYER);
	}

	public void showBubble(String text) {
		label.setText(text);
		// The position uses the desktop size at call time, so the bubble tracks the corner of a
		// resized desktop on each call.
		setLocation(desktop.getWidth() - FRAME_SIZE.width, desktop.getHeight()
				- FRAME_SIZE.height);
		alpha = 255;
		setVisible(true);
		// Setting fade before start makes any earlier thread see fade != this after its sleep and
		// return without changing alpha or visibility.
		fade = new ShowThread();
		fade.start();
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Composite originalComposite = g2d.getComposite();

		// Example: alpha 127.5 gives an opacity of 0.5.
		float alphaFloat = (1f / 255f) * alpha;

		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				alphaFloat));
		super.paint(g2d);
		// Restoring the composite keeps the fade from affecting later painting with the same
		// Graphics.
		g2d.setComposite(originalComposite);
	}

	@Override
	public void paintComponent(Graphics g) {
		// Only the background image is drawn, stretched to the fixed frame size; the label is
		// painted later as a child.
		g.drawImage(FRAME_BG, 0, 0, FRAME_SIZE.width, FRAME_SIZE.height, null,
				this);
	}

	private class ShowThread extends Thread {

		@Override
		public void run() {
			while (alpha > 50) {
				try {
					sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (fade != this) {
					return;
				}
				// From 255, multiplying by 0.98 every 100 ms takes about 81 steps to drop below
				// 50, so the fade lasts roughly 8 seconds.
				alpha = alpha * 0.98f;
				repaint();
			}
			alpha = 255;
			NetworkBubble.this.setVisible(false);
		}

	};

	@Override
	public void refreshUI() {
		// Puts the stored BatInternalFrameUI and the empty border back, so a UI refresh does not
		// replace the custom look.
		this.setUI(ui);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

}
