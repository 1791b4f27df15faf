/*
 * Builds a modal dialog in which a family list, a style combo box and a size spinner each rebuild
 * the font of a preview label through updatePreview, so the preview's font is the only place the
 * choice is kept. OK copies that font into selected and hides the dialog, while Cancel only hides
 * it. showDialog constructs the dialog, blocks in setVisible(true) until one of the buttons hides
 * it, disposes it and returns selected.
 */
package com.garvetec.batclient.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal font picker, the Font counterpart of JColorChooser.showDialog: family, style and size with
 * a preview.
 */
public class FontChooser extends JDialog {

	static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold Italic" };

	JList<String> familyList;
	JComboBox<String> styleBox;
	JSpinner sizeSpinner;
	JLabel preview;
	/**
	 * Stays null unless OK is pressed.
	 */
	Font selected = null;

	/**
	 * The owner is the frame that holds parent, and true makes the dialog modal, which is what
	 * lets showDialog block. initial must not be null, because its style, size, font and family
	 * are all read here.
	 */
	FontChooser(Component parent, String title, Font initial) {
		super(JOptionPane.getFrameForComponent(parent), title, true);

		// Offers every family the local graphics environment lists; if initial's family is not
		// among them, nothing gets selected and the preview keeps the family of its current font.
		familyList = new JList<String>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane familyScroll = new JScrollPane(familyList);
		familyScroll.setPreferredSize(new Dimension(220, 200));

		// Font style constants PLAIN, BOLD, ITALIC and BOLD|ITALIC are 0 to 3, the same order as
		// STYLES.
		styleBox = new JComboBox<String>(STYLES);
		styleBox.setSelectedIndex(initial.getStyle());
		// Sizes run from 1 to 200 in steps of 1, and SpinnerNumberModel throws
		// IllegalArgumentException when initial's size lies outside that range, for example 0 or
		// 240.
		sizeSpinner = new JSpinner(new SpinnerNumberModel(initial.getSize(), 1, 200, 1));

		preview = new JLabel("AaBbCcDdEe 0123456789");
		preview.setHorizontalAlignment(JLabel.CENTER);
		preview.setPreferredSize(new Dimension(400, 60));
		preview.setBorder(BorderFactory.createEtchedBorder());
		// The preview shows initial as given only until a listener fires; selecting the family at
		// the end of the constructor fires the list listener and replaces it with a rebuilt font.
		preview.setFont(initial);

		// All three listeners call updatePreview, which reads every control each time rather than
		// only the one that changed.
		familyList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updatePreview();
			}
		});
		styleBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updatePreview();
			}
		});
		sizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updatePreview();
			}
		});

		JPanel options = new JPanel();
		options.add(new JLabel("Style"));
		options.add(styleBox);
		options.add(new JLabel("Size"));
		options.add(sizeSpinner);

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The result is whatever font updatePreview last built.
				selected = preview.getFont();
				// selected is set before hiding, because hiding is what returns the modal
				// setVisible(true) in showDialog, which then reads it.
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// selected stays null, which showDialog returns as a cancel.
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		JPanel south = new JPanel(new BorderLayout());
		south.add(preview, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(familyScroll, BorderLayout.CENTER);
		content.add(options, BorderLayout.NORTH);
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);
		// Pressing Enter in the dialog acts as OK.
		getRootPane().setDefaultButton(ok);
		pack();
		// Selected once laid out, so the list can scroll to it.
		familyList.setSelectedValue(initial.getFamily(), true);
		// Placed after pack, so the dialog is centred over parent at its final size.
		setLocationRelativeTo(parent);
	}

	void updatePreview() {
		// With no family selected the preview keeps its current family.
		String family = familyList.getSelectedValue();
		if (family == null) {
			family = preview.getFont().getFamily();
		}
		// For example, family "Serif", style index 1 and spinner 14 give new Font("Serif",
		// Font.BOLD, 14). The cast holds because the number model was built from int values.
		preview.setFont(new Font(family, styleBox.getSelectedIndex(), (Integer) sizeSpinner.getValue()));
	}

	/**
	 * Shows the dialog and blocks until it closes. Returns the chosen font, or null if the dialog
	 * was cancelled or closed.
	 */
	public static Font showDialog(Component parent, String title, Font initial) {
		FontChooser chooser = new FontChooser(parent, title, initial);
		chooser.setVisible(true);
		// The dialog is disposed, but its selected field is still read right after.
		chooser.dispose();
		return chooser.selected;
	}
}
