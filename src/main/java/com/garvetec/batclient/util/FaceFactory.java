/*
 * Gives a face image for a character. It first tries the character's own picture, then a picture
 * for the race and gender, then a bundled default. Each download result, whether found or missing,
 * is cached, so the same lookup is not fetched twice. Character names and race/gender file names
 * are kept in separate caches.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.Main;

import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class FaceFactory
{
	/**
	 * Created when the class loads, and the constructor needs Main.imageHandler and Main.frame to
	 * be set already.
	 */
	private static FaceFactory instance = new FaceFactory();
	/**
	 * Keyed by race/gender file name, for example "elf_male.png", with an Image or a
	 * NotAvailableFace marker as the value.
	 */
	HashMap<String,Object> raceCache = new HashMap<String,Object>();
	/**
	 * Keyed by character name in its original case, with an Image or a NotAvailableFace marker as
	 * the value.
	 */
	HashMap<String,Object> cache = new HashMap<String,Object>();
	Image DEFAULT_FACE;
	private FaceFactory()
	{
		DEFAULT_FACE = Main.imageHandler.getImage("GUI/partyframe/icons/char_default.png",Main.frame);
	}

	/**
	 * Marker that records a failed lookup, so it is not fetched again.
	 */
	private class NotAvailableFace {}

	public Image getDefaultImage()
	{
		return DEFAULT_FACE;
	}

	private Image fetchImageFromWeb(String filename)
	{
		// The whole path is lowercased, so race and file names are matched without regard to case.
		String path = "https://www.mudhost.example/ci/"+filename.toLowerCase();
		URL url;
		try
		{
			url = new URL(path);
			ImageIcon icon = new ImageIcon(url);
			Image image = null;
			if (icon.getImageLoadStatus() == MediaTracker.COMPLETE)
				image = icon.getImage();
			if (image != null)
			{
				
				System.out.println("Found face image for: " + filename.toLowerCase());
				return image;
			}
			else
			{
				System.out.println("Found NO face image for: " + filename.toLowerCase());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/* gender 2 is female, anything else male */
	public Image getImage(String name, String race, int gender)
	{
		Image image = null;
		Object cached = this.cache.get(name);
		if (cached!=null)
		{
			if (cached instanceof Image)
			{
				image = (Image) cached;
				return image;
			}
			else
			if (cached instanceof NotAvailableFace)
			{
				// don't fetch...
			}
		}
		else
		{
			// The name must have at least two characters. "Bob" is looked up as "b/o/bob.png",
			// then as "b/o/bob.jpg".
			String firstChar = ""+name.charAt(0);
			String secondChar = ""+name.charAt(1);
			firstChar = firstChar.toLowerCase();
			secondChar= secondChar.toLowerCase();
			image = fetchImageFromWeb(firstChar+"/"+secondChar+"/"+name.toLowerCase()+".png");
			if (image == null)
			{
				image = fetchImageFromWeb(firstChar+"/"+secondChar+"/"+name.toLowerCase()+".jpg");
			}

			if (image == null)
			{
				// Caches the miss only after both the .png and the .jpg have failed.
				this.cache.put(name, new NotAvailableFace());
			}
			else
			{
				cache.put(name,image);
			}
		}
		if (image == null)
		{
			/* Fall back to a race and gender face */
			String genderName = "male";

			// Only 2 selects female, and every other value, 0 included, gives male: race "elf"
			// with gender 2 tries "elf_female.png".
			if (gender==2)
			{
				genderName = "female";
			}
			String imageName = race + "_"+genderName+".png";
			cached = this.raceCache.get(imageName);
			if (cached!=null)
			{
				if (cached instanceof Image)
				{
					image = (Image) cached;
					return image;
				}
				else
				if (cached instanceof NotAvailableFace)
				{
					// don't fetch...
				}
			}
			else
			{
				image = fetchImageFromWeb(imageName);
				if (image == null)
				{
					raceCache.put(imageName, new NotAvailableFace());
				}
				else
				{
					raceCache.put(imageName,image);
				}
			}
		}
		// Reached when both lookups failed, or when either one was cached earlier as missing.
		if (image == null)
			image = DEFAULT_FACE;

		return image;
	}

	/**
	 * Returns the one instance created when the class loaded.
	 */
	public static FaceFactory getInstance()
	{
		return instance;
	}
}
