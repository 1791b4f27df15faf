/*
 * Skins a vertical scroll bar with images: the track and thumb are drawn by stretching a
 * background and a bar image over their bounds, and the two arrow buttons are image buttons. The
 * four images are static and fetched through Main.imageHandler by the first constructor call. A
 * click on either button first returns focus to the last used command line, then, if a listener
 * was given, passes it an ActionEvent whose source is this UI and whose command names the button.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class BatScrollbarVerticalUI extends BasicScrollBarUI {

	/**
	 * Static, so the images are shared by every instance of this UI and fetched only when still
	 * null.
	 */
	static Image upImage;
	static Image downImage;
	static Image bgImage;
	static Image barImage;

	/**
	 * May be null, in which case button clicks only move the focus.
	 */
	ActionListener listener;

	public BatScrollbarVerticalUI(ActionListener l) {
		listener = l;
		// Each image is loaded once and waited for until its width is known.
		if (upImage == null) {
			upImage = Main.imageHandler.getImage("GUI/scroll_up.png", scrollbar);
			// The empty loop spins on the calling thread; ImageButton reads these widths and
			// heights to size itself, so they must be known before the buttons are built.
			while (upImage.getWidth(scrollbar) <= 0)
				;

		}
		if (downImage == null) {
			downImage = Main.imageHandler.getImage("GUI/scroll_down.png", scrollbar);
			while (downImage.getWidth(scrollbar) <= 0)
				;
		}
		if (bgImage == null) {
			bgImage = Main.imageHandler.getImage("GUI/scroll_bg.png", scrollbar);
			while (bgImage.getWidth(scrollbar) <= 0)
				;
		}
		if (barImage == null) {
			barImage = Main.imageHandler.getImage("GUI/scroll_bar2.png", scrollbar);
			while (barImage.getWidth(scrollbar) <= 0)
				;
		}
	}

	protected void configureScrollBarColors() {

		// These are colour fields inherited from BasicScrollBarUI; the thumb and its dark shadow
		// share one blue-grey.
		thumbColor = new Color(83, 96, 112);
		thumbDarkShadowColor = new Color(83, 96, 112);
		thumbHighlightColor = Color.gray;
		thumbLightShadowColor = Color.darkGray;
		trackColor = Color.BLACK;
		trackHighlightColor = new Color(85, 85, 85);

	}

	/**
	 * BasicScrollBarUI calls this to build the top arrow, which here shows the up image.
	 */
	protected JButton createDecreaseButton(int orientation) {

		JButton b = new ImageButton(upImage, orientation);
		b.setBackground(Color.black);
		b.setForeground(Color.black);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Main.requestFocusOnLastUsedCommandLine();
				if (listener != null) {
					// The command "decreaseButton" lets the listener tell the two buttons apart;
					// the event's source is this UI, not the button.
					listener.actionPerformed(new ActionEvent(BatScrollbarVerticalUI.this, 0, "decreaseButton"));
				}
			}
		});
		return b;
	}

	protected JButton createIncreaseButton(int orientation) {

		JButton b = new ImageButton(downImage, orientation);

		b.setBackground(Color.black);
		b.setForeground(Color.black);

		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Main.requestFocusOnLastUsedCommandLine();
				if (listener != null) {
					// The same as the decrease button, but with the command "increaseButton".
					listener.actionPerformed(new ActionEvent(BatScrollbarVerticalUI.this, 0, "increaseButton"));
				}
			}
		});

		return b;
	}

	/**
	 * A non-opaque, borderless button whose whole look is its image, fixed at the image's pixel
	 * size.
	 */
	public class ImageButton extends JButton {

		Image image;

		public ImageButton(Image image, int orientation) {
			super();
			setOpaque(false);
			this.image = image;
			// Preferred, minimum, maximum and current size are all set to the image size, so a
			// layout cannot grow or shrink the arrow.
			Dimension size = new Dimension(image.getWidth(scrollbar), image.getHeight(scrollbar));
			setPreferredSize(size);
			setMinimumSize(size);
			setMaximumSize(size);
			setSize(size);

			setBorder(null);
			addMouseListener(new MouseAdapter() {

				public void mousePressed(MouseEvent e) {
				}

				public void mouseEntered(MouseEvent e) {
					// The hand cursor shows while the pointer is over the button, and
					// Main.defCursor is restored on exit.
					setCursor(Main.handCursor);
				}

				public void mouseExited(MouseEvent e) {
					setCursor(Main.defCursor);
				}
			});

		}

		public void paintComponent(Graphics g) {
			// Only the image is painted, scaled to the button's current size; no background,
			// border or pressed look is drawn.
			g.drawImage(image, 0, 0, getWidth(), getHeight(), scrollbar);
		}
	}

	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		// The track image is stretched to the track's bounds, so it scales with the scroll bar's
		// length.
		g.drawImage(bgImage, trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height, scrollbar);
	}

	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		// The thumb image is likewise stretched to the thumb bounds that BasicScrollBarUI computes
		// from the model.
		g.drawImage(barImage, thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height, scrollbar);
	}
}
