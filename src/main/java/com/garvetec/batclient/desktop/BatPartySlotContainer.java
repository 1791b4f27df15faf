/*
 * Holds at most one BatPartySlot in a transparent panel with no layout manager, drawing a
 * placeholder image at slot size while it is empty. setSlot and clear swap the child and
 * revalidate; clear also asks the owning BatPartyFrame to check whether the party is empty. A
 * mouse press on the container clears the party target in both GlobalManager and the status
 * monitor, then returns focus to the command line.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.scripting.GlobalManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class BatPartySlotContainer extends JPanel {
	Image image;
	BatPartySlot slot;
	BatPartyFrame frame;
	
	public static final Color TRANS_COLOR =  new Color(Color.BLACK.getRed(),Color.BLACK.getGreen(),Color.BLACK.getBlue(),0);
	
	public BatPartySlotContainer(BatPartyFrame f,Image image) {
		super();
		setLayout(null);
		setOpaque(false);
		this.image = image;
		slot = null;
		this.frame =f;
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				GlobalManager.getInstance().set("partyTarget","");
				Main.frame.statusMonitor.setPartyTarget("");
				frame.repaint();
				Main.requestFocusOnLastUsedCommandLine();
			}
		});
	}
	
	public void setSlot(BatPartySlot slot) {
		// The old slot is removed first so the container never holds two children.
		if(this.slot!=null)
			this.remove(this.slot);
		this.add(slot);
		slot.setBounds(0,0,BatPartySlot.SLOT_SIZE.width,BatPartySlot.SLOT_SIZE.height);
		this.slot = slot;
		revalidate();
		repaint();
	}
	
	public BatPartySlot getSlot() {
		return slot;
	}
	
	public void clear() {
		if(slot != null) {
			remove(slot);
			slot = null;
		}
		frame.checkEmptyParty();
		revalidate();
		repaint();
	}
	
	public void paintComponent(Graphics g) {
		g.setColor(TRANS_COLOR);
		g.fillRect(0,0,getWidth(),getHeight());
		if(slot==null)
			g.drawImage(image,0,0,BatPartySlot.SLOT_SIZE.width,BatPartySlot.SLOT_SIZE.height,null,this);
		super.paintComponent(g);
	}
}
