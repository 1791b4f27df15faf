/*
 * Shows a fixed 110x457 internal frame holding 24 action buttons in two vertical columns of 12,
 * each button labelled with a number image cut from a strip. One mouse adapter is attached to the
 * frame, its content pane and every button. It shows a highlight border while the left button is
 * held, opens a right-click popup menu, and returns focus to the last used command line. The popup
 * can close the frame, toggle always-on-top, or swap to the horizontal frame. Swapping copies each
 * button's action and title into the new frame, points Main's matching slot at it, and disposes
 * this one.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.BatTooltipManager;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class ActionButtonFrameVertical extends ActionButtonContainer implements MouseDragMoveOwner{
	/**
	 * Indices 0-11 form the left column using the key1 images and colour; indices 12-23 form the
	 * right column using key2. getButtons hands out this same array.
	 */
	private ActionButton[] buttons;
	
	BufferedImage num1;
	Graphics num1G;

	BufferedImage num2;
	Graphics num2G;
	
	Image barMiddle;
	Image barLeft;
	Image close;
	Image bgImage;
	
	Image key1Highlight;
	Image key1Pressed;
	Image key1Normal;
	
	Image key2Highlight;
	Image key2Pressed;
	Image key2Normal;
	
	Color key1Color;
	Color key2Color;
	/**
	 * Static and public, so changing it alters the size of every vertical frame built afterwards.
	 */
	public static Dimension size = new Dimension(110,457);
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	boolean locked = false;
	
	public ActionButtonFrameVertical() {
		super(Main.frame,size,"ActionButtonFrameVertical",false,false,false,false);
		key1Color = new Color(138,146,156);
		key2Color = new Color(104,112,122);
		// Closing only hides the frame, so the instance and its button settings stay alive.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setOpaque(false);
		setFrameIcon(null);
		getRootPane().setOpaque(false);
		setUI(new BatInternalFrameUI(this));
		setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		
		num1 = Main.imageHandler.createImage("GUI/actionbuttons/num1.png",this);
		num2 = Main.imageHandler.createImage("GUI/actionbuttons/num2.png",this);

		barMiddle = Main.imageHandler.getImage("GUI/actionbuttons/bar_middle.png",this);
		barLeft = Main.imageHandler.getImage("GUI/actionbuttons/bar_left.png", this);
		close = Main.imageHandler.getImage("GUI/actionbuttons/close.png", this);
		// Only the background differs from the horizontal frame's image set; the other images are
		// loaded from the same paths.
		bgImage = Main.imageHandler.getImage("GUI/actionbuttons/vert_bg.png",this);
		
		key1Highlight = Main.imageHandler.getImage("GUI/actionbuttons/key1_highlight.gif",this);		
		key1Pressed = Main.imageHandler.getImage("GUI/actionbuttons/key1_pressed.gif",this);
		key1Normal = Main.imageHandler.getImage("GUI/actionbuttons/key1_normal.gif",this);
		
		key2Highlight = Main.imageHandler.getImage("GUI/actionbuttons/key2_highlight.gif",this);		
		key2Pressed = Main.imageHandler.getImage("GUI/actionbuttons/key2_pressed.gif",this);
		key2Normal = Main.imageHandler.getImage("GUI/actionbuttons/key2_normal.gif",this);
				
		// Replaces the empty 2-pixel border set above, so the frame ends up with no border inset.
		setBorder(null);

		// On left press the border shows and on left release it hides. A right release opens the
		// popup at the event's coordinates, shown relative to the frame.
		MouseAdapter adapter = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(!SwingUtilities.isRightMouseButton(e)) Main.requestFocusOnLastUsedCommandLine();
			}

			public void mouseReleased(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e)) showBorder(false);
				if(SwingUtilities.isRightMouseButton(e))	new Popup(ActionButtonFrameVertical.this,e.getX(),e.getY());
				Main.requestFocusOnLastUsedCommandLine();

			}
			public void mouseExited(MouseEvent e) {
				BatTooltipManager.getInstance().hideTooltip();
				Main.requestFocusOnLastUsedCommandLine();
			}

			public void mousePressed(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e)) showBorder(true);
			}
		};
		
		addMouseListener(adapter);
		
		JPanel contentPane = new JPanel();
		Dimension bsize = new Dimension(101,442);
		contentPane.setOpaque(false);
		contentPane.setBorder(null);
		contentPane.setLayout(null);
		contentPane.setSize(bsize);
		contentPane.setPreferredSize(bsize);
		contentPane.addMouseListener(adapter);
		// Lets the frame be dragged by pressing and moving over the content pane.
		new MouseDragMoveListener(this,contentPane);

		buttons = new ActionButton[24];
		for (int i = 0; i < 12; i ++) {
			// Labels are cut 45 pixels apart in the strip, each 12x7: for i=11 the cut starts at
			// x=495, so num1 must be at least 507 pixels wide.
			Image numImg = num1.getSubimage(i*45,0,12,7);
			buttons[i] = new ActionButton(i,key1Normal,key1Pressed,key1Highlight,numImg,key1Color);
			contentPane.add(buttons[i]);
			// Buttons also feed their mouse events to the shared adapter, so presses and
			// right-clicks on a button reach the frame's handlers.
			buttons[i].addMouseListener(adapter);
			// Rows sit on a 36-pixel pitch: i=11 lands at y=402, ending at 434 inside the
			// 442-pixel content height.
			buttons[i].setBounds(12,6+i*36,43,32);
		}
		
		for (int i = 12; i < 24; i ++) {
			// Right-column labels are 33 wide, so num2 must be at least 11*45+33=528 pixels wide.
			Image numImg = num2.getSubimage((i-12)*45,0,33,7);
			buttons[i] = new ActionButton(i,key2Normal,key2Pressed,key2Highlight,numImg,key2Color);
			contentPane.add(buttons[i]);
			buttons[i].addMouseListener(adapter);
			// The x of 57 is the left column's 12 plus its 43-pixel width plus a 2-pixel gap.
			buttons[i].setBounds(57,6+(i-12)*36,43,32);
		}		
				
		setContentPane(contentPane);
		contentPane.addMouseListener(adapter);
		// Preferred, minimum and maximum are all the same size, so layout cannot resize the frame.
		setSize(size);
		setPreferredSize(size);
		setMaximumSize(size);
		setMinimumSize(size);
		setVisible(true);
	}
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
	}
	public void clearAll() {
		for(int i = 0; i < buttons.length; i ++) {
			buttons[i].setAction(null);
			buttons[i].setTitle(null);
		}
	}
	
	public ActionButton[] getButtons() {
		return buttons;
	}
	
	public void setButton(int id, String icon, String action) {
		// Out-of-range ids are ignored silently; the icon string becomes the button's title.
		if(id < 0 || id >= buttons.length) return;
		buttons[id].setAction(action);
		buttons[id].setTitle(icon);
	}
	
	/**
	 * Returns whether the window is on top
	 * @return <code>boolean</code> 
	 */
	
	public boolean isOnTop() {
		// Only PALETTE_LAYER counts as on top; any other layer reads as false.
		return getLayer() == JLayeredPane.PALETTE_LAYER.intValue();
	}
	
	/**
	 * Sets the window to always be on top.
	 * @param value <code>boolean</code>
	 */
	public void setOnTop(boolean value) {
		if(value)
			setLayer(JLayeredPane.PALETTE_LAYER);
		else
			setLayer(JLayeredPane.DEFAULT_LAYER);
	}
	
	/**
	 * Copies only action and title, by index, so the source array must not hold more than 24
	 * entries.
	 */
	public void setButtons(ActionButton[] buttons) {
		for(int i = 0; i < buttons.length; i ++) {
			this.buttons[i].setAction(buttons[i].getAction());
			this.buttons[i].setTitle(buttons[i].getTitle());
		}
	}
	

	private class Popup extends JPopupMenu {
		int x;
		int y;
		JComponent c;
		public Popup(final JComponent c, int x, int y) {
			this.x = x;
			this.y = y;
			this.c = c;
			setUI(new BatPopupMenuUI());
			BatMenuItem closeItem = new BatMenuItem("Close");
			closeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ActionButtonFrameVertical.this.setVisible(false);
				};
			});
			add(closeItem);
			
			BatRadioMenuItem topItem = new BatRadioMenuItem("Always on top");
			// The radio item is set from the current layer each time the menu is built.
			topItem.setSelected(isOnTop());
			topItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Toggles from the live layer rather than from the item's own selected state.
					setOnTop(!isOnTop());
				}
			});
			add(topItem);
			BatMenuItem swapItem = new BatMenuItem("Swap to horizontal mode");
			swapItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The new frame's constructor already makes it visible. This frame's actions
					// and titles are copied into it before the swap.
					ActionButton[] buttons = getButtons();
					ActionButtonFrame frame = new ActionButtonFrame();
					frame.setButtons(buttons);
					frame.setLocation(ActionButtonFrameVertical.this.getLocation());
					frame.setVisible(true);
					// Each Main slot is checked on its own, so whichever slot held this frame now
					// holds its replacement.
					if(Main.actionButtons1==ActionButtonFrameVertical.this) Main.actionButtons1=frame;
					if(Main.actionButtons2==ActionButtonFrameVertical.this) Main.actionButtons2=frame;
					ActionButtonFrameVertical.this.setVisible(false);
					ActionButtonFrameVertical.this.dispose();
				}
			});
			add(swapItem);
			setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor,1));
			// Clears the selection model so no item starts highlighted.
			setSelected(null);
			show(c,x,y);
		}
	}

	/**
	 * Fixed string that tells this layout apart from the horizontal one.
	 */
	public String getStyle() {
		
		return "VERTICAL";
	}
	public boolean isLocked() {
		return locked;
	}
	public void setLocked(boolean lock) {
		locked=lock;
		
	}
}
