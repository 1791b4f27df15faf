/*
 * Builds an 800x600 window that holds only an empty, scrollable text pane under a generic title,
 * and creates it hidden. Main.bossArrive hides the client frame and shows this one, and
 * Main.bossDepart does the reverse.
 */
package com.garvetec.batclient;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class BossFrame extends JFrame {
	public BossFrame() {
		super("Very important stuff");
		JTextPane text = new JTextPane();
		JScrollPane sp = new JScrollPane(text);
		JPanel p = new JPanel(new BorderLayout());
		p.add(sp);
		setContentPane(p);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing this window shows the client frame again, as bossDepart does. This frame
				// itself is only hidden, because a JFrame's default close operation is to hide.
				Main.frame.setVisible(true);
			}
		});
		setSize(800, 600);
		setVisible(false);
		setLocationRelativeTo(null);
	}
}
