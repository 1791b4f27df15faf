/*
 * Displays a prompt line: printPrompt replaces the text pane's contents with the string as parsed
 * by Main.textParser, and getPanel hands out the transparent panel wrapping that pane.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.interfaces.ParsedResult;
import com.garvetec.batclient.interfaces.Prompt;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class DefaultPrompt implements Prompt
{
	JPanel panel;
	BatTextPane textArea;
	public boolean standalone = false;
	/**
	 * Loaded once by the first instance and shared by all later ones.
	 */
	static Image bg;
	public DefaultPrompt()
	{
		textArea = new BatTextPane();
		if (bg==null) { bg = Main.imageHandler.getImage("GUI/input_bg.png", Main.frame); }
		panel = new JPanel()
		{
			@Override
			public void paintComponent(Graphics g)
			{
				// The background image is painted only in standalone mode, before the normal
				// painting so the text draws over it.
				if (standalone) { g.drawImage(bg, 0, 0, getWidth(), getHeight(), this); }
				super.paintComponent(g);
			}
		};
		panel.setOpaque(false);
		panel.setLayout(new BorderLayout());
		panel.add(textArea,BorderLayout.CENTER);
		textArea.addText(" ");
		panel.setBorder(BorderFactory.createEmptyBorder(1, 4, 0, 0));
	}
	
	public void setFont(Font font) {
		textArea.setFont(font);
	}
	
	public Font getFont() {
		return textArea.getFont();
	}
	
	public JPanel getPanel() {
		return panel;
	}

	public void printPrompt(String string) {
		textArea.clear();
		ParsedResult pa = Main.textParser.parseText(string);
		textArea.addString(pa);
	}
}
