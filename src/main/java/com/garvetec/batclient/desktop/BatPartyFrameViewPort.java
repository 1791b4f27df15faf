/*
 * Shows a scaled live copy of a BatPartyFrame inside a borderless internal frame that has no
 * title-bar buttons. On each paint it renders the party frame offscreen with printAll, scales that
 * image to this frame's current size and draws it. A right-button release on the content pane
 * opens a popup that toggles render quality, always-on-top layering and the locked flag, hands
 * closing to the party frame, or hides the frame and registers it with the menu bar as minimized.
 * A move listener keeps the frame no larger than the desktop and snaps it to nearby desktop edges.
 */
package com.garvetec.batclient.desktop;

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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class BatPartyFrameViewPort extends JInternalFrame implements MouseDragMoveOwner, TaskbarMinimizable, AlwaysOnTopAble
  {
  /**
   * Multiplier applied to BatPartyFrame.FRAME_SIZE for the initial size; the int casts truncate,
   * so a scale of 0.5 on a width of 301 gives 150 pixels.
   */
  float scale;
  public Dimension frameSize;
  BatInternalFrameUI UI;
  BatPartyFrame partyFrame;
  boolean minimizedState = false;
  boolean locked = false;
  boolean speedOverQuality = false;
  
  public BatPartyFrameViewPort(BatPartyFrame partyFrame, float scale)
    {
    // Title, then resizable, closable, maximizable and iconifiable all false, so the frame can
    // only be moved and closed through the code below.
    super("BatPartyFrameViewPort", false, false, false, false);
    this.partyFrame = partyFrame;
    this.scale = scale;
    this.frameSize = new Dimension((int)(BatPartyFrame.FRAME_SIZE.width * scale), (int)(BatPartyFrame.FRAME_SIZE.height * scale));
    this.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
    this.setOpaque(false);
    this.setFrameIcon(null);
    this.setSize(frameSize);
        
    getRootPane().setOpaque(false);
    
    JPanel contentPane = new JPanel();
    contentPane.setOpaque(false);
    contentPane.setBackground(Color.BLACK);
    contentPane.setBorder(null);
    contentPane.setLayout(null);
    setContentPane(contentPane);

    // Any button release returns focus to the last used command line; only the right button also
    // opens the popup, at the release point.
    contentPane.addMouseListener(new MouseListener() { public void mouseClicked(MouseEvent e) {} public void mouseEntered(MouseEvent e) {} public void mouseExited(MouseEvent e) {} public void mousePressed(MouseEvent e) {}
      public void mouseReleased(MouseEvent e)
        {
  			if (SwingUtilities.isRightMouseButton(e))
          new Popup(BatPartyFrameViewPort.this, e.getX(), e.getY());
        Main.requestFocusOnLastUsedCommandLine();
      	}
    	});
    
    addComponentListener(new ComponentListener()
      {
      public void componentResized(ComponentEvent e)
        {
        }

      // If the frame is wider or taller than the desktop, it is shrunk to the desktop size minus
      // 20 pixels. With docking on and, for example, DOCK_PIXELS at 10, a left edge at x=6 moves
      // to x=1, and a right edge within 10 pixels of the desktop's right side moves flush with it.
      // Edges already at or past the desktop border are left alone.
      public void componentMoved(ComponentEvent e)
        {
        JInternalFrame iframe = BatPartyFrameViewPort.this;
        JDesktopPane desktop = Main.frame.desktop;
        
        if (Main.frame == null || !Main.frame.isVisible())
          return;
        
        if (iframe.getWidth() > desktop.getWidth())
          iframe.setSize(desktop.getWidth()-20, iframe.getHeight());
        
        if (iframe.getHeight() > desktop.getHeight())
          iframe.setSize(iframe.getWidth(), desktop.getHeight()-20);
        
        if (Main.frame.isDockToDesktopEdges())
          {
          if (iframe.getX() > 0 && iframe.getX() < Main.DOCK_PIXELS)
            iframe.setLocation(1, iframe.getY());
          if (iframe.getX()+iframe.getWidth() > desktop.getWidth()-Main.DOCK_PIXELS && iframe.getX()+iframe.getWidth() < desktop.getWidth())
            iframe.setLocation(desktop.getWidth()-iframe.getWidth(), iframe.getY());
          if (iframe.getY() > 0 && iframe.getY() < Main.DOCK_PIXELS)
            iframe.setLocation(iframe.getX(), 1);
          if (iframe.getY()+iframe.getHeight() > desktop.getHeight()-Main.DOCK_PIXELS && iframe.getY()+iframe.getHeight() < desktop.getHeight())
            iframe.setLocation(iframe.getX(), desktop.getHeight()-iframe.getHeight());
          }
        }

      public void componentShown(ComponentEvent e)
        {
        }

      public void componentHidden(ComponentEvent e)
        {
        }
      });

    new MouseDragMoveListener(this, contentPane);
    UI = new BatInternalFrameUI(this);
    this.setUI(UI);
   	this.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    }
  
  public boolean isSpeedOverQuality()
    {
    return speedOverQuality;
    }
  
  public void setSpeedOverQuality(boolean speedOverQuality)
    {
    this.speedOverQuality = speedOverQuality;
    }
  
  public String getMinimizedTitle()
    {
    return "PartyView";
    }

  public void setMinimizedState(boolean minimized)
    {
    this.minimizedState = minimized;
    }

  public boolean isMinimizedState()
    {
    return minimizedState;
    }
  
  public boolean isLocked()
    {
    return locked;
    }
  
  public void setLocked(boolean lock)
    {
    this.locked = lock;
    }

  public float getScale()
    {
    return scale;
    }
  
  public boolean isOnTop()
    {
    // Only PALETTE_LAYER counts as on top; any other layer reports false.
    return getLayer() == JLayeredPane.PALETTE_LAYER.intValue();
    }

  public void setOnTop(boolean value)
    {
    // Turning the option off always returns the frame to DEFAULT_LAYER, whatever layer it was on
    // before.
    if (value)
      setLayer(JLayeredPane.PALETTE_LAYER);
    else
      setLayer(JLayeredPane.DEFAULT_LAYER);
    }
  
  /**
   * Fully replaces the normal painting. The party frame must have a positive width and height,
   * because BufferedImage rejects zero sizes. A new image is allocated on every paint.
   */
  public void paint(Graphics g)
    {
    int w = partyFrame.getWidth();
    int h = partyFrame.getHeight();
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics imageG = image.getGraphics();
    partyFrame.printAll(imageG);
    // The image is stretched to this frame's own size, so a 400x300 party frame in a 200x150
    // viewport is drawn at half size; the flag trades smoothing for speed.
    Image scaled = image.getScaledInstance(getWidth(), getHeight(), isSpeedOverQuality() ? Image.SCALE_FAST : Image.SCALE_SMOOTH);
    g.drawImage(scaled, 0, 0, getWidth(), getHeight(), null, this);
    }
  
  /**
   * A new menu is built and shown on each right click, so every check mark reflects the current
   * state when the menu opens.
   */
  private class Popup extends JPopupMenu
    {
    public Popup(final JComponent c, final int x, final int y)
      {
      setUI(new BatPopupMenuUI());
      
      BatRadioMenuItem renderItem = new BatRadioMenuItem("Render speed over quality");
      renderItem.setSelected(isSpeedOverQuality());
      renderItem.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          setSpeedOverQuality(!isSpeedOverQuality());
          }
        });
      add(renderItem);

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
  		
      BatMenuItem closeItem = new BatMenuItem("Close");
      closeItem.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          partyFrame.removeViewPort(BatPartyFrameViewPort.this);
          }
        });
      add(closeItem);
  		
      BatMenuItem minItem = new BatMenuItem("Minimize");
      minItem.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          // Hides the frame, then marks it minimized, then hands it to the menu bar so it can be
          // restored from there.
          BatPartyFrameViewPort.this.setVisible(false);
          BatPartyFrameViewPort.this.setMinimizedState(true);
          Main.frame.menuBar.setMinimizedFrame(BatPartyFrameViewPort.this);
          }
        });
      add(minItem);
      
      setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
      // Clears any preselected item so the menu opens with nothing highlighted.
      setSelected(null);
      show(c, x, y);
      }
    }

  }
