/*
 * Gives buff icons by name: it downloads each one the first time and caches it, and falls back to
 * a generic image. The cache holds either the Image or a NotAvailableBuff marker, so a name that
 * failed is not fetched again.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.Main;

import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class BuffIconFactory
{
	/**
	 * Created when the class loads, and its constructor reads Main.imageHandler and Main.frame, so
	 * these must be set before first use.
	 */
	private static BuffIconFactory instance = new BuffIconFactory();
	/**
	 * Values are either an Image or a NotAvailableBuff marker, and entries are never removed.
	 */
	HashMap<String,Object> cache = new HashMap<String,Object>();
	public static Image genericImage;
	private BuffIconFactory()
	{
		if (genericImage==null)
			genericImage = Main.imageHandler.getImage("GUI/buffwin/generic.png",Main.frame);
	}

	/**
	 * Marker that records a failed lookup, so a missing icon is not requested again.
	 */
	private class NotAvailableBuff {}
	
	public static BuffIconFactory getInstance()
	{
		return instance;
	}
	
	/**
	 * Example: the first call for "haste" fetches ".../ei/haste.png". On success the image is
	 * cached and returned. On failure the marker is cached and genericImage returned, and later
	 * calls return genericImage without any network access.
	 */
	public Image getImage(String name)
	{
		Image image = null;
		Object cached = this.cache.get(name);
		if (cached!=null)
		{
			if (cached instanceof Image)
			{
				image = (Image) cached;
			}
			else
			if (cached instanceof NotAvailableBuff)
			{
				// don't fetch...
				image = genericImage;
			}
			return image;
		}
		else
		{
			// The download is synchronous and runs on the caller's thread.
			image = fetchImageFromWeb(name);
			if (image == null)
			{
				this.cache.put(name, new NotAvailableBuff());
				image = genericImage;
			}
			else
			{
				cache.put(name,image);
			}
		}
		
		return image;
	}
	
	private Image fetchImageFromWeb(String filename)
	{
		// The name is used with its case unchanged, even though the log messages print it in
		// lowercase.
		String path = "https://www.mudhost.example/ei/" + filename + ".png";
		URL url;
		try
		{
			url = new URL(path);
			ImageIcon icon = new ImageIcon(url);
			Image image = null;
			// ImageIcon loads the URL synchronously, and only a COMPLETE status counts as found,
			// so an aborted or errored load returns null.
			if (icon.getImageLoadStatus() == MediaTracker.COMPLETE)
				image = icon.getImage();
			if (image != null)
			{
				
				System.out.println("Found buff image for: " + filename.toLowerCase());
				return image;
			}
			else
			{
				System.out.println("Found NO buff image for: " + filename.toLowerCase());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
