/*
 * Builds a menu for one ANSI color code. It shows the code, a sample line in the current color on
 * black, and an item that opens a color chooser. Choosing a color writes it to the shared ANSI
 * table through Main.textParser.ansi. It also updates the stored color and the sample. The popup
 * closes whether or not a color was chosen.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JLabel;

public class ColorMenu extends BatMenu {
	JLabel colorLabel;
	String code;
	Color c;
	public ColorMenu(String ansi,String ansiCode,Color color) {
		super(ansi);
		code=ansiCode;
		c=color;
		JLabel codeLabel=new JLabel("Color code: "+ansiCode);
		add(codeLabel);
		colorLabel = new JLabel("This is the current color");
		colorLabel.setBackground(Color.BLACK);
		colorLabel.setOpaque(true);
		colorLabel.setForeground(color);
		BatMenuItem selectColor=new BatMenuItem("Select color");
		selectColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// c is the initial selection, so the chooser opens on the last color chosen here.
				Color newColor=JColorChooser.showDialog(Main.frame, "Choose color of text", c);
				// A cancelled chooser returns null and changes nothing.
				if (newColor != null) {
					Main.textParser.ansi.setAnsi(code, newColor);
					c = newColor;
					colorLabel.setForeground(newColor);
				}
				ColorMenu.this.setPopupMenuVisible(false);
			}
		});
		add(colorLabel);
		add(selectColor);

	}
}
