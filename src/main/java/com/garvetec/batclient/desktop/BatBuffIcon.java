package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.BuffIconFactory;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * One slot of the buff frame's grid: the effect's icon, with its name and timer. An empty slot
 * draws nothing.
 */
public class BatBuffIcon extends JPanel {
	static final Dimension SIZE = new Dimension(36, 36);
	// The single-column layout puts the name and timer beside the icon.
	static final Dimension EXTENDED_SIZE = new Dimension(180, 36);
	static final Color TEXT_COLOR = new Color(197, 210, 216);
	static final Font FONT = new Font("Tahoma", Font.PLAIN, 10);

	BatBuffFrame frame;
	Dimension size;
	boolean showIcon;
	BatBuffEffect effect;
	Image image;

	public BatBuffIcon(BatBuffFrame frame, Dimension size, boolean showIcon) {
		this.frame = frame;
		this.size = size;
		this.showIcon = showIcon;
		setOpaque(false);
		setPreferredSize(size);

		// The slot takes the mouse events, so it moves the frame and opens the menu itself.
		new MouseDragMoveListener(frame, this);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					BatBuffIcon.this.frame.showBorder(true);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					BatBuffIcon.this.frame.showBorder(false);
				}
				if (SwingUtilities.isRightMouseButton(e)) {
					new BatBuffPopup(BatBuffIcon.this, BatBuffIcon.this.frame, BatBuffIcon.this, e.getX(), e.getY());
				}
				Main.requestFocusOnLastUsedCommandLine();
			}
		});
	}

	public BatBuffEffect getEffect() {
		return effect;
	}

	/**
	 * A null effect empties the slot. The image is looked up here, since slots are built empty.
	 */
	public void setEffect(BatBuffEffect effect, boolean showTooltip) {
		this.effect = effect;
		if (effect != null && showIcon) {
			image = BuffIconFactory.getInstance().getImage(effect.getName());
		} else {
			image = null;
		}
		updateTooltip(showTooltip);
	}

	/**
	 * Also repaints, so a new timer shows.
	 */
	public void updateTooltip(boolean show) {
		if (show && effect != null) {
			setToolTipText("<html>" + effect.getName() + "<br>" + effect.getTimer() + "</html>");
		} else {
			setToolTipText(null);
		}
		repaint();
	}

	public void paintComponent(Graphics g) {
		if (effect == null)
			return;

		int side = size.height;
		int x = 2;
		if (showIcon) {
			g.drawImage(image, 0, 0, side, side, this);
			x = side + 4;
		}
		g.setFont(FONT);
		if (size.width > size.height) {
			g.setColor(TEXT_COLOR);
			g.drawString(effect.getName(), x, 15);
			if (frame.showTimer)
				g.drawString("" + effect.getTimer(), x, 29);
		} else {
			if (!showIcon) {
				g.setColor(TEXT_COLOR);
				g.drawString(effect.getName(), 2, 13);
			}
			if (frame.showTimer) {
				// A shadow keeps the timer readable on top of the icon.
				String timer = "" + effect.getTimer();
				g.setColor(Color.BLACK);
				g.drawString(timer, 3, side - 2);
				g.setColor(TEXT_COLOR);
				g.drawString(timer, 2, side - 3);
			}
		}
	}
}
