/*
 * Shows a ChannelPanel created with "map" in a translucent internal frame on the client's desktop
 * pane, framed by a hand-painted skin of corner, edge and center images. The constructor loads the
 * shared skin images once, sets content-pane insets that match the skin, installs right-click
 * popups on both the content pane and the text pane, and adds a listener that enforces a minimum
 * size and clamps and docks the frame against the desktop. paintComponent fills the inner area
 * with the translucent background, and paint then draws the skin around the children. Each popup
 * choice calls back into this frame's setters for layer, lock, stick, corners, alpha, font and
 * scrollback.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.FontChooser;
import com.garvetec.batclient.util.FrameSticker;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class BattleFrame extends FrameSticker implements MouseDragMoveOwner, TaskbarMinimizable, AlwaysOnTopAble, UIRefresher
{
    /**
     * The skin images are static, so all instances share them; the constructor loads each one only
     * while it is still null.
     */
    static Image top_left_corner;
    static Image top_left_corner_plain;
    static Image top_right_corner;
    static Image top_center;
    static Image top_filler;
    static Image bot_left_corner;
    static Image bot_right_corner;
    static Image bot_right_corner_plain;
    static Image bot_filler;
    static Image right_filler;
    static Image left_filler;
    /**
     * When true, paint draws the plain variants of only the top-left and bottom-right corners.
     */
    boolean plainUI = false;
    ClientFrame frame;
    /**
     * Black with an alpha channel, filled by paintComponent behind the content; getAlphaValue
     * reads its alpha back.
     */
    Color bg;
    JDesktopPane desktop;
    MapFrameUI UI;
    public ChannelPanel pane;
    boolean locked = false;
    /**
     * Set in the constructor and enforced by the componentResized listener.
     */
    int minWidth;
    int minHeight;
    /**
     * Only setAlphaValue assigns this, so it stays 0 until that is first called, even though bg
     * starts at alpha 180.
     */
    public float alphaFloat;
    /**
     * True means the content pane is non-opaque, so the bg fill shows through.
     */
    boolean alpha;
    boolean minimizedState = false;
    
    /**
     * A new menu is built on each right-click, with every toggle preset from the frame's current
     * state; its constructor ends by showing itself at (x, y) relative to c.
     */
    private class Popup extends JPopupMenu
    {
	public Popup(JComponent c, int x, int y)
	{
	    setUI(new BatPopupMenuUI());
	    BatMenuItem closeItem = new BatMenuItem("Close");
	    closeItem.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    BattleFrame.this.setVisible(false);
		}
	    });
	    add(closeItem);
	    BatRadioMenuItem topItem = new BatRadioMenuItem("Always on top");
	    topItem.setSelected(isOnTop());
	    topItem.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    setOnTop(!isOnTop());
		}
	    });
	    add(topItem);
	    BatRadioMenuItem lockItem = new BatRadioMenuItem("Locked");
	    lockItem.setSelected(isLocked());
	    lockItem.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    setLocked(!isLocked());
		}
	    });
	    add(lockItem);
	    BatMenu stickyMenu = new BatMenu("Stick");
	    BatRadioMenuItem stickRight = new BatRadioMenuItem("Stick Right");
	    stickRight.setSelected(isStickiedRight());
	    stickRight.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    stickRight(!isStickiedRight());
		}
	    });
	    stickyMenu.add(stickRight);
	    BatRadioMenuItem stickBottom = new BatRadioMenuItem("Stick Bottom");
	    stickBottom.setSelected(isStickiedBottom());
	    stickBottom.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    stickBottom(!isStickiedBottom());
		}
	    });
	    stickyMenu.add(stickBottom);
	    add(stickyMenu);
	    BatRadioMenuItem plainItem = new BatRadioMenuItem("Plain UI");
	    plainItem.setSelected(isPlainUI());
	    plainItem.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    setPlainUI(!isPlainUI());
		}
	    });
	    add(plainItem);
	    
	    BatMenuItem maxItem = new BatMenuItem("Maximize");
	    maxItem.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // Fills the whole desktop from its origin; the same size keeps the move listener's
		    // clamping from shrinking it.
		    JDesktopPane desktop = BattleFrame.this.desktop;
		    BattleFrame.this.setSize(desktop.getWidth(), desktop.getHeight());
		    BattleFrame.this.setLocation(0, 0);
		}
	    });
	    add(maxItem);

	    BatMenuItem minItem = new BatMenuItem("Minimize");
	    minItem.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // Hides the frame, flags it as minimized and hands it to the main menu bar so it can
		    // be restored from there.
		    BattleFrame.this.setVisible(false);
		    setMinimizedState(true);
		    Main.frame.menuBar.setMinimizedFrame(BattleFrame.this);
		}
	    });
	    add(minItem);

	    BatMenuItem fontItem = new BatMenuItem("Select font");
	    fontItem.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    Font font = FontChooser.showDialog(Main.frame, "Select font", pane.textPane.getFont());
		    // A null result from the chooser leaves the current font in place.
		    if(font != null)
		    {
			pane.textPane.setFont(font);
		    }
		}
	    });
	    add(fontItem);
	    
	    BatMenu transMenu = new BatMenu("Window transparency");
	    BatRadioMenuItem alpha = new BatRadioMenuItem("Alpha on/off");
	    alpha.setSelected(getAlpha());
	    alpha.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    setAlpha(!getAlpha());
		}
	    });
	    transMenu.add(alpha);
	    BatMenu setAlpha = new BatMenu("Select alpha value");
	    JLabel alphaLabel = new JLabel("Type a value between 0-255");
	    alphaLabel.setForeground(BatMenuBar.menuTextColor);
	    setAlpha.add(alphaLabel);
	    // Non-numeric text makes parseInt throw, and a value outside 0-255 makes the Color
	    // constructor in setAlphaValue throw before alphaFloat changes; both are swallowed and the
	    // menu stays open, so only an accepted value closes it.
	    BatTextMenuItem alphaItem = new BatTextMenuItem(setAlpha)
	    {
		public void enterKey(JTextField field)
		{
		    try
		    {
			int alpha = Integer.parseInt(field.getText());
			setAlphaValue(alpha);
			Popup.this.setVisible(false);
		    }
		    catch(Exception e)
		    {
		    }
		}
	    };
	    // Prefills the field with the current alpha channel of bg.
	    alphaItem.field.setText(""+getAlphaValue());
	    setAlpha.add(alphaItem);
	    transMenu.add(setAlpha);
	    add(transMenu);

	    BatMenu scrollMenu = new BatMenu("Scrollback");
	    BatMenu bufferMenu = new BatMenu("Buffer");
	    JLabel scrollLabel = new JLabel("Type size of scrollback buffer (-1 ulimit)");
	    scrollLabel.setForeground(BatMenuBar.menuTextColor);
	    bufferMenu.add(scrollLabel);
	    BatTextMenuItem scrollItem = new BatTextMenuItem(bufferMenu)
	    {
		public void enterKey(JTextField field)
		{
		    ChannelPanel pane = BattleFrame.this.pane;
		    try
		    {
			// Any exception from parsing or from setScrollbackSize is swallowed, so the menu stays
			// open and the buffer size is unchanged.
			int size = Integer.parseInt(field.getText());
			pane.setScrollbackSize(size);
			Popup.this.setVisible(false);
		    }
		    catch(Exception e)
		    {
		    }
		}
	    };
	    scrollItem.field.setText(""+pane.getScrollbackSize());
	    bufferMenu.add(scrollItem);
	    scrollMenu.add(bufferMenu);
	    add(scrollMenu);
	    
	    setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
	    // Clears any selected entry, so no item appears highlighted when the menu opens.
	    setSelected(null);
	    show(c, x, y);
	}
    }
    
    public BattleFrame(ClientFrame frame)
    {
	super("BattleFrame", true, false, false, false, true);

	if(top_left_corner == null)
	    top_left_corner = Main.imageHandler.getImage("GUI/batframe/top_left_corner.png", this);
	if(top_left_corner_plain == null)
	    top_left_corner_plain = Main.imageHandler.getImage("GUI/batframe/top_left_corner_plain.png", this);
	if(top_right_corner == null)
	    top_right_corner = Main.imageHandler.getImage("GUI/batframe/top_right_corner.png", this);
	if(top_filler == null)
	    top_filler = Main.imageHandler.getImage("GUI/batframe/top_filler.png", this);
	if(top_center == null)
	    top_center = Main.imageHandler.getImage("GUI/batframe/top_center_battle.png", this);
	if(bot_right_corner == null)
	    bot_right_corner = Main.imageHandler.getImage("GUI/batframe/bot_right_corner.png", this);
	if(bot_right_corner_plain == null)
	    bot_right_corner_plain = Main.imageHandler.getImage("GUI/batframe/bot_right_corner_plain.png", this);
	if(bot_left_corner == null)
	    bot_left_corner = Main.imageHandler.getImage("GUI/batframe/bot_left_corner.png", this);
	if(bot_filler == null)
	    bot_filler = Main.imageHandler.getImage("GUI/batframe/bot_filler.png", this);
	if(left_filler == null)
	    left_filler = Main.imageHandler.getImage("GUI/batframe/left_filler.png", this);
	if(right_filler == null)
	    right_filler = Main.imageHandler.getImage("GUI/batframe/right_filler.png", this);

	// Closing only hides the frame, so the same instance and its channel contents can be shown
	// again.
	setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
	this.frame = frame;
	desktop = frame.desktop;
	setOpaque(false);
	getRootPane().setOpaque(false);
	setFrameIcon(null);
	
	// A 2-pixel empty border; refreshUI sets the same border again after reinstalling the UI.
	setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	// Starts at alpha 180 of 255, roughly 70% opaque.
	bg = new Color(0x0, 0x0, 0x0, 180);
	JPanel contentPane = new JPanel();
	contentPane.setOpaque(false);
	contentPane.setBackground(Color.BLACK);
	contentPane.setBorder(null);
	setContentPane(contentPane);
	contentPane.setLayout(new BorderLayout());
	// These insets (27 top, 9 left, 20 bottom, 13 right) equal the rectangle paintComponent fills,
	// so text sits over the translucent area and not under the skin; at 600x400 the fill is
	// 578x353 at (9, 27).
	contentPane.setBorder(BorderFactory.createEmptyBorder(27, 9, 20, 13));
	// Constructed only for its side effect on contentPane; no reference is kept.
	new MouseDragMoveListener(this, contentPane);
	pane = new ChannelPanel("map");
	contentPane.add(pane, BorderLayout.CENTER);
	setSize(600, 400);
	// Kept in a field so refreshUI can reinstall this same UI instance.
	UI = new MapFrameUI(this);
	setUI(UI);
	desktop.add(this);
	// Makes the content pane non-opaque so the frame's own bg fill is what appears behind the
	// text.
	setAlpha(true);

	// Set after setSize(600, 400), so the starting size already satisfies both minimums.
	minWidth = 450;
	minHeight = 200;

	contentPane.addMouseListener(new MouseAdapter()
	{
	    public void mouseReleased(MouseEvent e)
	    {
		if(SwingUtilities.isRightMouseButton(e))
		{
		    new Popup(BattleFrame.this, e.getX(), e.getY());
		}
	    }
	});
	pane.textPane.addMouseListener(new MouseAdapter()
	{
	    public void mouseReleased(MouseEvent e)
	    {
		if(SwingUtilities.isRightMouseButton(e))
		{
		    // A second listener, so right-clicks on the text itself open the menu too.
		    new Popup(pane.textPane, e.getX(), e.getY());
		}
	    }
	});
	addComponentListener(new ComponentListener()
	{
	    public void componentResized(ComponentEvent e)
	    {
		// A size below either minimum is raised to it, for example 300x150 becomes 450x200; the
		// setSize call fires this listener again, but by then nothing is below minimum, so it does
		// not loop.
		JInternalFrame frame = BattleFrame.this;
		int height = frame.getHeight();
		int width = frame.getWidth();
		boolean resize = false;
		if(width < minWidth)
		{
		    width = minWidth;
		    resize = true;
		}
		if(height < minHeight)
		{
		    height = minHeight;
		    resize = true;
		}
		if(resize)
		    frame.setSize(width, height);
	    }

	    public void componentMoved(ComponentEvent e)
	    {
		JInternalFrame iframe = BattleFrame.this;
		JDesktopPane desktop = BattleFrame.this.desktop;
		// Does nothing while the main frame is missing or hidden, such as during startup.
		if(Main.frame != null && Main.frame.isVisible())
		{
		    // A frame wider or taller than the desktop is cut to the desktop size minus 20 on that
		    // axis.
		    if(iframe.getWidth() > desktop.getWidth())
			iframe.setSize(desktop.getWidth() - 20,
				iframe.getHeight());
		    if(iframe.getHeight() > desktop.getHeight())
			iframe.setSize(iframe.getWidth(), desktop.getHeight()
				- 20);

		    // Snapping: a left or top edge within DOCK_PIXELS of the desktop edge moves to 1, and
		    // a right or bottom edge within DOCK_PIXELS of the far side moves flush against it.
		    if(Main.frame.isDockToDesktopEdges())
		    {
			if(iframe.getX() > 0 && iframe.getX() < Main.DOCK_PIXELS)
			    iframe.setLocation(1, iframe.getY());
			if(iframe.getX() + iframe.getWidth() > desktop.getWidth()
				- Main.DOCK_PIXELS
				&& iframe.getX() + iframe.getWidth() < desktop.getWidth())
			    iframe.setLocation(desktop.getWidth()
					    - iframe.getWidth(), iframe.getY());
			if(iframe.getY() > 0 && iframe.getY() < Main.DOCK_PIXELS)
			    iframe.setLocation(iframe.getX(), 1);
			if(iframe.getY() + iframe.getHeight() > desktop.getHeight()
				- Main.DOCK_PIXELS
				&& iframe.getY() + iframe.getHeight() < desktop
					.getHeight())
			    iframe.setLocation(iframe.getX(), desktop.getHeight()
					    - iframe.getHeight());
		    }
		}
	    }

	    public void componentShown(ComponentEvent e)
	    {
	    }

	    public void componentHidden(ComponentEvent e)
	    {
	    }
	});
	// Turns off the channel panel's split scrollback for this frame.
	pane.setSplitScrollback(false);
    }
    
    public boolean getAlpha() { return alpha; }
    public int getAlphaValue() { return bg.getAlpha(); }
    public void setAlphaValue(int alpha)
    {
	bg = new Color(0x0, 0x0, 0x0, alpha);
	// 0.003921569 is about 1/255, so 255 gives about 1.0 and 128 gives about 0.502.
	alphaFloat = 0.003921569f * alpha;
    }
    public float getAlphaFloat()
    {
	return alphaFloat;
    }
    public void setAlpha(boolean alpha) 
    {
	this.alpha = alpha;
	// When alpha is off, the opaque content pane paints its own solid black background over the
	// translucent bg fill.
	if(alpha)
	{
	    ((JPanel)getContentPane()).setOpaque(false);
	}
	else
	{
	    ((JPanel)getContentPane()).setOpaque(true);
	}
    }

    public boolean isLocked()
    {
        return locked;
    }

    /**
     * Only stored here; other code reads it through isLocked.
     */
    public void setLocked(boolean lock)
    {
        locked = lock;
    }

    /**
     * Does not call super, so only the inner rectangle behind the content is filled and the skin
     * margin stays transparent until paint draws the images.
     */
    public void paintComponent(Graphics g)
    {
	    g.setColor(bg);
	    g.fillRect(9, 27, getWidth() - 9 - 13, getHeight() - 27 - 20);
    }
    
    public void paint(Graphics g)
    {
	super.paint(g);
	// The top filler is stretched across the gap between the two top corners.
	g.drawImage(top_filler, top_left_corner.getWidth(this), 0, getWidth() - top_left_corner.getWidth(this) - top_right_corner.getWidth(this), top_filler.getHeight(this), null, this);
	// Centers the badge horizontally: a 600-pixel frame and a 200-pixel image give x = 200.
	int x = (getWidth()/2) - (top_center.getWidth(this)/2);
	g.drawImage(top_center, x,  0, top_center.getWidth(this), top_center.getHeight(this), null, this);
	g.drawImage((isPlainUI()?top_left_corner_plain : top_left_corner), 0,  0, null, this);
	g.drawImage(top_right_corner, getWidth() - top_right_corner.getWidth(this),  0, null, this);
	// The side fillers are stretched vertically between the top and bottom corners on each side.
	g.drawImage(right_filler, getWidth() - right_filler.getWidth(this), top_right_corner.getHeight(this), right_filler.getWidth(this), getHeight() - top_right_corner.getHeight(this) - bot_right_corner.getHeight(this), null, this);
	g.drawImage(left_filler, 0, top_left_corner.getHeight(this), left_filler.getWidth(this), getHeight() - top_left_corner.getHeight(this) - bot_left_corner.getHeight(this), null, this);
	g.drawImage(bot_left_corner, 0,  getHeight() - bot_left_corner.getHeight(this), null,this);
	g.drawImage(bot_filler, bot_left_corner.getWidth(this),  getHeight() - bot_filler.getHeight(this), getWidth() - bot_left_corner.getWidth(this) - bot_right_corner.getWidth(this), bot_filler.getHeight(this), null, this);
	g.drawImage((isPlainUI()?bot_right_corner_plain : bot_right_corner), getWidth() - bot_right_corner.getWidth(this), getHeight() - bot_right_corner.getHeight(this), null, this);

    }
    
    public void paintComponents(Graphics g)
    {
	super.paintComponents(g);
    }
    
    /**
     * Left empty so no border is painted; the skin images drawn in paint stand in for it.
     */
    public void paintBorder(Graphics g)
    {
    }

    public String getMinimizedTitle()
    {
	return "Battle";
    }    

    public boolean isMinimizedState()
    {
	return minimizedState;
    }

    public void setMinimizedState(boolean b)
    {
	minimizedState = b;
    }

    public boolean isOnTop()
    {
	// Only the palette layer counts as on top; any other layer reports false.
	return getLayer() == JDesktopPane.PALETTE_LAYER.intValue();
    }

    public void setOnTop(boolean value)
    {
	if(value)
	{
	    setLayer(JDesktopPane.PALETTE_LAYER);
	}
	else
	{
	    // Turning it off always returns the frame to the default layer, whatever layer it held
	    // before.
	    setLayer(JDesktopPane.DEFAULT_LAYER);
	}
    }
    public boolean isPlainUI() { return plainUI; }
    /**
     * Stores the flag only; the corner change appears on the next paint.
     */
    public void setPlainUI(boolean plainUI) { this.plainUI = plainUI; }	

    public void refreshUI()
    {
	// Reinstalls the same MapFrameUI and the 2-pixel empty border, then lets the channel panel
	// refresh its own parts.
	setUI(UI);
	setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	pane.refreshUI();
    }

}
