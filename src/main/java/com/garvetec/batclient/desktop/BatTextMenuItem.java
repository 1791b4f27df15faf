/*
 * A transparent panel holding a 20-column text field, which lets the field sit in a Swing menu as
 * a MenuElement. Pressing Enter in the field calls enterKey with that field. enterKey does nothing
 * here, so subclasses override it to act on the text. The MenuElement event and selection
 * callbacks are empty, so the field handles its own input.
 */
package com.garvetec.batclient.desktop;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.border.LineBorder;

public class BatTextMenuItem extends JPanel implements MenuElement {
	JTextField field;
	/**
	 * Stored and public, but not read anywhere in this class.
	 */
	public JComponent parentMenu;

	public BatTextMenuItem(JComponent parentMenu) {
		super();
		setOpaque(false);
		this.parentMenu = parentMenu;
		field = new JTextField(20);
		field.setBackground(Color.decode("#293846"));
		field.setForeground(Color.LIGHT_GRAY);
		add(field);
		field.setBorder(new LineBorder(Color.DARK_GRAY, 1));
		field.setCaretColor(Color.WHITE);
		field.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Only Enter is intercepted; other keys keep the field's normal editing.
				switch (e.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					enterKey(field);
					break;
				}
			}
		});

	}

	public void processMouseEvent(MouseEvent event, MenuElement path[], MenuSelectionManager manager) {
		// not implemented
	}

	public void processKeyEvent(KeyEvent event, MenuElement path[], MenuSelectionManager manager) {
		// not implemented
	}

	public void menuSelectionChanged(boolean isIncluded) {
		// not implemented
	}

	/**
	 * Reports no sub-elements to the menu selection machinery.
	 */
	public MenuElement[] getSubElements() {
		return null;
	}

	public Component getComponent() {
		// The panel itself is the component the menu lays out.
		return this;
	}

	public void setText(String text) {
		field.setText(text);
	}

	public void selectAll() {
		field.selectAll();
	}

	public void enterKey(JTextField f) {
	}
}
