package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Short message at the bottom-right of the desktop. It stays for the given time, fading out over
 * its last second, then hides itself.
 */
public class BatNotification extends JInternalFrame implements UIRefresher {
	Image FRAME_BG;
	JDesktopPane desktop;
	JLabel label;
	private final BatInternalFrameUI ui;
	public static final Dimension FRAME_SIZE = new Dimension(224, 73);
	private static final int FADE_MS = 1000;
	/**
	 * Opacity on a 0–255 scale; paint converts it to 0–1.
	 */
	float alpha = 255;
	long shownAt;
	int durationMs;
	Timer fadeTimer;

	public BatNotification(ClientFrame frame) {
		super("BatNotification", false, false, false, false);
		ui = new BatInternalFrameUI(this);
		desktop = frame.desktop;
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setOpaque(false);
		setFrameIcon(null);
		setSize(FRAME_SIZE);
		setUI(ui);

		FRAME_BG = Main.imageHandler.getImage("GUI/notification/notifwin_bg.png", this);

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		JPanel content = new JPanel();
		content.setOpaque(false);
		content.setLayout(null);

		label = new JLabel();
		label.setOpaque(false);
		label.setForeground(Color.decode("#c5d2d8"));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setBounds(0, 30, FRAME_SIZE.width, 15);
		content.add(label);

		setContentPane(content);

		content.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				fadeTimer.stop();
				BatNotification.this.setVisible(false);
			}
		});

		// Runs on the event thread: fades during the last FADE_MS of the duration, then hides.
		fadeTimer = new Timer(50, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				long left = durationMs - (System.currentTimeMillis() - shownAt);
				if (left <= 0) {
					fadeTimer.stop();
					alpha = 255;
					BatNotification.this.setVisible(false);
				} else if (left < FADE_MS) {
					alpha = 255f * left / FADE_MS;
					repaint();
				}
			}
		});

		setVisible(false);
		desktop.add(this);
		setLayer(JLayeredPane.PALETTE_LAYER);
	}

	public void showNotification(String text, int durationMs) {
		label.setText(text);
		this.durationMs = durationMs;
		shownAt = System.currentTimeMillis();
		alpha = 255;
		updatePosition();
		setVisible(true);
		repaint();
		fadeTimer.restart();
	}

	/**
	 * Anchors the frame to the bottom-right corner of the desktop.
	 */
	public void updatePosition() {
		setLocation(desktop.getWidth() - FRAME_SIZE.width, desktop.getHeight() - FRAME_SIZE.height);
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Composite originalComposite = g2d.getComposite();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
		super.paint(g2d);
		g2d.setComposite(originalComposite);
	}

	@Override
	public void paintComponent(Graphics g) {
		g.drawImage(FRAME_BG, 0, 0, FRAME_SIZE.width, FRAME_SIZE.height, null, this);
	}

	@Override
	public void refreshUI() {
		setUI(ui);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}
}
