/*
 * Keeps at most one BatTooltip open at a time, reached through a shared instance. showTooltip
 * reuses the open window when the HTML is the same and otherwise replaces it. showTooltipURL loads
 * the HTML from a URL, caches it, and then goes through showTooltip. When enabled is false, both
 * show methods return without doing anything.
 */
package com.garvetec.batclient.util;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class BatTooltipManager implements com.garvetec.batclient.interfaces.BatTooltipManager
{
	BatTooltip tooltip = null;
	/**
	 * Maps each URL string to its fetched text. Entries are never removed, and failed fetches are
	 * not stored, so they are tried again next time.
	 */
	HashMap<String,String> urlCache = new HashMap<String,String>();
	public boolean enabled = true;
	@Override
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	public void setFrame(JFrame frame)
	{
		this.frame = frame;	
	}	
	@Override
	public void showTooltipURL(JComponent owner,String url,MouseEvent e)
	{
		if (!enabled)
			return;
		try
		{
			String text = "";
			String cache = urlCache.get(url);
			if (cache!=null)
				text = cache;
			else
			{
				URL u = new URL(url);
				// The fetch runs on the calling thread. Any exception is printed and no tooltip is
				// shown.
				text = FileHandler.fetchURLContent(u);
				urlCache.put(url,text);
			}
			
			showTooltip(owner,text,e);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	@Override
	public void showTooltip(JComponent owner,String html,MouseEvent e)
	{
		if (!enabled)
			return;
		if (tooltip!=null)
		{
			// Same content means the window is only moved, which avoids the flicker of rebuilding
			// it on every mouse move.
			if (tooltip.html.equals(html))
			{
				/* Same content: only move it */
				Point p = owner.getLocationOnScreen();
				// Puts the window 15 px to the right of the cursor, with its bottom 15 px above
				// it: owner at (100,200), mouse at (10,20) and height 50 give (125,155).
				tooltip.setLocation(p.x + e.getX() + 15, p.y + e.getY() - 15 -tooltip.getHeight());
				return;
			}
			// The old window is disposed before the new one is made, so only one is ever open.
			hideTooltip();
		}
		tooltip = new BatTooltip(owner,html);
		Point p = owner.getLocationOnScreen();
		tooltip.setLocation(p.x + e.getX() + 15, p.y + e.getY() - 15 -tooltip.getHeight());
		tooltip.setVisible(true);
	}
	
	@Override
	public void hideTooltip()
	{
		if (tooltip!=null)
		{
			tooltip.setVisible(false);
			tooltip.dispose();
			tooltip = null;
		}
	}
	private JFrame frame;
	
	/**
	 * Created when the class loads; BatTooltip uses this shared instance to hide itself.
	 */
	private static final BatTooltipManager instance = new BatTooltipManager();
	
	public static BatTooltipManager getInstance()
	{
		return instance;
	}
}
