package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.util.GlobalHotkeyManager;
import com.garvetec.batclient.util.HotKey;
import com.garvetec.batclient.util.KeyBindAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Lists the key bindings of GlobalHotkeyManager, with a button to add one.
 */
public class KeybindFrame extends BatStandardFrame {

	DefaultListModel<Binding> listModel = new DefaultListModel<Binding>();
	JList<Binding> list;

	public KeybindFrame(ClientFrame frame) {
		super("Keybindings", "Keybindings", new Dimension(400, 300), frame, true, false);

		list = new JList<Binding>(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setBackground(Color.BLACK);
		list.setForeground(Color.LIGHT_GRAY);
		JScrollPane scroll = new JScrollPane(list);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		scroll.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		scroll.getVerticalScrollBar().setUI(new BatScrollbarVerticalUI(null));
		scroll.getVerticalScrollBar().setOpaque(false);

		BatGraphicButton addButton = new BatGraphicButton("Add");
		addButton.setActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new KeybindDialog(KeybindFrame.this.frame);
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.add(addButton);

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setOpaque(false);
		contentPane.add(scroll, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(contentPane);
		setSize(450, 350);
		setLocation(frame.getWidth() / 2 - getWidth() / 2, frame.getHeight() / 2 - getHeight() / 2);
		setAlphaValue(230);
		// The bindings are read after this frame is built, and /keybindingwindow shows it without
		// calling update, so the list is rebuilt whenever the frame is shown.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				update();
			}
		});
		setVisible(false);
	}

	/**
	 * Rebuilds the list from the current key strokes and special (ö/ä/å) hotkeys.
	 */
	public void update() {
		ArrayList<Binding> bindings = new ArrayList<Binding>();
		GlobalHotkeyManager manager = GlobalHotkeyManager.getInstance();
		InputMap map = manager.getInputMap();
		KeyStroke[] keys = map.allKeys();
		if (keys != null) {
			for (KeyStroke ks : keys) {
				KeyBindAction action = (KeyBindAction) map.get(ks);
				bindings.add(new Binding(ks, null, action.getCommand()));
			}
		}
		for (Object o : manager.getSpecTable().entrySet()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
			bindings.add(new Binding(null, (HotKey) entry.getKey(), ((KeyBindAction) entry.getValue()).getCommand()));
		}
		Collections.sort(bindings, new Comparator<Binding>() {
			@Override
			public int compare(Binding a, Binding b) {
				return a.toString().compareToIgnoreCase(b.toString());
			}
		});
		listModel.clear();
		for (Binding binding : bindings) {
			listModel.addElement(binding);
		}
	}

	/**
	 * One list row: a key stroke, or a special hotkey, and its command.
	 */
	static class Binding {
		KeyStroke keyStroke;
		HotKey key;
		String command;

		Binding(KeyStroke keyStroke, HotKey key, String command) {
			this.keyStroke = keyStroke;
			this.key = key;
			this.command = command;
		}

		@Override
		public String toString() {
			return (key != null ? key.toString() : keyStroke.toString()) + " = " + command;
		}
	}
}
