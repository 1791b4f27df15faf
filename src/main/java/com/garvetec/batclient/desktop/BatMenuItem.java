package com.garvetec.batclient.desktop;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A menu item drawn from the shared menu images, like BatRadioMenuItem without the radio mark. The
 * text is drawn in the foreground colour, which defaults to the menu text colour.
 */
public class BatMenuItem extends JMenuItem implements MouseListener {
	Image bg;

	public BatMenuItem(String text) {
		super(text);
		this.setOpaque(false);
		this.setBorder(null);
		this.setForeground(BatMenuBar.menuTextColor);
		this.addMouseListener(this);
		bg = BatMenuBar.menuitem_bg;
		Dimension pref = this.getPreferredSize();
		// Same 29 pixel height and text position as BatRadioMenuItem, so the two line up.
		this.setPreferredSize(new Dimension((int)pref.getWidth()+20,29));
		this.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				// Arming, by keyboard or mouse, switches to the hover background and records this
				// item as the selected menu item, so Enter in QuitMenu clicks it.
				if(isArmed()) {
					bg = BatMenuBar.menuitem_hover_bg;
					QuitMenu.selectedMenuItem = BatMenuItem.this;
				} else {
					bg = BatMenuBar.menuitem_bg;
				}
			}
		});
	}

	public void paintComponent(Graphics g) {
		g.drawImage(bg,0,0,getWidth(),getHeight(),this);
		g.setColor(getForeground());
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
