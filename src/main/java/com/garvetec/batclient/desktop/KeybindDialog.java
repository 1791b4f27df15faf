/*
 * Captures one key press from the user and opens a KeybindInputDialog to enter the command bound
 * to that key. While the dialog is open, global hotkeys are disabled. They are turned back on when
 * it closes, closes down or is iconified, and also after a key is captured. A hidden label holds
 * the focus and forwards key events to keyReleased, which builds the binding. If the frame loses
 * selection, it removes and disposes itself. refreshUI passes UI changes on to whichever input
 * dialogs it has made.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.GlobalHotkeyManager;
import com.garvetec.batclient.util.HotKey;
import com.garvetec.batclient.util.KeyBindAction;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class KeybindDialog extends JInternalFrame implements MouseDragMoveOwner, KeyListener, UIRefresher {

	ClientFrame frame;
	boolean locked=false;
	JPanel contentPane;
	Image IMAGE_BG;
	Image IMAGE_CANCEL;
	BatInternalFrameUI UI;
	/**
	 * A 10 by 10 label with empty text; it takes the focus at the end of the constructor, so its
	 * key listener is the normal path for the pressed key.
	 */
	JLabel label=new JLabel("");
	Dimension FRAME_SIZE=new Dimension(277,169);
	/**
	 * Keeps the last input dialog of each kind so refreshUI can reach it; each stays null until a
	 * key of that kind is released.
	 */
	private KeybindInputDialog specKeyInputDialog;
	private KeybindInputDialog keyStrokeInputDialog;
	
	public KeybindDialog(ClientFrame frame) {
		super("KeybindDialog",false,false,false,false);
		setSize(FRAME_SIZE);
		// Hide-on-close only covers construction; it is replaced with dispose-on-close once the
		// frame listener is attached.
		setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		setOpaque(false);
		getRootPane().setOpaque(false);
		setFrameIcon(null);
		
		UI=new BatInternalFrameUI(this);
		setUI(UI);
		
		contentPane = new JPanel();
		contentPane.setOpaque(false);
		contentPane.setBackground(Color.BLACK);
		contentPane.setBorder(null);
		contentPane.setLayout(null);
		setContentPane(contentPane );
		label.setBounds(0, 0, 10, 10);
		contentPane.add(label);
		label.addKeyListener(this);
	    
		// Makes the frame draggable by its content pane; isLocked and setLocked answer the owner
		// interface it is given.
		new MouseDragMoveListener(this,contentPane);
		IMAGE_BG=Main.imageHandler.getImage("GUI/keybindframe/popup.png",this);
		IMAGE_CANCEL=Main.imageHandler.getImage("GUI/keybindframe/popup_button_cancel.png",this);
		//Button Panel
		JButton button;
		button=new JButton();
		button.addActionListener(new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
				// Dispose on an internal frame fires the closed event, so the listener below
				// re-enables global hotkeys on cancel too.
				KeybindDialog.this.setVisible(false);
				KeybindDialog.this.dispose();
			}
		});
		button.setIcon(new ImageIcon(IMAGE_CANCEL));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
		button.setBounds(70,100,136,33);
		contentPane.add(button	);
		setFocusTraversalKeysEnabled(false);
		getContentPane().setLayout(new BorderLayout());
		
		JPanel contentPane=new JPanel();
		contentPane.setOpaque(false);
		
		addKeyListener(this);
		contentPane.addKeyListener(this);
		setVisible(true);
		// Global hotkeys stay off while this dialog waits for a key.
		GlobalHotkeyManager.getInstance().setEnabled(false);
		addInternalFrameListener(new InternalFrameListener() {

			@Override
			public void internalFrameActivated(InternalFrameEvent e) {}

			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				GlobalHotkeyManager.getInstance().setEnabled(true);
			}

			@Override
			public void internalFrameClosing(InternalFrameEvent e) {
				GlobalHotkeyManager.getInstance().setEnabled(true);
			}

			@Override
			public void internalFrameDeactivated(InternalFrameEvent e) {}

			@Override
			public void internalFrameDeiconified(InternalFrameEvent e) {}

			@Override
			public void internalFrameIconified(InternalFrameEvent e) {
				GlobalHotkeyManager.getInstance().setEnabled(true);
			}

			@Override
			public void internalFrameOpened(InternalFrameEvent e) {}
			
		});
		
		
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		setSize(FRAME_SIZE);
        setLocation(frame.getWidth()/2-getWidth()/2,frame.getHeight()/2-getHeight()/2);
        frame.desktop.add(this);
		setVisible(true);
		try {
			// Selection makes this the active frame; when it is later deselected, the setSelected
			// override closes it.
			setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Puts the focus on the label so its key listener receives the next key.
		label.requestFocusInWindow();
	}
	
	@Override
	public boolean isLocked() {
		return locked;
	}
	
	@Override
	public void setLocked(boolean lock) {
		locked=lock;
	}
	
	@Override
	public void paintBorder(Graphics g) {
		// Draw nothing
	}
	
	@Override
	public void paintComponent(Graphics g) {
		g.drawImage(IMAGE_BG,0,0,FRAME_SIZE.width,FRAME_SIZE.height,null,this);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		System.out.println("keyPresssed");
	}
	/**
	 * Losing selection, for example by a click elsewhere on the desktop, hides the dialog, removes
	 * it from the main frame's desktop and disposes it, so it is not left waiting in the
	 * background.
	 */
	@Override
	public void setSelected(boolean b) throws PropertyVetoException {
		super.setSelected(b);
		if (!b) {
			setVisible(false);
			Main.frame.desktop.remove(this);
			dispose();
		}
	}
	/**
	 * The binding is made on release, so the KeyStroke carries both the key code and the modifier
	 * mask held at that moment.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		System.out.println("keyReleased");
		System.out.println("keycode: " + e.getKeyCode());
		KeyStroke ks = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers());
		System.out.println(ks.toString());
		setVisible(false);

		// The typed character is cut to its low byte; a char of 246 becomes the byte -10, which is
		// the same value that (byte) 246 gives in the test below.
		byte code = (byte) e.getKeyChar();
		System.out.println("code: " + code);

		ActionListener actionListener;
		// these characters are bound by character code instead of by key stroke
		if(code == (byte) 246 || code == (byte) 228 || code == (byte) 229) {
			// The HotKey pairs that byte with the modifiers; the input dialog opens prefilled with
			// any command already bound to it, or else empty.
			HotKey key = new HotKey(code, ks.getModifiers());
			KeyBindAction existingAction=GlobalHotkeyManager.getInstance().getSpecKeyBindAction(key);
			String init="";
			if (existingAction!=null)
				init=existingAction.getCommand();
			actionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					KeybindInputDialog dialog = (KeybindInputDialog) e.getSource();
					String inputValue = e.getActionCommand();
					// A null or empty command deletes the binding instead of storing an empty
					// action; in either case the keybind frame is updated afterwards.
					if (inputValue != null && inputValue.length() > 0) {
						KeyBindAction action = new KeyBindAction(inputValue);
						GlobalHotkeyManager.getInstance().addSpecKeyBindAction(dialog.key, action);
					} else {
						GlobalHotkeyManager.getInstance().removeSpecKeyBinding(dialog.key);
					}
					Main.frame.keybindFrame.update();
				}

			};
			specKeyInputDialog = new KeybindInputDialog(Main.frame, init, ks, key, actionListener);
		}
		else {
			KeyBindAction existingAction=GlobalHotkeyManager.getInstance().getKeyBindAction(ks);
			String init="";
			if (existingAction!=null)
				init=existingAction.getCommand();
			actionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					KeybindInputDialog dialog = (KeybindInputDialog) e.getSource();
					String inputValue = e.getActionCommand();
					if (inputValue != null && inputValue.length() > 0) {
						KeyBindAction action = new KeyBindAction(inputValue);
						GlobalHotkeyManager.getInstance().addKeyBindAction(dialog.keyStroke, action);
					} else {
						GlobalHotkeyManager.getInstance().removeKeyBinding(dialog.keyStroke);
					}
					Main.frame.keybindFrame.update();
				}

			};
			// The key passed here is null; this listener reads only the dialog's keyStroke.
			keyStrokeInputDialog = new KeybindInputDialog(Main.frame, init, ks, null, actionListener);
		}

		// Hotkeys are re-enabled here because the dialog was only hidden above, which does not
		// fire the closed event.
		GlobalHotkeyManager.getInstance().setEnabled(true);
	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void refreshUI() {
		setUI(UI);
		if (specKeyInputDialog != null) {
			specKeyInputDialog.refreshUI();
		}
		if(keyStrokeInputDialog != null) {
			keyStrokeInputDialog.refreshUI();
		}
	}
}
