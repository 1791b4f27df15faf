/*
 * Switches focus among the desktop's internal frames, keeping an index that counts calls in one
 * direction and restarts at 0 when the direction changes or setControl(false) is called.
 */
package com.garvetec.batclient.desktop;

import java.beans.PropertyVetoException;

import javax.swing.DesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class DesktopCycler
{
	static final int	kBackwards	= -1;
	static final int	kForwards	= +1;
	static final int  kNeutral = 0;
	
		int		
		lastDirection	= kNeutral,
		tabCount		= 0;
	
	DesktopManager desktopManager;
	JDesktopPane desktop;
		
	public DesktopCycler(JDesktopPane desktopPane)
	{
		desktop = desktopPane;
		desktopManager = desktopPane.getDesktopManager();
	}
	
	public void cycleBackward()
	{
		JInternalFrame[] frames = desktop.getAllFrames();
		int	count	= frames.length;
		
		if (lastDirection!=kBackwards) { lastDirection = kBackwards; tabCount = 0; }
		
		if (count > 1)
		{
			// Each call steps one frame further, stopping at the last index or before a hidden
			// frame; with 3 frames, calls activate frames 1, 2, 2.
			if (++tabCount>=count || !frames[tabCount].isVisible()) { tabCount--; }
			desktopManager.activateFrame(frames[tabCount]);
			
			try {frames[tabCount].setSelected(true);} catch (PropertyVetoException e) {}
		}
	}
	
	public void cycleForward()
	{
		int	count;
		
		JInternalFrame[] frames = desktop.getAllFrames();
		count					= frames.length;
		
		if (lastDirection!=kForwards) { lastDirection = kForwards; tabCount = 0; }
		
		if (count > 0)
		{
			// The first forward call targets index 1 and later ones the last index; with 4 frames
			// that is 1, then 3, 3. A single frame uses index 0.
			if (tabCount++ == 0)
			{
				count = 1;
			} else
				if (count > 1)
				{
					count--;
				}
			if (frames.length==1) { count = 0; }
			// Walks down past hidden frames but stops at index 0, which is activated even if
			// hidden.
			while (!frames[count].isVisible()) { if (--count<=0) { break; } }
			desktopManager.activateFrame(frames[count]);
			try {frames[count].setSelected(true);} catch (PropertyVetoException e) {}
		}
	}
	
	public void setControl(boolean b)
	{
		if (!b)
		{
			tabCount = 0;
			lastDirection = kNeutral;
		}
	}	
}
