/*
 * Draws a menu item on an image background that swaps to a hover image when the mouse enters or
 * the item is armed, plus a radio mark when selected. Both paths also record the item in
 * QuitMenu.selectedMenuItem.
 */
package com.garvetec.batclient.desktop;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BatRadioMenuItem extends JMenuItem implements MouseListener {
	Image bg;

	public BatRadioMenuItem(String text) {
		super(text);
		this.setOpaque(false);
		this.setBorder(null);
		this.addMouseListener(this);
		bg = BatMenuBar.menuitem_bg;
		Dimension pref = this.getPreferredSize();
		// Adds 20 pixels of width for the radio mark, drawn at x 3, and fixes the height at 29.
		this.setPreferredSize(new Dimension((int)pref.getWidth()+20,29));
		this.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				if(isArmed()) {
					bg = BatMenuBar.menuitem_hover_bg;
					QuitMenu.selectedMenuItem = BatRadioMenuItem.this;
				} else {
					bg = BatMenuBar.menuitem_bg;
				}
			}
		});
	}
	
	public void paintComponent(Graphics g) {
		g.drawImage(bg,0,0,getWidth(),getHeight(),this);
		if(isSelected()) {
			g.drawImage(BatMenuBar.menu_radio_checked,3,10,this);
		}
		g.setColor(BatMenuBar.menuTextColor);
		// Text starts at x 25, right of the radio mark.
		g.drawString(getText(),25,18);
	}
	
	public void mouseEntered(MouseEvent arg0) {
		bg = BatMenuBar.menuitem_hover_bg;
		QuitMenu.selectedMenuItem = this;
	}
	
	public void mouseExited(MouseEvent arg0) {
		bg = BatMenuBar.menuitem_bg;
	}
	
	public void mouseClicked(MouseEvent arg0) {
	}
	
	public void mousePressed(MouseEvent arg0) {
	}
	
	public void mouseReleased(MouseEvent arg0) {
	}
}
