/*
 * Builds and shows a borderless, draggable internal frame over the client desktop that asks
 * whether to quit. Its image-drawn Quit button calls Main.exit, and its Don't Quit button hides
 * the dialog. The message is picked at random from lines fetched once from a web page into the
 * static htmlArray, with defaultText used if that fetch fails. The constructor adds the dialog to
 * the desktop, shows it centred on the popup layer and focuses Quit. Once the dialog has been
 * selected, losing selection removes and disposes it.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.FileHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * 
 * QuitDialog
 * Shows the quit dialog together with a random text.
 * 
 *
 */
public class QuitDialog extends JInternalFrame implements MouseDragMoveOwner, UIRefresher {
	ClientFrame frame;
	JDesktopPane desktop;
	/**
	 * Reported and changed through isLocked and setLocked; this class only stores it.
	 */
	boolean locked = false;
	JPanel contentPane;
	Image IMAGE_BG, IMAGE_QUIT, IMAGE_NOQUIT, IMAGE_QUIT_CLICK, IMAGE_NOQUIT_CLICK;
	BatInternalFrameUI UI;
	JButton quitButton, noquitButton;
	JLabel textLabel;
	String defaultText = "<html>You might want to reconsider! Our latest research shows that there is no<br>real life outside this client so you might aswell just keep on playing...</html>";
	
	private static final int TEXT_FONT_SIZE = 11;
    private static final Dimension FRAME_SIZE = new Dimension(607,177);
    
    /**
     * Shared by every dialog instance: filled once per run by fetchHtmlText and left null if the
     * fetch fails, so the next dialog tries the fetch again.
     */
    public static String[] htmlArray = null;
	
	public QuitDialog(ClientFrame frame) {
	    super ( "QuitDialog", false, false, false, false );
	    
	    this.frame = frame;
	    this.desktop = frame.desktop;
	    
	    this.setSize(FRAME_SIZE);
	    // Replaced by DISPOSE_ON_CLOSE near the end of the constructor, and the later setting is
	    // the one that stays in effect.
	    this.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
	    this.setOpaque(false);
	    this.setFrameIcon(null);
	    this.getRootPane().setOpaque(false);
	    
	    UI = new BatInternalFrameUI(this);
	    this.setUI(UI);
	    
	    contentPane = new JPanel();
	    contentPane.setOpaque(false);
	    contentPane.setBackground(Color.BLACK);
	    contentPane.setBorder(null);
	    contentPane.setLayout(null);
	    
	    this.setContentPane(contentPane);
	    
		new com.garvetec.batclient.util.MouseDragMoveListener(this, contentPane);
	    
	    IMAGE_BG = Main.imageHandler.getImage("GUI/quitmenu/qmenu_window.png", this);
	    IMAGE_QUIT = Main.imageHandler.getImage("GUI/quitmenu/qmenu_button_quit.png", this);
	    IMAGE_NOQUIT = Main.imageHandler.getImage("GUI/quitmenu/qmenu_button_dontquit.png", this);
	    IMAGE_QUIT_CLICK = Main.imageHandler.getImage("GUI/quitmenu/qmenu_button_quit_click.png", this);
	    IMAGE_NOQUIT_CLICK = Main.imageHandler.getImage("GUI/quitmenu/qmenu_button_dontquit_click.png", this);
	    
	    quitButton = new JButton();
	    quitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Main.exit();
			}
	    });
	    quitButton.setIcon(new ImageIcon(IMAGE_QUIT));
	    quitButton.setBorderPainted(false);
	    quitButton.setContentAreaFilled(false);
	    quitButton.setFocusPainted(false);
	    quitButton.setBounds(170,115, 137, 33);
	    contentPane.add(quitButton);
	    quitButton.setPressedIcon(new ImageIcon(IMAGE_QUIT_CLICK));
	    // Enter on the focused button: pressing swaps in the pressed image and releasing exits, so
	    // the click image is showing when the client quits.
	    quitButton.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					quitButton.setIcon(quitButton.getPressedIcon());
					Main.exit();
				}
			}
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					quitButton.setIcon(quitButton.getPressedIcon());
				}
			}
	    });
	    
	    noquitButton = new JButton();
	    noquitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				QuitDialog.this.setVisible(false);
			}
	    });
	    noquitButton.setIcon(new ImageIcon(IMAGE_NOQUIT));
	    noquitButton.setPressedIcon(new ImageIcon(IMAGE_NOQUIT_CLICK));
	    noquitButton.setBorderPainted(false);
	    noquitButton.setContentAreaFilled(false);
	    noquitButton.setFocusPainted(false);
	    noquitButton.setBounds(315, 115, 137, 33);
	    contentPane.add(noquitButton);
	    
	    if (htmlArray == null) {
	    	fetchHtmlText();
	    }
	    String text = fetchRandomText();
	    textLabel = new JLabel(text);
	    textLabel.setForeground(Color.decode("#768e9e"));
	    textLabel.setFont(new Font("Tahoma", Font.PLAIN, TEXT_FONT_SIZE));
	    textLabel.setBounds(173, 50, 380, 40);
	    textLabel.setHorizontalTextPosition(JLabel.CENTER);
	    textLabel.setHorizontalAlignment(JLabel.CENTER);
	    textLabel.setVerticalTextPosition(JLabel.CENTER);
	    textLabel.setVerticalAlignment(JLabel.CENTER);
	    contentPane.add(textLabel);
	    
	    this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
	    this.setSize(FRAME_SIZE);
	    // Centres the dialog in the client frame; for a 1000-pixel-wide frame the x is 500 - 303 =
	    // 197.
	    this.setLocation(frame.getWidth()/2 - this.getWidth()/2, frame.getHeight()/2 - this.getHeight()/2);
	    
	    desktop.add(this);
	    
	    this.setVisible(true);
	    
	    quitButton.requestFocusInWindow();
	    
	    // Puts the dialog above internal frames on the default layers.
	    this.setLayer(JLayeredPane.POPUP_LAYER);
	}
	
	private void fetchHtmlText() {
		try {
			URL url = new URL("https://www.mudgame.example/client/quit.html");
			String content = FileHandler.fetchURLContent(url);
			// Each line of the page becomes one candidate message; the closing html tag is
			// appended to each entry in place, after the array is already stored in htmlArray.
			String[] split = content.split("\n");
			htmlArray = split;
			for (int i = 0; i < split.length; i++) {
				split[i] += "</html>";
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String fetchRandomText() {
		if (htmlArray == null) {
			return defaultText;
		}
		// Math.random is below 1, so the index runs from 0 to length - 1; with 3 lines and a draw
		// of 0.7 it is (int)2.1 = 2.
		int random = (int)(Math.random()*htmlArray.length);
		return htmlArray[random];
	}
	
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean lock) {
		locked = lock;
	}
	
	public void paintBorder(Graphics g) {

	}
	
	public void paintComponent(Graphics g) {
		// Draws the background image stretched to the fixed frame size in place of the usual frame
		// painting.
		g.drawImage(IMAGE_BG, 0, 0, FRAME_SIZE.width, FRAME_SIZE.height, null, this);
	}
	
	/**
	 * Selects the dialog so that a later loss of selection in setSelected closes it, then moves
	 * focus to Quit so Enter can exit.
	 */
	public void fixFocus() {
		try  {
			setSelected(true);
		}
		catch (Exception e) { e.printStackTrace(); }
		quitButton.requestFocusInWindow();
		quitButton.requestFocus();
	}
	
	public void setSelected(boolean b) throws PropertyVetoException {
		super.setSelected(b);
		// Deselection, for example when another internal frame is selected, hides the dialog,
		// detaches it from the desktop and disposes it, so each quit request builds a fresh
		// dialog.
		if (!b) {
			this.setVisible(false);
			desktop.remove(QuitDialog.this);
			this.dispose();
		}
	}

	@Override
	public void refreshUI() {
		// Reapplies the stored custom frame UI so its look is restored when the interface is
		// refreshed.
		this.setUI(UI);
	}
}
