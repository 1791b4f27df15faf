/*
 * Loads images stored as class loader resources under a base path, joining base and name with "/".
 * createImage decodes a resource with ImageIO and copies it into a translucent image compatible
 * with the default screen. getImage returns a Toolkit image instead. Both print a message and
 * return null when the resource is missing, and both wait through a MediaTracker when a component
 * is passed.
 */
package com.garvetec.batclient.util;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class JarImageHandler
{
    String base;
    Component tracker;
    Hashtable table;
    boolean preloaded;
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    /**
     * The default screen configuration, taken once per handler, sets the pixel layout of every
     * image createImage returns.
     */
    GraphicsConfiguration gc = env.getDefaultScreenDevice().getDefaultConfiguration();

    public JarImageHandler(String base)
    {
        this.base = base;
        table = new Hashtable();
        preloaded = false;
    }

    public JarImageHandler(String base, Component tracker)
    {
        this.base = base;
        this.tracker = tracker;
        table = new Hashtable();
        preloaded = false;
    }

    public void preload()
    {
    }

    public BufferedImage createImage(String name, Component tracker)
    {
        ClassLoader cl = getClass().getClassLoader();

        // Resolved from the class loader root, so base must not start with "/"; with base "img"
        // and name "a.png" the path is "img/a.png".
        URL url = cl.getResource(base + "/" + name);
        if (url == null)
        {
            System.out.println("Could not find image for: " + base + "/" + name);
            return null;
        }


        try
        {

            Image preImage = ImageIO.read(getClass().getClassLoader().getResource(base + "/" + name));

            if (preImage == null)
            {
                System.out.println("Failed to create preImage for: " + base + "/" + name);
                return null;
            }

            BufferedImage toReturn = gc.createCompatibleImage(
                    preImage.getWidth(null), preImage.getHeight(null),
                    BufferedImage.TRANSLUCENT);

            Graphics2D toReturnG = (Graphics2D) toReturn.getGraphics();
            // Src copies each source pixel, alpha included, instead of blending it over the blank
            // image.
            toReturnG.setComposite(AlphaComposite.Src);
            toReturnG.drawImage(preImage, 0, 0, null);
            toReturnG.dispose();

            // The tracker argument shadows the field; when it is null the copy is returned without
            // waiting.
            if (tracker == null) return toReturn;

            MediaTracker imageTracker = new MediaTracker(tracker);
            try
            {
                imageTracker.addImage(toReturn, 0);
                imageTracker.waitForAll();
                return toReturn;
            } catch (Exception e)
            {
                // A failed or interrupted wait falls through to the final return null.
                e.printStackTrace();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public Image getImage(String name, Component tracker)
    {
        if (preloaded)
        {
            Image image = (Image) table.get(name);
            if (image != null) return image;
        }

        ClassLoader cl = getClass().getClassLoader();

        URL url = cl.getResource(base + "/" + name);
        if (url == null)
        {
            System.out.println("Could not find image for: " + base + "/" + name);
            return null;
        }

        // Toolkit images load asynchronously, so without a tracker the image may still be loading
        // when returned; with one, waitForAll blocks until loading ends.
        Image image = Toolkit.getDefaultToolkit().getImage(url);
        if (tracker != null)
        {
            MediaTracker imageTracker = new MediaTracker(tracker);
            try
            {
                imageTracker.addImage(image, 0);
                imageTracker.waitForAll();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return image;
    }
}
