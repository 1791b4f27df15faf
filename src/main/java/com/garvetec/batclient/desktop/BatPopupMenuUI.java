/*
 * Paints popup menus with a black fill and a background image stretched to the menu width at its
 * own height, anchored to the bottom edge.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPopupMenuUI;

public class BatPopupMenuUI extends BasicPopupMenuUI {
	public static Image menu_bg;
	
	public BatPopupMenuUI()
	{
		// The image is static, so it is loaded once and shared; the loop spins until it reports a
		// width.
		if(menu_bg == null)
		{
			menu_bg = Main.imageHandler.getImage("GUI/popup_menu_bg.gif", Main.frame);
			while(menu_bg.getWidth(Main.frame)<=0);
		}
	}
	
	
	public void paint(Graphics g,JComponent c)
	{
		g.setColor(Color.BLACK);
		g.fillRect(0,0,c.getWidth(),c.getHeight());
		g.drawImage(menu_bg, 0, c.getHeight()-menu_bg.getHeight(Main.frame), c.getWidth(), menu_bg.getHeight(Main.frame), Main.frame);
	}
}
