/*
 * Provides an internal editor window for BeanShell scripts: text typed in a styled text pane can
 * be opened from and saved to .bcs files, checked by evaluating it in a fresh interpreter, and
 * reloaded into the script manager. The constructor builds the editor, its scroll pane and two
 * rows of buttons. The button handlers share the file field with the document listener, which
 * enables Save after an edit only while a file is bound. Open and Save as bind a file and enable
 * Reload file and Delete; Delete unbinds it and disables Save, Reload file and Delete again. Enter
 * is remapped to an action that keeps the current line's tab indent.
 */
package com.garvetec.batclient.desktop;

import bsh.EvalError;
import bsh.Interpreter;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.scripting.BCSFilter;
import com.garvetec.batclient.scripting.CommandParser;
import com.garvetec.batclient.scripting.ScriptManager;
import com.garvetec.batclient.util.FileHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.TextAction;

public class ScriptFrame extends BatStandardFrame {

	JTextPane editor;
	public JTextPane getEditor() {
		return editor;
	}

	/**
	 * True after any insert or removal in the document, and false again after a successful Save or
	 * Save as.
	 */
	boolean save = false;
	/**
	 * The file being edited; null until Open or Save as succeeds, and null again after Delete.
	 * Save, Delete and Reload file are enabled only while it is set.
	 */
	File file = null;
	BatGraphicButton saveButton;
	BatGraphicButton reloadFileButton;
	BatGraphicButton deleteButton;
	JScrollPane scroll;

	/**
	 * Kept as fields so refreshUI can put the same UI instances back on the scroll bars.
	 */
	private final BatScrollbarVerticalUI batScrollbarVerticalUI = new BatScrollbarVerticalUI(null);
	private final BatScrollbarHorizontalUI batScrollbarHorizontalUI = new BatScrollbarHorizontalUI();
	
	JLabel fileLabel;

	public ScriptFrame(final ClientFrame frame) {
		super("Script", "Script", new Dimension(400, 300), frame, true, true);
		editor = new JTextPane();
		editor.setText("SCRIPT_NAME = \"someUniqueName\";\n\nvoid run(){\n\n}");
		// The tab stops cover the template text already in the document; see setTabs for the
		// width.
		setTabs(editor, 4);
		editor.setForeground(new Color(187, 183, 75));
		editor.setCaretColor(new Color(187, 183, 75));
		editor.setBorder(null);
		editor.setOpaque(false);
		// Attached after the template text is set, so the template does not count as an edit; each
		// later insert or removal sets save, and enables Save only when a file is bound, so Save
		// never runs with file null.
		editor.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent event) {
				save = true;
				if (file != null)
					saveButton.setEnabled(true);
			}

			public void removeUpdate(DocumentEvent event) {
				save = true;
				if (file != null)
					saveButton.setEnabled(true);
			}

			public void changedUpdate(DocumentEvent event) {
				// Not important
			}
		});
		// On every mouse release a right click first opens a new Copy/Paste popup at the pointer;
		// then, for any button, a selection of two or more characters is copied to the system
		// clipboard.
		editor.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					JPopupMenu menu = new JPopupMenu();
					menu.setUI(new BatPopupMenuUI());
					BatMenuItem copy = new BatMenuItem("Copy");
					copy.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							String selected = editor.getSelectedText();
							// Copy does nothing when there is no selection, so the clipboard keeps
							// its contents.
							if (selected != null && selected.length() > 0) {
								StringSelection selection = new StringSelection(selected);
								Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
							}
						}
					});
					menu.add(copy);
					try {
						BatMenuItem paste = new BatMenuItem("Paste");
						paste.addActionListener(new ActionListener() {

							public void actionPerformed(ActionEvent e) {
								try {
									// Inserts the clipboard text at the caret, replacing any
									// selection; a failure is only printed.
									editor.paste();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
						menu.add(paste);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					int h = 0;
					MenuElement[] menus = menu.getSubElements();
					for (int i = 0; i < menus.length; i++) {
						h += menus[i].getComponent().getPreferredSize().height;
					}
					menu.setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
					menu.show(editor, e.getX(), e.getY());
					menu.setSelected(null);
				}
				String selected = editor.getSelectedText();
				// A one-character or empty selection leaves the clipboard untouched.
				if (selected != null && selected.length() > 1) {
					StringSelection selection = new StringSelection(selected);
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
				}
			}
		});

		ActionMap am = editor.getActionMap();
		// Replaces the Enter action in this pane's own action map; see IndentBreakAction.
		am.put("insert-break", new IndentBreakAction());

		// The panel, not the editor, is the viewport's view, so the viewport sizes it by its
		// preferred width instead of fitting it to the visible width; long lines then extend
		// sideways rather than wrapping.
		JPanel noWrapPanel = new JPanel();
		noWrapPanel.setLayout(new BorderLayout());
		noWrapPanel.add(editor);
		noWrapPanel.setOpaque(false);
		scroll = new JScrollPane(noWrapPanel);
		// The vertical bar is always shown; the horizontal one appears only when a line is wider
		// than the viewport.
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);

		scroll.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		JScrollBar scrollBar = scroll.getVerticalScrollBar();
		scrollBar.setUI(batScrollbarVerticalUI);
		scrollBar.setOpaque(false);
		scrollBar = scroll.getHorizontalScrollBar();
		scrollBar.setUI(batScrollbarHorizontalUI);
		scrollBar.setOpaque(false);

		BatGraphicButton openButton = new BatGraphicButton("Open") {

			public void mouseClicked(MouseEvent e) {
				// The chooser starts in the scripts folder under the base directory and shows .bcs
				// files; a null result leaves the editor and the bound file unchanged.
				File openFile = FileHandler.chooseOpenFile(Main.frame.desktop, new BCSFilter("BatClient script file (.bcs)", ".bcs"), Main.baseDir + "/scripts");
				if (openFile != null) {
					String data = "";
					try {
						data = FileHandler.loadString(openFile);
					} catch (Exception ex) {
						// On a read error the message is shown, and the editor and the bound file
						// stay as they were, so Save cannot write the message over the script.
						JOptionPane.showInternalMessageDialog(Main.frame.desktop, "Failed to load " + openFile.getPath() + ": " + ex);
						return;
					}
					// The text is replaced and the file bound only after a successful read; this
					// enables Reload file and Delete and shows the name in the label and both
					// titles.
					editor.setText(data);
					file = openFile;
					reloadFileButton.setEnabled(true);
					deleteButton.setEnabled(true);
					fileLabel.setText("File: " + file.getName());
					setTitle(file.getName());
					ScriptFrame.this.setMinimizeTitle(file.getName());
				}
			}
		};
		saveButton = new BatGraphicButton("Save") {

			public void mouseClicked(MouseEvent e) {
				try {
					// Writes the whole editor text. If it fails, the button and the changed flag
					// stay as they were, and the failure is shown as in Save as.
					FileHandler.saveString(file, editor.getText());
					saveButton.setEnabled(false);
					save = false;
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showInternalMessageDialog(Main.frame.desktop, "Save failed! Exception: " + ex);
				}
			}
		};
		saveButton.setEnabled(false);
		BatGraphicButton saveAsButton = new BatGraphicButton("Save as") {

			public void mouseClicked(MouseEvent e) {
				ScriptFrame.this.saveAs();
			}
		};
		deleteButton = new BatGraphicButton("Delete") {

			public void mouseClicked(MouseEvent e) {
				int choice = JOptionPane.showConfirmDialog(Main.frame.desktop, "Do you wish to delete the file: " + file.getName() + "'?", "Confirm delete", JOptionPane.YES_NO_OPTION);
				// Only a Yes answer passes, since this dialog offers Yes and No and reports
				// closing it as CLOSED_OPTION.
				if (choice != JOptionPane.NO_OPTION && choice != JOptionPane.CLOSED_OPTION) {
					// The file buttons are disabled and the file unbound before the titles are
					// reset; the editor text stays, so Save as can still write it elsewhere.
					deleteButton.setEnabled(false);
					saveButton.setEnabled(false);
					reloadFileButton.setEnabled(false);
					file.delete();
					file = null;
					fileLabel.setText("File: ");
					ScriptFrame.this.setMinimizeTitle("Script");
					setTitle("Script");
				}
			}
		};
		deleteButton.setEnabled(false);

		BatGraphicButton compileButton = new BatGraphicButton("Validate") {

			public void mouseClicked(MouseEvent e) {
				ScriptFrame.this.compile();
			}
		};
		compileButton.setToolTipText("Validates if the syntax in the script is ok or not.");
		reloadFileButton = new BatGraphicButton("Reload file") {

			public void mouseClicked(MouseEvent e) {
				// Prints the start message at once and defers the reload with invokeLater, so the
				// reload runs on the event thread after this handler returns; the wait cursor
				// stays until the modal confirmation is closed.
				Main.frame.printText("general", "Reloading script started:\n", false);
				Runnable reloader = new Runnable() {

					public void run() {
						setCursor(Main.waitCursor);
						// Reloads only the bound file; this button is enabled only while file is
						// set.
						ScriptManager.getInstance().loadScript(file, true);
						Main.frame.printText("general", "Reloading script finished:\n", false);
						JOptionPane.showInternalMessageDialog(ScriptFrame.this, "Scripts reloaded.");
						setCursor(Main.defCursor);
					}
				};
				SwingUtilities.invokeLater(reloader);
			}
		};

		reloadFileButton.setEnabled(false);
		reloadFileButton.setToolTipText("Reloads the particular file that is being edited.");

		BatGraphicButton reloadButton = new BatGraphicButton("/scriptreload") {

			public void mouseClicked(MouseEvent e) {
				Main.frame.printText("general", "\n\nWARNING! Never load or install scripts that you do not trust completely. " + "You should preferably never install anything that you have not created yourself. " + "Malicious scripts written by bad people may act as viruses, trojans or spyware. " + "Malicious scripts may cause damage to your computer, your economy or your health! " + "USE IT AT YOUR OWN RISK! Also make sure you read the EULA once again before you " + "start delving into the wonderful world of scripting.\n\n", false);
				// Reloads every script from files through the script manager, after the warning
				// text is printed.
				ScriptManager.getInstance().load(true, ScriptFrame.this);
			}
		};
		reloadButton.setToolTipText("Calls /scriptreload which reloads all scripts from files.");
		BatGraphicButton bootButton = new BatGraphicButton("/scriptbootup") {

			public void mouseClicked(MouseEvent e) {
				// Runs the /scriptbootup command through the command parser, as if typed, and then
				// confirms with a dialog.
				CommandParser.getInstance().doCommand("/scriptbootup", null);
				JOptionPane.showInternalMessageDialog(ScriptFrame.this, "Scripts with bootup() called.");
			}
		};
		bootButton.setToolTipText("<html><body>Calls /scriptbootup which goes through all<br> scripts and calls the bootup() method on them.</body></html>");

		fileLabel = new JLabel("File: ");
		fileLabel.setForeground(Color.LIGHT_GRAY);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.add(openButton);
		buttonPanel.add(saveButton);
		buttonPanel.add(saveAsButton);
		buttonPanel.add(deleteButton);

		JPanel buttonPanel2 = new JPanel();
		buttonPanel2.setOpaque(false);
		buttonPanel2.add(compileButton);
		buttonPanel2.add(reloadFileButton);
		buttonPanel2.add(reloadButton);
		buttonPanel2.add(bootButton);

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setOpaque(false);

		southPanel.add(fileLabel, BorderLayout.NORTH);
		southPanel.add(buttonPanel, BorderLayout.CENTER);
		southPanel.add(buttonPanel2, BorderLayout.SOUTH);
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setOpaque(false);
		contentPane.add(scroll, BorderLayout.CENTER);
		contentPane.add(southPanel, BorderLayout.SOUTH);
		setContentPane(contentPane);
		setSize(580, 440);
		// Centres this frame in the parent: a 1280 by 800 parent and this 580 by 440 frame give
		// (350, 180).
		setLocation(frame.getWidth() / 2 - getWidth() / 2, frame.getHeight() / 2 - getHeight() / 2);
		setAlphaValue(210);
		setVisible(false);
	}

	/**
	 * Evaluates the whole text in a new Interpreter that is then discarded, so top-level
	 * statements such as the SCRIPT_NAME assignment run and methods are declared, but this check
	 * does not call run().
	 */
	private void compile() {
		try {
			Interpreter i = new Interpreter();
			i.eval(editor.getText());
			JOptionPane.showInternalMessageDialog(this, "Compile ok. No syntax errors.");
		} catch (EvalError ee) {
			// An EvalError is printed to the general output, and the dialog only points there.
			Main.frame.printText("general", "" + ee);
			JOptionPane.showInternalMessageDialog(this, "Compile failed. Debug sent to general.");
		}
	}

	private void saveAs() {
		// Uses the same folder and filter as Open; a null choice does nothing.
		File newfile = FileHandler.chooseSaveFile(Main.frame.desktop, new BCSFilter("BatClient script file (.bcs)", ".bcs"), Main.baseDir + "/scripts");
		if (newfile != null) {
			try {
				// The file is bound only if the write succeeds; on failure the previous binding
				// and buttons stay as they were.
				FileHandler.saveString(newfile, editor.getText());
				save = false;
				file = newfile;
				reloadFileButton.setEnabled(true);
				deleteButton.setEnabled(true);
				fileLabel.setText("File: " + file.getName());
				setTitle(file.getName());
				setMinimizeTitle(file.getName());
				Main.frame.printText("general", "Saved script file " + file.getName() + "\n");
			} catch (Exception ex) {
				JOptionPane.showInternalMessageDialog(Main.frame.desktop, "Save failed! Exception: " + ex);
			}
		}
	}

	/**
	 * Sets ten tab stops on the document, each the width of the given number
	 * of 'w' characters, and applies the editor text colour.
	 *
	 * @param textPane           the pane whose document gets the tab stops.
	 * @param charactersPerTab   the tab width in characters.
	 */

	public void setTabs(JEditorPane textPane, int charactersPerTab) {
		FontMetrics fm = textPane.getFontMetrics(textPane.getFont());
		int charWidth = fm.charWidth('w');
		// Example: if 'w' is 7 pixels wide and charactersPerTab is 4, tabWidth is 28 and the ten
		// stops fall at 28, 56, ..., 280.
		int tabWidth = charWidth * charactersPerTab;
		TabStop[] tabs = new TabStop[10];
		for (int j = 0; j < tabs.length; j++) {
			int tab = j + 1;
			tabs[j] = new TabStop(tab * tabWidth);
		}
		TabSet tabSet = new TabSet(tabs);
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setTabSet(attributes, tabSet);
		StyleConstants.setForeground(attributes, new Color(187, 183, 75));
		StyledDocument doc = (StyledDocument) textPane.getDocument();
		// Covers the text from offset 0 to the current length; the true flag replaces the
		// paragraph attributes there instead of merging.
		doc.setParagraphAttributes(0, textPane.getDocument().getLength(), attributes, true);
	}

	/**
	 * When alpha is set, fills the area below the 23-pixel title strip, inset 2 pixels at each
	 * side, with bg instead of the default painting.
	 */
	public void paintComponent(Graphics g) {
		if (alpha) {
			g.setColor(bg);
			g.fillRect(2, 23, getWidth() - 4, getHeight() - 23);
		} else
			super.paintComponent(g);
	}

	/**
	 * Enter action that inserts a newline followed by as many tabs as begin the caret's line; it
	 * is built under the name insert-break, the key the editor's action map uses for Enter.
	 */
	public static class IndentBreakAction extends TextAction {

		public IndentBreakAction() {
			super("insert-break");
		}

		public void actionPerformed(ActionEvent e) {
			JTextComponent target = getTextComponent(e);
			if (target == null) {
				return;
			}
			// A read-only or disabled component gets only the look and feel's error feedback and
			// no text.
			if ((!target.isEditable()) || (!target.isEnabled())) {
				UIManager.getLookAndFeel().provideErrorFeedback(target);
				return;
			}
			try {
				Document doc = target.getDocument();
				Element rootElement = doc.getDefaultRootElement();
				int selectionStart = target.getSelectionStart();
				// The root element's children are the lines, so this index is the line holding the
				// selection start.
				int line = rootElement.getElementIndex(selectionStart);
				int start = rootElement.getElement(line).getStartOffset();
				int end = rootElement.getElement(line).getEndOffset();
				int length = end - start;
				String text = doc.getText(start, length);
				int offset = 0;
				// Counts leading tabs only, so a space ends the indent; for the line "\t\tfoo();"
				// offset becomes 2.
				for (offset = 0; offset < length; offset++) {
					char c = text.charAt(offset);
					if (c != '\t') {
						break;
					}
				}
				String indent = "";
				if (selectionStart - start > offset) {
					for (int i = 0; i < offset; i++) {
						indent += "\t";
					}
					// Inserts at the caret without removing any selection; with the example above
					// the new text is a newline followed by two tabs.
					target.getDocument().insertString(target.getCaretPosition(), "\n" + indent, null);
				} else {
					for (int i = 0; i < offset; i++) {
						indent += "\t";
					}
					target.getDocument().insertString(target.getCaretPosition(), "\n" + indent, null);
				}
			} catch (BadLocationException e1) {
				// A bad offset cancels the break without inserting anything.
				return;
			}
		}
	}
	/**
	 * Puts the two stored scrollbar UIs back after the superclass refresh, so the scroll bars keep
	 * the custom look.
	 */
	public void refreshUI() {
		super.refreshUI();
		scroll.getVerticalScrollBar().setUI(batScrollbarVerticalUI);
		scroll.getHorizontalScrollBar().setUI(batScrollbarHorizontalUI);
	}
}
