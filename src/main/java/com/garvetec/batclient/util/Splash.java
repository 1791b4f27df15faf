/*
 * Shows an undecorated, screen-centered window sized to a splash image loaded from the classpath,
 * with a status line drawn over the image that setText changes.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.Main;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Splash extends JFrame
{
    Image splashimg;
	private String text;
	Color textColor = Color.white;
	
    public Splash()
    {
        super("Splash");
		setIconImage(Main.imageHandler.getImage("GUI/icon.jpg", this));
		text = "Loading BatClient resources...";
		setUndecorated(true);
        MediaTracker imageTracker = new MediaTracker(this);

        try
        {
			splashimg = Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("images/GUI/splash.gif"));
            imageTracker.addImage(splashimg,0);
        }
        catch(Exception e)
        {
            System.out.println("" + e);
        }
        try
        {
            // Waiting for the load lets getWidth and getHeight below return the image's real size
            // rather than -1.
            imageTracker.waitForAll();
        }
        catch(InterruptedException e)
        {
            System.out.println("" + e);
        }

        JPanel panel = new JPanel()
        {
            @Override
            public void paintComponent(Graphics g)
            {
                g.drawImage(splashimg, 0, 0, null);
				g.setColor(textColor);
				// The text sits 40 pixels from the left and 20 above the image's bottom edge.
				g.drawString(text, 40, splashimg.getHeight(this) - 20);
				// Because the panel is not opaque, the superclass call does not paint a background
				// over the image and text.
				super.paintComponent(g);
            }
        };

		panel.setOpaque(false);

        setContentPane(panel);
        setSize(splashimg.getWidth(this), splashimg.getHeight(this));
		setLocationRelativeTo(null);
        setVisible(true);
    }

	public void setText(String text)
	{
		this.text = text;
		// No repaint is requested here, so the new text shows when the panel is next painted.
		System.out.println(text);
	}
}
