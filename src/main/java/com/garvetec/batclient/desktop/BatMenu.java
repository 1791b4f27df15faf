package com.garvetec.batclient.desktop;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A submenu drawn like the other menu items, with the expand arrow at its right end. Its popup
 * gets the client's popup look.
 */
public class BatMenu extends JMenu implements MouseListener {
	Image bg;

	public BatMenu(String text) {
		super(text);
		this.setOpaque(false);
		this.setBorder(null);
		this.setForeground(BatMenuBar.menuTextColor);
		this.addMouseListener(this);
		bg = BatMenuBar.menuitem_bg;
		Dimension pref = this.getPreferredSize();
		this.setPreferredSize(new Dimension((int)pref.getWidth()+20,29));
		getPopupMenu().setUI(new BatPopupMenuUI());
		getPopupMenu().setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
		this.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				// The hover background stays while the submenu is open.
				if(isSelected() || isArmed()) {
					bg = BatMenuBar.menuitem_hover_bg;
				} else {
					bg = BatMenuBar.menuitem_bg;
				}
			}
		});
	}

	public void paintComponent(Graphics g) {
		g.drawImage(bg,0,0,getWidth(),getHeight(),this);
		Image arrow = BatMenuBar.menu_expand_arrow;
		g.drawImage(arrow,getWidth()-arrow.getWidth(this)-5,(getHeight()-arrow.getHeight(this))/2,this);
		g.setColor(getForeground());
		g.drawString(getText(),25,18);
	}

	public void mouseEntered(MouseEvent arg0) {
		bg = BatMenuBar.menuitem_hover_bg;
	}

	public void mouseExited(MouseEvent arg0) {
		if(!isSelected()) {
			bg = BatMenuBar.menuitem_bg;
		}
	}

	public void mouseClicked(MouseEvent arg0) {
	}

	public void mousePressed(MouseEvent arg0) {
	}

	public void mouseReleased(MouseEvent arg0) {
	}
}
