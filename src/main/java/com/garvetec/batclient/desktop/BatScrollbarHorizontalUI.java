/*
 * Image-based scroll bar look: track and thumb are drawn by stretching images over their bounds,
 * and the arrow buttons are ImageButtons sized to their images. The four images are static, loaded
 * by the first instance and shared by all later ones.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class BatScrollbarHorizontalUI extends BasicScrollBarUI {

	static Image upImage,downImage,bgImage,barImage;
	
	public BatScrollbarHorizontalUI () {
		// Each loop spins until the image reports a positive width, so ImageButton later reads
		// real dimensions.
		if(upImage == null) {
			upImage = Main.imageHandler.getImage("GUI/horizontalScrollBarUI/scroll_up.png", scrollbar);
			while(upImage.getWidth(scrollbar) <= 0);
		}
		if(downImage == null) {
			downImage = Main.imageHandler.getImage("GUI/horizontalScrollBarUI/scroll_down.png", scrollbar);
			while(downImage.getWidth(scrollbar) <= 0);
		}
		if(bgImage == null) {
			bgImage = Main.imageHandler.getImage("GUI/horizontalScrollBarUI/scroll_bg.png", scrollbar);
			while(bgImage.getWidth(scrollbar) <= 0);
		}
		if(barImage == null) {
			barImage = Main.imageHandler.getImage("GUI/horizontalScrollBarUI/scroll_bar2.png", scrollbar);
			while(barImage.getWidth(scrollbar) <= 0);
		}
	}
	
    protected void configureScrollBarColors() {
        // Colors kept by BasicScrollBarUI; the track and thumb here are painted from images
        // instead.
        thumbColor = new Color(83, 96, 112);
        thumbDarkShadowColor = new Color(83, 96, 112);
        thumbHighlightColor = Color.gray;
        thumbLightShadowColor = Color.darkGray;
        trackColor = Color.BLACK;
        trackHighlightColor = new Color(85, 85, 85);
    }

    protected JButton createDecreaseButton(int orientation) {
        // The decrease end uses the up image and the increase end the down image.
        JButton button = new ImageButton(upImage,orientation);
        button.setBackground(Color.black);
        button.setForeground(Color.black);
        return button;
    }

    protected JButton createIncreaseButton(int orientation) {
        JButton button = new ImageButton(downImage,orientation);
        button.setBackground(Color.black);
        button.setForeground(Color.black);
        return button;
    }
    
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
    	g.drawImage(bgImage,trackBounds.x,trackBounds.y,trackBounds.width,trackBounds.height,scrollbar);
    }
    
    /**
     * The thumb image is stretched over the thumb bounds.
     */
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
    	g.drawImage(barImage,thumbBounds.x,thumbBounds.y,thumbBounds.width,thumbBounds.height,scrollbar);
    }
    
    /**
     * Arrow button that paints its image over its whole area; its size is pinned to the image's
     * own width and height so the scroll bar layout reserves exactly that room.
     */
    public class ImageButton extends JButton {
    	Image image;
    	public ImageButton(Image image,int orientation) {
    		super();
    		setOpaque(false);
    		this.image = image;
    		Dimension size = new Dimension(image.getWidth(scrollbar),image.getHeight(scrollbar));
    		setPreferredSize(size);
    		setMinimumSize(size);
    		setMaximumSize(size);
    		setSize(size);
    	}
    	
    	public void paintComponent(Graphics g) {
        	g.drawImage(image,0,0,this.getWidth(),this.getHeight(),scrollbar);
    	}
    }
}
