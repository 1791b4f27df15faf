/*
 * Draws one resource bar for a status monitor: a background image, a foreground image cut to the
 * value/max fraction, a centred label "title value / max", and a right-aligned change label such
 * as "+5" or "-12". update stores the new value, builds the label and change texts and stamps the
 * change time, which also resets the change label to full opacity; painting then reads these
 * fields. While the monitor's dead flag is set, the background, bar and label text are not drawn.
 */
package com.garvetec.batclient.desktop;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BatStatusBar extends JPanel {

	Image image;
	Image bgImage;
	private float value, max_value;
	String title;
	JLabel label, changeLabel;
	/**
	 * Opacity of the change label on a 0–255 scale; it is reset to 255 on each change.
	 */
	float alpha = 255f;
	String labelText;
	String labelPercent;
	/**
	 * Read and written only through the synchronized accessors.
	 */
	private long lastChangeMs;
	/**
	 * True until the first update, which sets the value without showing a change.
	 */
	boolean first = true;
	BatStatusMonitor monitor;

	public BatStatusBar(BatStatusMonitor monitor, String title, Color c,
			Image image, Image bgImage) {
		super();
		this.monitor = monitor;
		this.image = image;
		this.bgImage = bgImage;
		setLayout(null);
		setOpaque(false);
		this.title = title;

		value = 0;
		max_value = 0;
		label = new JLabel();
		label.setOpaque(false);
		label.setForeground(c);
		// With a null layout, both labels are placed by absolute bounds.
		label.setBounds(0, 0, BatStatusMonitor.BAR_SIZE.width,
				BatStatusMonitor.BAR_SIZE.height);
		label.setHorizontalTextPosition(JLabel.CENTER);
		label.setHorizontalAlignment(JLabel.CENTER);

		labelText = "";
		label.setText("");

		changeLabel = new JLabel() {
			public void paintComponent(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;
				Composite originalComposite = g2d.getComposite();
				float opacity = alpha;

				// Values outside 0–255 fall back to fully opaque, and the scale then becomes a 0–1
				// composite alpha, e.g. 127.5 gives 0.5.
				if ((opacity > 255f) || (opacity < 0)) {
					opacity = 255f;
				}
				float compositeAlpha = opacity * (1f / 255f);

				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					compositeAlpha));
				super.paintComponent(g);
				// The original composite is restored so the fade does not carry into later
				// painting.
				g2d.setComposite(originalComposite);
			}
		};
		changeLabel.setForeground(c);
		changeLabel.setOpaque(false);
		changeLabel.setBounds(30, 0, BatStatusMonitor.BAR_SIZE.width - 50,
				BatStatusMonitor.BAR_SIZE.height);
		changeLabel.setHorizontalTextPosition(JLabel.RIGHT);
		changeLabel.setHorizontalAlignment(JLabel.RIGHT);
		// This text stays until an update with a changed value replaces it.
		changeLabel.setText("-100");
		add(label);
		add(changeLabel);
	}

	public synchronized long getLastChangeMs() {
		return lastChangeMs;
	}

	public synchronized void setLastChangeMs(long lastChangeMs) {
		this.lastChangeMs = lastChangeMs;
		// A new change time resets the change label to full opacity.
		alpha = 255f;
	}

	public void update(float newValue) {

		// The first update sets the value without touching the change label, so the initial
		// reading is not shown as a change.
		if (first) {
			setLastChangeMs(System.currentTimeMillis());
			value = newValue;
			float percent = (value / max_value) * 100;
			labelText = title + " " + (int) newValue + " / " + (int) max_value;
			labelPercent = title + " " + (int) percent + "%";
			first = false;
			repaint();
		} else {
			if (value != newValue) {
				// diff is the old value minus the new one, truncated to int: going from 100 to 80
				// gives 20, shown as "-20", and going from 80 to 100 gives -20, shown as "+20".
				int diff = (int) (value - newValue);
				setLastChangeMs(System.currentTimeMillis());

				if (diff < 0) {
					changeLabel.setText("+" + Math.abs(diff));
				} else {
					changeLabel.setText("-" + Math.abs(diff));
				}
				value = newValue;
				float percent = (value / max_value) * 100;
				labelText = title + " " + (int) newValue + " / " + (int) max_value;
				labelPercent = title + " " + (int) percent + "%";
				first = false;
				repaint();
			} else {
				// An unchanged value keeps the previous change text and only restores it to full
				// opacity.
				alpha = 255f;
				repaint();
			}
		}

	}

	public void update(float newValue, float max) {
		// The maximum is set before delegating so that the label text uses the new max.
		max_value = max;
		update(newValue);
	}

	public void paintComponent(Graphics g) {

		g.setColor(BatStatusMonitor.TRANS_COLOR);
		g.fillRect(0, 0, BatStatusMonitor.BAR_SIZE.width,
				BatStatusMonitor.BAR_SIZE.height);

		if (!monitor.dead) {
			g.drawImage(bgImage, 0, 0, BatStatusMonitor.BAR_SIZE.width,
				BatStatusMonitor.BAR_SIZE.height, null, this);
		}
		float util;
		// A zero max gives an empty bar instead of dividing by zero.
		if (max_value == 0) {
			util = 0;
		} else {
			util = value / max_value;
		}
		// Source width is the filled fraction of the bar; drawn offset by (6, 4).
		int sx1 = 0, sy1 = 0, sx2 = (int) ((float) BatStatusMonitor.BAR_SIZE.width * util), sy2 = BatStatusMonitor.BAR_SIZE.height;
		int dx1 = sx1 + 6;
		int dy1 = sy1 + 4;
		int dx2 = sx2 + 6;
		int dy2 = sy2 + 4;

		// With a BAR_SIZE.width of 200, value 30 and max 120, util is 0.25 and sx2 is 50, so
		// source columns 0–50 are copied unscaled to 6–56; a zero width skips the draw.
		if (sx2 + sx1 > 0) {
			if (monitor.dead) {
			} else {
				g.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, this);
			}
		}
		if (!monitor.dead) {
			// The label text is set during painting, so a dead monitor blanks it on the next
			// repaint.
			label.setText(labelText);
		} else {
			label.setText("");
		}
	}
}
