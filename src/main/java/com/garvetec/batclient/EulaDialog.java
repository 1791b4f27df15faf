/*
 * Shows a modal license dialog, owned by Main.frame, with the text from the classpath resource
 * html/eula.txt rendered as RTF in a black scroll pane and Accept and Decline buttons below it.
 * Accept starts disabled, and an adjustment listener on the vertical scrollbar enables it once the
 * text has been scrolled to the bottom. Accepting sets Main.frame.eula, hides the dialog and moves
 * focus to the login account field or to the last command line. Declining, closing the window or a
 * missing resource all end the program through Main.exit. Main.startup builds and shows this
 * dialog only while frame.eula is false.
 */
package com.garvetec.batclient;

import com.garvetec.batclient.desktop.BatGraphicButton;
import com.garvetec.batclient.desktop.BatScrollbarVerticalUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;

public class EulaDialog extends JDialog {
	JScrollPane			editorScrollPane;
	JEditorPane			editorPane;
	BatGraphicButton	acceptButton;
	BatGraphicButton	declineButton;
	/**
	 * Null when the resource is not packaged, which sends construction into the exit path below.
	 */
	URL					eulaURL;
	
	public EulaDialog() {
		super(Main.frame, "END USER LICENSE AGREEMENT", true);
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				Main.exit();
			}
		});
		
		eulaURL = Main.class.getClassLoader().getResource("html/eula.txt");
		
		if (eulaURL == null) {
			JOptionPane.showMessageDialog(this, "The EULA files are not present, please reinstall the game before using it!");
			
			// Main.exit finishes with System.exit(0), so construction does not go on with a null
			// URL.
			Main.exit();
		}
		
		editorPane = new JEditorPane();
		
		editorPane.setEditable(false);
		editorPane.setContentType("text/rtf");
		editorPane.setBackground(Color.BLACK);
		editorPane.setForeground(new Color(128, 128, 128));
		
		editorScrollPane = new JScrollPane(editorPane);
		
		editorScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		editorScrollPane.setPreferredSize(new Dimension(400, 400));
		editorScrollPane.setMinimumSize(new Dimension(10, 10));
		// The custom scrollbar UI, the non-opaque bar and the non-opaque viewport let the black
		// background show through.
		editorScrollPane.getVerticalScrollBar().setUI(new BatScrollbarVerticalUI(null));
		editorScrollPane.getVerticalScrollBar().setOpaque(false);
		editorScrollPane.getViewport().setOpaque(false);
		editorScrollPane.setBackground(Color.BLACK);
		editorScrollPane.setBorder(new LineBorder(Color.DARK_GRAY, 1));
		
		JPanel buttonPane = new JPanel();
		BoxLayout buttonBox = new BoxLayout(buttonPane, BoxLayout.X_AXIS);
		
		buttonPane.setLayout(buttonBox);
		buttonPane.setOpaque(false);
		
		JScrollBar verticalScrollBar = editorScrollPane.getVerticalScrollBar();
		
		verticalScrollBar.addAdjustmentListener(new AdjustmentListener() {
			/**
			 * The scroll bar only reaches the bottom of the scroll area based on this formula:
			 * scrollBar.getMaximum() - scrollBar.getVisibleAmount(). Once it gets there the Accept button is enabled.
			 */
			@Override
			public void adjustmentValueChanged(AdjustmentEvent arg0) {
				JScrollBar verticalScrollBar = EulaDialog.this.editorScrollPane.getVerticalScrollBar();
				
				// For example, with a maximum of 1000 and a visible amount of 400, Accept is
				// enabled once the value reaches 600. Nothing here disables it again, so scrolling
				// back up leaves it enabled.
				if (arg0.getValue() >= (verticalScrollBar.getMaximum() - verticalScrollBar.getVisibleAmount())) {
					acceptButton.setEnabled(true);
				}
			}
		});
		
		acceptButton = new BatGraphicButton("Accept");
		
		acceptButton.setActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Main.startup opens this dialog only while this flag is false.
				Main.frame.eula = true;
				
				EulaDialog.this.setVisible(false);
				
				// If the login window is still showing, the user has not signed in yet, so focus
				// goes to its account field instead of a command line.
				if (Main.loginFrame.isVisible()) {
					Main.loginFrame.accountField.requestFocusInWindow();
				} else {
					Main.requestFocusOnLastUsedCommandLine();
				}
			}
		});
		
		declineButton = new BatGraphicButton("Decline");
		declineButton.setActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				Main.exit();
			}
		});
		
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(acceptButton);
		
		// The 10-pixel-wide gap separates the two buttons, and its height of 48 sets the row
		// height. The glue on both sides centres the pair.
		buttonPane.add(Box.createRigidArea(new Dimension(10, 48)));
		
		buttonPane.add(declineButton);
		
		buttonPane.add(Box.createHorizontalGlue());
		
		JPanel content = new JPanel();
		
		content.setLayout(new BorderLayout());
		content.setBackground(Color.BLACK);
		
		content.add(editorScrollPane, BorderLayout.CENTER);
		content.add(buttonPane, BorderLayout.SOUTH);
		
		setContentPane(content);
		displayURL(eulaURL);
		
		// Accept is disabled after the page is set, so it stays off until the user scrolls to the
		// bottom.
		acceptButton.setEnabled(false);
		
		setSize(1024, 600);
	}
	
	/**
	 * Loads the URL into the editor pane. Any failure is printed to standard out and standard
	 * error and is not rethrown, so the dialog still opens.
	 */
	public void displayURL(URL url) {
		try {
			editorPane.setPage(url);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}
}
