/*
 * Scroll bar UI that shrinks the bar to 1x1: preferred, maximum and thumb sizes are 1x1, the arrow
 * buttons are hidden 1x1 buttons, and track and thumb paint nothing. The bar keeps its scroll
 * model while taking almost no space on screen.
 */
package com.garvetec.batclient.desktop;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class BatScrollbarVerticalInvisibleUI extends BasicScrollBarUI {
	public BatScrollbarVerticalInvisibleUI(ActionListener listener) {
	}
	
	 public Dimension getMaximumSize(JComponent c) {
	      return new Dimension(1,1);
	 }
	 
	 protected Dimension getMaximumThumbSize() {
	        return new Dimension(1,1);
	 }
	  
	 public Dimension getPreferredSize(JComponent c) {
		 return new Dimension(1,1);
	 }
	 
	 protected JButton createDecreaseButton(int orientation) {
	        JButton button = new JButton();
	        // Hidden and 1x1, so the button takes no visible space.
	        button.setVisible(false);
	        button.setSize(new Dimension(1,1));
	    	button.setPreferredSize(new Dimension(1,1));
	        return button;
	 }

	    protected JButton createIncreaseButton(int orientation) {
	        JButton button = new JButton();
	        button.setVisible(false);
	        button.setSize(new Dimension(1,1));
	    	button.setPreferredSize(new Dimension(1,1));
	        return button;
	 }
	    
	 protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
	 }
	    
	 protected void paintThumb(Graphics g, JComponent c, Rectangle trackBounds) {
	 }
	    
}
