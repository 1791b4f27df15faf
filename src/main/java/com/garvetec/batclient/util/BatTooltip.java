/*
 * Borderless window that shows an HTML label as a tooltip. It hides itself through the shared
 * BatTooltipManager when the mouse leaves the label. It is built with MouseDragMoveListener and
 * implements MouseDragMoveOwner, and its lock methods do nothing.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.desktop.BatMenuBar;
import com.garvetec.batclient.desktop.MouseDragMoveOwner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;

public class BatTooltip extends JWindow implements MouseDragMoveOwner
{
	/**
	 * Kept so BatTooltipManager can tell whether a request shows the same content and then just
	 * move this window.
	 */
	String html;
	JComponent tooltipOwner;
	
	public BatTooltip(JComponent owner,String html)
	{
		this.html = html;
		this.tooltipOwner = owner;
		this.setBackground(Color.BLACK);		

		JLabel label = new JLabel(html);
		label.setBackground(Color.black);
		label.setForeground(BatMenuBar.menuTextColor);
		// Registers drag handling for this window on the label, which is the part the mouse
		// actually touches.
		new MouseDragMoveListener(this,label);


		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.BLACK);
		panel.add(label,BorderLayout.CENTER);

		// hide the tooltip once the mouse leaves it
		label.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				// Asks the shared manager to hide, and the manager disposes this window and drops
				// its reference.
				BatTooltipManager.getInstance().hideTooltip();
			}
		});
		panel.setBorder(new LineBorder(Color.decode("#8A929C"),1));
		this.setContentPane(panel);
		// Sizes the window to the label now, so the manager can use getHeight to place it above
		// the cursor before it is shown.
		this.pack();
	}
	/**
	 * Locking is not supported: setLocked ignores its argument and isLocked always returns false.
	 */
	@Override
	public void setLocked(boolean lock) 
	{		
	}
	@Override
	public boolean isLocked() 
	{
		return false;
	}

	public JComponent getTooltipOwner()
	{
		return tooltipOwner;
	}
	public void setTooltipOwner(JComponent owner)
	{
		this.tooltipOwner = owner;
	}

}
