/*
 * Shows up to nine party members who are out of formation in a fixed-size, translucent internal
 * frame that adds itself to the desktop when constructed. receiveUpdate looks up a member's slot
 * by name, ignoring case, or places a new slot in the first free container, then pushes every stat
 * into it. It also shows the hidden frame when the main party frame is visible, auto popup is on
 * and the frame is not minimized. Hiding the frame empties all slots, and receivePlayerLeft
 * empties only the matching ones. Mouse presses in the 27-pixel header hit-test the close and
 * minimize areas of the background image, or open a popup for settings, party creation and
 * transparency.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class BatPartyOOFFrame extends JInternalFrame implements MouseDragMoveOwner, TaskbarMinimizable, AlwaysOnTopAble, UIRefresher
  {
  /**
   * Fixed frame size; the background image is also stretched to exactly these dimensions.
   */
  private final static Dimension FRAME_SIZE = new Dimension(179, 336);
  
  Color bg;
  ClientFrame frame;
  JDesktopPane desktop;
  /**
   * Shared by all instances and loaded only by the first constructor call that finds it null.
   */
  private static Image IMAGE_BG;
  BatInternalFrameUI UI;
  JPanel contentPane;
  JLabel label;
  /**
   * Set only by setAlphaValue as alpha/255, so it stays 0 until that method runs, even though the
   * constructor starts bg at 180.
   */
  public float alphaFloat;
  boolean alpha = true;
  boolean locked = false;
  private SlotContainer[] containers;
  boolean minimizedState = false;
  /**
   * Cleared by the header close button and toggled from the popup; while false, updates never
   * reopen the hidden frame.
   */
  public boolean autoPopup = true;
  
  public BatPartyOOFFrame(ClientFrame frame)
    {
    super("PartyOutOfFormationFrame", false, false, false, false);
    this.frame = frame;
    desktop = frame.desktop;
    alpha = true;
    setSize(FRAME_SIZE);
    setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
    setOpaque(false);
    setFrameIcon(null);
    getRootPane().setOpaque(false);
    
    if (IMAGE_BG == null)
      IMAGE_BG = Main.imageHandler.getImage("GUI/partyframe/outframe/bg.png", BatPartyOOFFrame.this);

    JPanel container = new JPanel();
    container.setLayout(null);

    contentPane = new JPanel();
    contentPane.setOpaque(false);
    contentPane.setBackground(Color.BLACK);
    contentPane.setBorder(null);
    contentPane.setLayout(null);
    // The slot area starts 30 pixels down, below the header drawn by the background image.
    contentPane.setBounds(0, 30, 179, 273);

    label = new JLabel();
    label.setOpaque(false);
    label.setBounds(10, 5, 120, 14);
    label.setForeground(new Color(148, 169, 182));
    label.setHorizontalTextPosition(JLabel.CENTER);
    label.setHorizontalAlignment(JLabel.CENTER);
    label.setText("Out of Formation");
    container.add(label);

    container.add(contentPane);
    setContentPane(container);

    // Nine containers are stacked at a pitch of the slot height plus 4 pixels; with a slot height
    // of 26, container 2 sits at y=60.
    containers = new SlotContainer[9];
    for (int i = 0 ; i < 9 ; i++)
      {
      containers[i] = new BatPartyOOFFrame.SlotContainer();
      containers[i].setBounds(2, i*(BatPartyOOFSlot.SLOT_SIZE.height + 4), BatPartyOOFSlot.SLOT_SIZE.width, BatPartyOOFSlot.SLOT_SIZE.height);
      contentPane.add(containers[i]);
      }
    
    UI = new BatInternalFrameUI(this);
    this.setUI(UI);

		this.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		
    new MouseDragMoveListener(this, container);
    
    // Right press above y=27 opens the popup. Left presses with y between 5 and 21 hit the close
    // area for x from 157 to 175 and the minimize area for x from 137 to 155. The bounds are
    // strict, so x=156 triggers neither.
    container.addMouseListener(new MouseAdapter()
      {
      public void mousePressed(MouseEvent e)
        {
        if (e.getY() < 27 && SwingUtilities.isRightMouseButton(e))
	        new BatPartyOOFFrame.Popup(BatPartyOOFFrame.this, e.getX(), e.getY());
      	else if (SwingUtilities.isLeftMouseButton(e) && e.getY() > 4 && e.getY() < 22 && e.getX() > 156 && e.getX() < 176)
          {
          setVisible(false);
          Main.requestFocusOnLastUsedCommandLine();
          // Stops receiveUpdate from reopening the frame until auto popup is re-enabled from the
          // menu.
          autoPopup = false;
          }
      	else if (SwingUtilities.isLeftMouseButton(e) && e.getY() > 4 && e.getY() < 22 && e.getX() > 136 && e.getX() < 156)
          {
          setVisible(false);
          setMinimizedState(true);
          Main.frame.menuBar.setMinimizedFrame(BatPartyOOFFrame.this);
          Main.requestFocusOnLastUsedCommandLine();
          }
        }

      public void mouseReleased(MouseEvent e)
        {
        Main.requestFocusOnLastUsedCommandLine();
        }
      });

    // Black at alpha 180 of 255 is used as the translucent fill below the header.
    bg = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue(), 180);

    addComponentListener(new ComponentListener()
      {
      public void componentResized(ComponentEvent e)
        {
        }

      // Keeps the whole frame inside the desktop held since construction. For example, with a
      // desktop width of 800 and a frame width of 179, x=700 becomes 621, and a negative x becomes
      // 1.
      public void componentMoved(ComponentEvent e)
        {
        JInternalFrame iframe = BatPartyOOFFrame.this;
        JDesktopPane desktop = BatPartyOOFFrame.this.desktop;
        
        if (Main.frame == null || !Main.frame.isVisible())
          return;
        
        if (iframe.getX() < 0)
          iframe.setLocation(1, iframe.getY());
        if (iframe.getX() + iframe.getWidth() > desktop.getWidth())
          iframe.setLocation(desktop.getWidth()-iframe.getWidth(), iframe.getY());
        if (iframe.getY() < 0)
          iframe.setLocation(iframe.getX(), 1);
        if (iframe.getY() + iframe.getHeight() > desktop.getHeight())
          iframe.setLocation(iframe.getX(), desktop.getHeight()-iframe.getHeight());
        }

      public void componentShown(ComponentEvent e)
        {
        }

      public void componentHidden(ComponentEvent e)
        {
        }
      });
  
    // The frame places itself on the desktop, so callers must not add it again; setAlpha(true)
    // then makes the outer panel non-opaque.
    desktop.add(this);
    setAlpha(true);  
    }
  
  /**
   * Every hide, including those from the close button, the popup and minimizing, empties all
   * slots, so a reopened frame stays blank until new updates arrive.
   */
  public void setVisible(boolean visible)
    {
		super.setVisible(visible);
  	// clear tolerates a null containers array, which holds until the constructor creates it.
  	if (!visible)
      clear();
    }
  
  /**
   * Linear, case-insensitive search that returns the first match or null; it relies on each filled
   * slot having a non-null name.
   */
  private BatPartyOOFSlot getSlot(String name)
    {
    for (int i = 0 ; i < containers.length ; i++)
      if (containers[i].slot != null && containers[i].slot.name.equalsIgnoreCase(name))
        return containers[i].slot;
    return null;
    }
  
  /**
   * Free containers are taken from the top down, so new members fill the lowest free index.
   */
  private SlotContainer findEmptySlot()
    {
    for (int i = 0 ; i < containers.length ; i++)
      if (containers[i].slot == null)
        return containers[i];
    return null;
    }
  
  public void receiveUpdate(String name, String html, String exp, String race, int gender,
      int hp, int maxHp, int ep, int maxEp,
      int sp, int maxSp,
      boolean uncon, boolean dead, boolean linkdead, boolean you)
    {
    // A minimized frame stays hidden here; when the frame is auto-shown, it is also dropped from
    // the menu bar's minimized list.
    if (!isVisible() && Main.frame.partyFrame.isVisible() && autoPopup && !isMinimizedState())
      {
      setVisible(true);
      Main.requestFocusOnLastUsedCommandLine();
  		Main.frame.menuBar.removeMinimizedFrame(this);
      }
    
    BatPartyOOFSlot slot = getSlot(name);
    
    // When all nine containers are occupied, the update is dropped after the error is written to
    // standard output and to the generic text output.
    if (slot == null)
      {
      SlotContainer container = findEmptySlot();
      if (container == null)
        {
        System.out.println("ERROR, no empty out of formation slot available.");
        Main.frame.printText("generic", "ERROR, no empty out of formation slot available.");
        return;
        }
      
      slot = new BatPartyOOFSlot(this);
      container.setSlot(slot);
      container.repaint();
      container.repaint();
      }
    
    // Every field is pushed on each update, for existing slots as well as new ones.
    slot.updateUnconscious(uncon);
    slot.updateDead(dead);
    slot.updateHp(hp, maxHp);
    slot.updateEp(ep, maxEp);
    slot.updateSp(sp, maxSp);
    slot.updateYou(you);
    slot.updateName(name, html);
    slot.updateExp(exp);
    slot.updateFace(name, race, gender);
    slot.updateLinkdead(linkdead);
    
    repaint();
    }
  
  /**
   * Clears every container whose slot name matches, ignoring case. The other slots are not moved
   * up, so the freed container is reused by the next new member.
   */
  public void receivePlayerLeft(String name)
    {
    for (int i = 0 ; i < containers.length ; i++)
      {
      if (containers[i].slot != null && containers[i].slot.name.equalsIgnoreCase(name))
        containers[i].clear();
      }
    }
  
  public void clear()
    {
    if (containers != null)
      for (int i = 0 ; i < containers.length ; i++)
        containers[i].clear();
    }

  public boolean getAlpha()
    {
    return alpha;
    } 
  
  public int getAlphaValue()
    {
    return bg.getAlpha();
    }
  
  /**
   * There is no range check here; a value outside 0-255 makes the Color constructor throw before
   * bg or alphaFloat change. For example, 128 gives alphaFloat of about 0.502.
   */
  public void setAlphaValue(int alpha)
    {
    bg = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue(), alpha);
    alphaFloat = (float)alpha*(1f/255f);
    repaint();
    }

  public float getAlphaFloat()
    {
    return alphaFloat;
    }
  
  /**
   * The content pane is the outer container panel, not the contentPane field, so this toggles the
   * opacity of the whole area under the header and the slots.
   */
  public void setAlpha(boolean alpha)
    {
    this.alpha = alpha;
    if (alpha)
      ((JPanel)getContentPane()).setOpaque(false);
    else
      ((JPanel)getContentPane()).setOpaque(true);
    validate();
    repaint();
    }
  
  public boolean isLocked()
    {
    return locked;
    }
  
  public void setLocked(boolean lock)
    {
    this.locked = lock;
    }
  
  public void paintComponents(Graphics g)
    {
    super.paintComponents(g);
    }
  
  /**
   * Left empty so no border is drawn around the frame.
   */
  public void paintBorder(Graphics g)
    {
    }
  
  /**
   * Fills from y=27 down with the translucent bg, then draws the background image stretched to
   * FRAME_SIZE over it. The header above y=27 gets no fill.
   */
  public void paintComponent(Graphics g)
    {
    g.setColor(bg);
    g.fillRect(0, 27, getWidth(), getHeight());
    g.drawImage(IMAGE_BG, 0, 0, FRAME_SIZE.width, FRAME_SIZE.height, null, BatPartyOOFFrame.this);
    }
  
  private class Popup extends JPopupMenu
    {
    public Popup(final JComponent c, final int x, final int y)
      {
      setUI(new BatPopupMenuUI());
      
      BatMenuItem closeItem = new BatMenuItem("Close");
      closeItem.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
  			  BatPartyOOFFrame.this.setVisible(false);
          }
        });
      add(closeItem);
      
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

      BatRadioMenuItem autoItem = new BatRadioMenuItem("Auto popup");
      autoItem.setSelected(autoPopup);
      autoItem.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          autoPopup = !autoPopup;
          }
        });
      add(autoItem);
            
      BatMenu createMenu = new BatMenu("Create");
      
      // Enter sends "party create" followed by the typed text over Main.net. Any exception is
      // swallowed, and then the menu stays open.
      BatTextMenuItem createItem = new BatTextMenuItem(createMenu)
        {
        public void enterKey(JTextField field)
          {
  				try
  					{
            String name = field.getText();
            Main.net.send("party create "+name);
            Popup.this.setVisible(false);
  					}
  				catch(Exception e)
  					{
  					}
          }
        };

      createMenu.add(createItem);
      add(createMenu);
      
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
      
      // Input that is not a number, or that is outside 0-255, throws and is silently ignored,
      // leaving the value unchanged and the menu open.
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

      // Prefilled with the current alpha of bg so the user edits the existing value.
      alphaItem.field.setText(""+getAlphaValue());
      setAlpha.add(alphaItem);
      transMenu.add(setAlpha);
      add(transMenu);
      
      setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
      setSelected(null);
      show(c, x, y);
      }
    }

  /**
   * Holds at most one slot; setSlot clears any previous slot before adding the new one at the
   * container's origin.
   */
  private class SlotContainer extends JPanel
    {
    BatPartyOOFSlot slot;
    
    public SlotContainer()
      {
      setOpaque(false);
      setLayout(null);
      slot = null;
      }
    
    public void setSlot(BatPartyOOFSlot slot)
      {
      clear();
      this.slot = slot;
      add(slot);
      slot.setBounds(0, 0, BatPartyOOFSlot.SLOT_SIZE.width, BatPartyOOFSlot.SLOT_SIZE.height);
      validate();
      repaint();
      }
    
    /**
     * Safe to call on an empty container; it only removes and relayouts when a slot is present,
     * and always leaves slot null.
     */
    public void clear()
      {
      if (slot != null)
        {
        remove(slot);
        validate();
        repaint();
        }
      slot = null;
      }
    }

  public String getMinimizedTitle()
    {
    return "OOF";
    }

  public boolean isMinimizedState()
    {
    return minimizedState;
    }

  public void setMinimizedState(boolean minimized)
    {
    this.minimizedState = minimized;
    }

  public boolean isOnTop()
    {
    return getLayer() == JLayeredPane.PALETTE_LAYER.intValue();
    }
  
  public void setOnTop(boolean value)
    {
    if (value)
      setLayer(JLayeredPane.PALETTE_LAYER);
    else
      setLayer(JLayeredPane.DEFAULT_LAYER);
    }

  /**
   * Refreshes only occupied slots, then reinstalls this frame's UI delegate and its empty 2-pixel
   * border.
   */
  public void refreshUI()
    {
    for (SlotContainer container: containers)
      {
      BatPartyOOFSlot slot = container.slot;
      if (slot != null)
        {
        slot.refreshUI();
        }
      }
    
    this.setUI(UI);
		this.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    }

  }
