/*
 * Shows a small borderless popup on the desktop's popup layer that asks for the command bound to
 * one key, with the current command filled in. Enter in the field or OK sends an ActionEvent to
 * the given listener, then closes; Cancel only closes. While the field has focus, global hotkeys
 * are off, and closing turns them back on and returns focus to the last used command line. The
 * constructor adds, shows and focuses the dialog itself, so callers only construct it.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.GlobalHotkeyManager;
import com.garvetec.batclient.util.HotKey;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;

/**
 * Asks for the command bound to one key. OK or Enter fires the listener with this dialog as the
 * source and the typed text as the command (empty text removes the binding); Cancel fires nothing.
 */
public class KeybindInputDialog extends JInternalFrame implements MouseDragMoveOwner, UIRefresher {

	/**
	 * The label shows key when it is not null and keyStroke otherwise, so keyStroke must be
	 * non-null whenever key is null.
	 */
	HotKey key;
	KeyStroke keyStroke;
	ActionListener listener;
	JDesktopPane desktop;
	/**
	 * Only read and written through isLocked and setLocked; nothing else in this class uses it.
	 */
	boolean locked = false;
	JPanel contentPane;
	Image IMAGE_BG;
	BatInternalFrameUI UI;
	JTextField field;
	/**
	 * Used both for the frame size and to scale the background image in paintComponent, so
	 * changing it resizes both.
	 */
	Dimension FRAME_SIZE = new Dimension(277, 169);

	public KeybindInputDialog(ClientFrame frame, String initialCommand, KeyStroke keyStroke, HotKey key, ActionListener listener) {
		super("KeybindInputDialog", false, false, false, false);
		this.keyStroke = keyStroke;
		this.key = key;
		this.listener = listener;
		this.desktop = frame.desktop;
		setSize(FRAME_SIZE);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		setOpaque(false);
		getRootPane().setOpaque(false);
		setFrameIcon(null);

		// Kept in a field so refreshUI can put this same instance back.
		UI = new BatInternalFrameUI(this);
		setUI(UI);

		contentPane = new JPanel();
		contentPane.setOpaque(false);
		contentPane.setBorder(null);
		contentPane.setLayout(null);
		setContentPane(contentPane);
		new MouseDragMoveListener(this, contentPane);

		IMAGE_BG = Main.imageHandler.getImage("GUI/keybindframe/popup.png", this);

		JLabel label = new JLabel("Command for " + (key != null ? key.toString() : keyStroke.toString()) + ":");
		label.setForeground(Color.decode("#768e9e"));
		label.setBounds(20, 25, 237, 20);
		contentPane.add(label);

		field = new JTextField(initialCommand);
		field.setBackground(Color.BLACK);
		field.setForeground(Color.LIGHT_GRAY);
		field.setCaretColor(Color.WHITE);
		field.setBorder(new LineBorder(Color.DARK_GRAY, 1));
		field.setBounds(20, 55, 237, 22);
		field.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		// Hotkeys are off while the command is typed, so bound keys reach the field.
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				GlobalHotkeyManager.getInstance().setEnabled(false);
			}

			@Override
			public void focusLost(FocusEvent e) {
				GlobalHotkeyManager.getInstance().setEnabled(true);
			}
		});
		contentPane.add(field);

		BatGraphicButton okButton = new BatGraphicButton("OK");
		okButton.setActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		okButton.setBounds(30, 100, 100, 30);
		contentPane.add(okButton);

		BatGraphicButton cancelButton = new BatGraphicButton("Cancel");
		cancelButton.setActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		cancelButton.setBounds(147, 100, 100, 30);
		contentPane.add(cancelButton);

		// Centres on the client frame: with a frame 1000 wide, x = 500 - 277 / 2 = 500 - 138 =
		// 362.
		setLocation(frame.getWidth() / 2 - getWidth() / 2, frame.getHeight() / 2 - getHeight() / 2);
		desktop.add(this);
		setLayer(JLayeredPane.POPUP_LAYER);
		setVisible(true);
		// setSelected can be vetoed; the exception is only printed and the dialog stays shown.
		try {
			setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With the initial command selected, the first keystroke replaces it instead of appending
		// to it.
		field.selectAll();
		field.requestFocusInWindow();
	}

	private void ok() {
		// The listener runs before close, so it can still read from this dialog, which is the
		// event source.
		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, field.getText()));
		close();
	}

	private void close() {
		setVisible(false);
		desktop.remove(this);
		dispose();
		// Hotkeys are enabled here directly rather than left to the field's focusLost handler.
		GlobalHotkeyManager.getInstance().setEnabled(true);
		Main.requestFocusOnLastUsedCommandLine();
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	@Override
	public void setLocked(boolean lock) {
		locked = lock;
	}

	@Override
	public void paintBorder(Graphics g) {
		// Draw nothing
	}

	@Override
	public void paintComponent(Graphics g) {
		// A null background colour keeps the image's transparent pixels see-through over the
		// non-opaque frame.
		g.drawImage(IMAGE_BG, 0, 0, FRAME_SIZE.width, FRAME_SIZE.height, null, this);
	}

	@Override
	public void refreshUI() {
		setUI(UI);
	}
}
