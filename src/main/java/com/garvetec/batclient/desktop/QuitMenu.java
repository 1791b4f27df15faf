/*
 * Builds and immediately shows a popup menu with these entries: the quit dialog; the shared
 * network, settings and help submenus; a full screen toggle; a ping toggle that mirrors the menu
 * bar's net label; and one entry per minimized frame. Each construction shows the menu either at
 * the mouse cursor or centred in the client, and records itself in currentInstance. Enter clicks
 * the item held in the static selectedMenuItem, which is cleared whenever the menu is shown or
 * hidden.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * 
 * QuitMenu
 * Popup menu with the quit entry, the network, settings and help menus and the minimized frames
 * 
 *
 */
public class QuitMenu extends JPopupMenu {
    public static JMenuItem selectedMenuItem = null;
    public static QuitMenu currentInstance = null;
    
    public BatMenuItem netItem;
    
    public QuitMenu() {
        super();
        
        // Enter clicks the item held in selectedMenuItem, if any, then hides the menu and clears
        // the selection; consuming the event keeps it from being handled further.
        this.addKeyListener(new KeyAdapter() {
            public void keyPressed( KeyEvent e ) {
            	if (e.getKeyCode() == KeyEvent.VK_ENTER) {
	            	if (selectedMenuItem != null) {
	            		selectedMenuItem.doClick();
	            	}
	                QuitMenu.this.setVisible(false);
	            	selectedMenuItem = null;
	            	e.consume();
            	}
            }
        } );
        
        this.setUI(new BatPopupMenuUI());
        
        final BatMenuItem item = new BatMenuItem("Quit");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Deferred with invokeLater so the menu's own click handling finishes first; the
            	// 100 ms sleep then runs on the event thread before the dialog is built and
            	// selected.
            	SwingUtilities.invokeLater(new Runnable() {
            		public void run() {
            			try { Thread.sleep(100); }
            			catch (InterruptedException ie) { ie.printStackTrace(); }
            			Main.quitDialog = new QuitDialog(Main.frame);
            			Main.quitDialog.fixFocus();
            		}
            	});
            }
        } );
        this.add(item);
        
        BatMenu menu = new BatMenu("Network");
        // The submenus are filled by the same BatMenuBar helpers the menu bar uses.
        BatMenuBar.addNetworkMenu(menu);
        this.add(menu);

        menu = new BatMenu("Settings");
        BatMenuBar.addSettingsMenu(menu);
         this.add(menu);
        
        menu = new BatMenu("Help");
        BatMenuBar.addHelpMenu(menu);
        this.add(menu);
        
        // The label names the mode the toggle switches to, read when the menu is built: in full
        // screen it offers Windowed Mode.
        String title = "Full Screen";
        if (Main.frame.isFullscreen()) {
        	title = "Windowed Mode";
        }
        BatMenuItem fullscreenItem = new BatMenuItem(title);
        fullscreenItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	Main.frame.setFullscreen(!Main.frame.isFullscreen());
            	Main.requestFocusOnLastUsedCommandLine();
            }
        });
        add(fullscreenItem);
        
        String netTitle = Main.frame.menuBar.netLabel.getText();
        // Copies the menu bar's net label text and colour; the action starts or stops ping
        // depending on the connection, and updates that label and Main.ping rather than this item.
        netItem = new BatMenuItem(netTitle);
        netItem.setForeground(Main.frame.menuBar.netLabel.getForeground());
        netItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if (!Main.net.isConnected()) {
            		Main.frame.printText("general", "Not connected to game server. Cannot start ping.\n");
            	}
            	else if (Main.net.isPing()) {
            		Main.net.stopPing();
            		Main.frame.menuBar.netLabel.setText("Disabled");
            		Main.frame.menuBar.netLabel.setForeground(Color.LIGHT_GRAY);
            		Main.ping = false;
            	}
            	else {
            		Main.net.startPing();
            		Main.frame.menuBar.netLabel.setText("Started...");
            		Main.frame.menuBar.netLabel.setForeground(Color.LIGHT_GRAY);
            		Main.ping = true;
            	}
            }
        });
        add(netItem);
        
        this.add(new Separator());
        
        ArrayList<TaskbarMinimizable> frames = Main.frame.menuBar.getMinimizedFrames();
        for (TaskbarMinimizable frame : frames) {
            MinFrameItem minFrameItem = new MinFrameItem(frame);
            this.add(minFrameItem);
        }
        
        // Summed preferred heights of all entries, used only to centre the menu vertically when it
        // is not shown at the cursor.
        int h = 0;
        MenuElement[] menus = getSubElements();
        for (int i = 0; i < menus.length; i++) {
        	h += menus[i].getComponent().getPreferredSize().height;
        }
        
        setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
        
        if (Main.frame.showMenuAtCursor) {
        	int x = MouseInfo.getPointerInfo().getLocation().x;
        	int y = MouseInfo.getPointerInfo().getLocation().y;
        	// Converts the cursor position from screen coordinates by subtracting the desktop's
        	// screen position.
        	x -= Main.frame.desktop.getLocationOnScreen().x;
        	y -= Main.frame.desktop.getLocationOnScreen().y;
            // Example: a cursor at (400, 300) with the desktop at (10, 30) on screen gives (390,
            // 270).
            show( Main.frame.desktop, x, y);
        }
        else {
        	// Centred in the content pane: with a height of 600 and h of 200 the top is at 300 -
        	// 100 = 200.
        	show( Main.frame.getContentPane(), Main.frame.getContentPane().getWidth()/2 - this.getPreferredSize().width/2, Main.frame.getContentPane().getHeight()/2 - h/2);
        }
        this.requestFocusInWindow();
        
        currentInstance = this;
    }
    
	/**
	 * Menu entry for one minimized frame: clicking clears its minimized state, shows it and
	 * removes it from the menu bar's minimized list.
	 */
	private class MinFrameItem extends BatMenuItem {
    	TaskbarMinimizable frame;
    	public MinFrameItem(TaskbarMinimizable frame) {
    		super(frame.getMinimizedTitle());
    		this.frame = frame;
    		this.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				MinFrameItem.this.frame.setMinimizedState(false);
    				MinFrameItem.this.frame.setVisible(true);
    				Main.frame.menuBar.removeMinimizedFrame(MinFrameItem.this.frame);
    			}
    		});
    	}
	}
	
	/**
	 * A 50 by 1 pixel panel that draws one dark grey line across its width as a divider.
	 */
	private class Separator extends JPanel {
		public Separator() {
			Dimension d = new Dimension(50, 1);
			setSize(d);
			setPreferredSize(d);
		}
		public void paintComponent(Graphics g) {
			g.setColor(Color.DARK_GRAY);
			g.drawLine(0, 0, getWidth(), 0);
		}
	}
	
	/**
	 * Clearing on every show or hide keeps Enter from clicking an item selected during an earlier
	 * opening.
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		selectedMenuItem = null;
	}
}
