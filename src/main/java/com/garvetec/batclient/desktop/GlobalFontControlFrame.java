/*
 * Shows a settings frame, hidden at start, with one slider from -5 to 5 that sets a global font
 * size offset. When the user lets go of the slider, stateChanged stores the value and passes it to
 * Main.batUiManager.updateFonts. setFontSize only stores a value, and update pushes the stored
 * value back onto the slider.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GlobalFontControlFrame extends BatStandardFrame implements ChangeListener {

	private final static int	FONT_MIN	= -5;
    public final static int     FONT_MAX    = 5;
	/**
	 * Offset in FONT_MIN..FONT_MAX; it is 0 until set, which is also where the slider starts.
	 */
	private int fontSize;
	private final JSlider sizeOverrideSlider;

	public GlobalFontControlFrame(ClientFrame frame) {
		super("Global Font Control", "Global Font Control", new Dimension(300, 150), frame, false, false);

		final JLabel sliderLabel = new JLabel("Font size override", JLabel.CENTER);
		sliderLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		sliderLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		sliderLabel.setForeground(Color.WHITE);

		sizeOverrideSlider = new JSlider(JSlider.HORIZONTAL, FONT_MIN, FONT_MAX, fontSize);
        sizeOverrideSlider.addChangeListener(this);
		// One white label per integer, 11 in all from -5 to 5, replaces the slider's default
		// labels.
		final Hashtable<Integer, JLabel> labelTable = new Hashtable<>();
        for (int value = FONT_MIN; value <= FONT_MAX; value++) {
			final JLabel label = new JLabel(String.valueOf(value));
			label.setHorizontalTextPosition(SwingConstants.LEFT);
			label.setForeground(Color.WHITE);
			labelTable.put(value, label);
		}
		sizeOverrideSlider.setLabelTable(labelTable);
		sizeOverrideSlider.setMajorTickSpacing(1);
		sizeOverrideSlider.setPaintTicks(true);
		sizeOverrideSlider.setPaintLabels(true);

		sizeOverrideSlider.setBorder(BorderFactory.createEmptyBorder(0, 20, 5, 20));
		sizeOverrideSlider.setBackground(Color.BLACK);
		sizeOverrideSlider.setForeground(Color.WHITE);

		final JPanel pane = new JPanel();
		pane.setBackground(Color.BLACK);
		pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
		pane.setOpaque(true);
		pane.setBorder(BorderFactory.createEmptyBorder(0, 2, 4, 2));

		pane.add(sliderLabel);
		pane.add(sizeOverrideSlider);

		final JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setOpaque(false);
		contentPane.add(pane, BorderLayout.CENTER);
		setContentPane(contentPane);

		setLocation(frame.getWidth() / 2 - getWidth() / 2, frame.getHeight() / 2 - getHeight() / 2);
		setAlphaValue(230);
		setVisible(false);
	}

    /**
     * Moving the slider to a new value fires stateChanged, so this also applies the fonts through
     * updateFonts; an unchanged value fires nothing.
     */
    public void update() {
        sizeOverrideSlider.setValue(fontSize);
    }

    public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider)e.getSource();
        // Values seen mid-drag are skipped, so fonts update once per release instead of on every
        // step.
        if (!source.getValueIsAdjusting()) {
            final int value = source.getValue();
            fontSize = value;
            Main.batUiManager.updateFonts(value);
        }
    }

    public void paintComponent(Graphics g) {
		if (alpha) {
			g.setColor(bg);
			g.fillRect(2, 23, getWidth() - 4, getHeight() - 23);
		} else {
			super.paintComponent(g);
		}
	}
	
	/**
	 * Does not move the slider or apply fonts; call update afterwards for that.
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	
	public int getFontSize() {
		return fontSize;
	}
	
	/**
	 * True only at 5, the top of the slider range.
	 */
	public boolean isMaxFontSize() {
		return fontSize == FONT_MAX;
	}
}
