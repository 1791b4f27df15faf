/*
 * Shows a master volume slider from 0 to 100 in an internal frame that starts hidden, and passes
 * each settled value to the sound manager. The frame listens to its own slider. update() moves the
 * slider back to the stored initial volume; when that value differs from the current one,
 * stateChanged runs and sends it out.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.sound.SoundManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SoundControlFrame extends BatStandardFrame implements ChangeListener {

	static final int SOUND_MIN = 0;
	static final int SOUND_MAX = 100;
	/**
	 * The slider's starting value and the value update() restores; it changes through
	 * setInitVolume.
	 */
	private int initVolume = 50;
	JSlider masterSound;

	public SoundControlFrame(final ClientFrame frame) {
		super("Sound Control", "Sound Control", new Dimension(300, 150), frame, false, false);
		JLabel sliderLabel = new JLabel("Master volume", JLabel.CENTER);
		sliderLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		sliderLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		sliderLabel.setForeground(Color.WHITE);
		//Create the slider.
		masterSound = new JSlider(JSlider.HORIZONTAL, SOUND_MIN, SOUND_MAX, initVolume);
		masterSound.addChangeListener(this);
		//Turn on labels at major tick marks.
		masterSound.setMajorTickSpacing(10);
		masterSound.setPaintTicks(true);
		masterSound.setPaintLabels(true);
		masterSound.setBorder(
		BorderFactory.createEmptyBorder(0, 20, 0, 20));
		masterSound.setBackground(Color.BLACK);
		masterSound.setForeground(Color.WHITE);

		JPanel pane = new JPanel();
		pane.setBackground(Color.BLACK);
		pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
		pane.setOpaque(true);
		pane.setBorder(BorderFactory.createEmptyBorder(0, 2, 4, 2));
		pane.add(sliderLabel);
		pane.add(masterSound);

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setOpaque(false);
		contentPane.add(pane, BorderLayout.CENTER);
		setContentPane(contentPane);
		setLocation(frame.getWidth()/2-getWidth()/2, frame.getHeight()/2-getHeight()/2);
		setAlphaValue(230);
		setVisible(false);
	}

	public void update() {
		masterSound.setValue(initVolume);
	}

	public void stateChanged(ChangeEvent e) {
		JSlider source = (JSlider) e.getSource();
		// Skips the values produced while the knob is being dragged, so dragging from 50 to 80
		// sends one update, for 80.
		if (!source.getValueIsAdjusting()) {
			int volume = source.getValue();
			SoundManager soundManager = SoundManager.getInstance();
			// The minimum is passed as 0.0f; any other value is passed as the slider's int.
			if (volume == SOUND_MIN)
				soundManager.updateVolume(0.0f);
			else
				soundManager.updateVolume(volume);
		}
	}

	public void paintComponent(Graphics g) {
		if (alpha) {
			g.setColor(bg);
			g.fillRect(2, 23, getWidth() - 4, getHeight() - 23);
		} else
			super.paintComponent(g);
	}

	public void setInitVolume(float initVolume) {
		// The cast drops the fraction, so 73.9 becomes 73; the slider keeps its value until
		// update() is called.
		this.initVolume = (int) initVolume;
	}

	public int getInitVolume() {
		return initVolume;
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
	}
}
