/*
 * Provides the command input field of a channel window, or of the generic channel when it has no
 * window, drawn over a stretched background image. Enter records the text in the history list and
 * either handles a few built-in slash commands and "%%<" lines at once, or prints the text to
 * "last_command" and queues it for CommandParser on the event thread. Key bindings and listeners
 * send Up/Down to history recall, Tab to word or full-line completion, and Page Up/Down to
 * scrolling the selected ChannelPanel. History browsing shares history, readPointer,
 * showingHistory and lastTabbedText with completion, and most key presses reset the completion
 * state.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.scripting.CommandParser;
import com.garvetec.batclient.util.ANSI;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.Utilities;

public class CommandLine extends JTextArea {
	ChannelWindow window;
	/**
	 * readPointer is the index of the history entry being shown. Setting it to history.size()
	 * points just past the newest entry, so the next Up shows the newest one.
	 */
	int writePointer, readPointer;

	/**
	 * Every constructor reassigns this shared value to black with alpha 100 of 255.
	 */
	public static Color TRANSPARENT_BG;

	/**
	 * Loaded by the first constructor only and shared by every instance. paintComponent stretches
	 * it over the whole field.
	 */
	static Image bg;

	KeyHandler keyHandler;
	/**
	 * Ordered oldest first, newest last; history recall and completion both walk it from the end.
	 */
	ArrayList<StringBuffer> history;

	/**
	 * Set once historyUp has put an entry in the field, so further Up presses don't append the
	 * shown entry to history again. Any key other than Up or Down clears it.
	 */
	private boolean showingHistory = false;
	/**
	 * When set, enter selects the submitted text instead of clearing it.
	 */
	public boolean sticky = false;
	/**
	 * When set, a recalled entry is fully selected so typing replaces it; otherwise the caret goes
	 * to its end.
	 */
	public boolean stickyOnHistory = true;
	public boolean filterHistory = true;
	
	/**
	 * Read by CmdRun, which prints the command to the generic channel in echoColorHEX.
	 */
	public boolean echo = false;
	public String echoColorHEX = "#FFFFFF";
	/**
	 * When set, tabComplete hands over to tabCompleteFullLine.
	 */
	public boolean fullLineTabComplete = false;
	/**
	 * Count of matches to skip. It is -1 before the first Tab, and tabComplete increments it
	 * before searching, so the first search skips none.
	 */
	private int tabCompleteIndex = -1;
	/**
	 * Snapshot taken on the first Tab of a run; the non-Tab key listener clears it.
	 */
	String originalTabCompleteText = null;
	int originalTabCompleteCaret = 0;
	private int searchIndex = -1;
	
	/**
	 * Records the last text we tab-completed so we can try to ensure that up/down recalls
	 * relevant history items, rather than any old thing.
	 */
	String lastTabbedText = null;

	public CommandLine(ChannelWindow window) {

		super("", 1, 62);

		if (bg == null) {
			bg = Main.imageHandler.getImage("GUI/input_bg.png", window);
		}

		this.window = window;

		history = new ArrayList<StringBuffer>();
		readPointer = 0;

		TRANSPARENT_BG = new Color(Color.BLACK.getRed(),
				Color.BLACK.getGreen(), Color.BLACK.getBlue(), 100);

		setOpaque(false);
		setBackground(Color.BLACK);

		setForeground(Color.LIGHT_GRAY);

		// Tries Courier New and then Monospaced, accepting a font only if its reported family
		// matches. If neither matches, it prints every available family name.
		try {
			Font f = new Font("Courier New",Font.PLAIN, 12);
			if(f != null && f.getFamily().equals("Courier New")) {
				System.out.println("Setting default font Courier New");
			} else {
				f = new Font("Monospaced",Font.PLAIN, 12);
				if(f!=null) {
					System.out.println("Tried creating font for Monospaced PLAIN size 12");
					System.out.println("Font name returned: "+f.getFontName());
					System.out.println("Font family returned: "+f.getFamily());
				}
				if(f != null && f.getFamily().equals("Monospaced")) {
					System.out.println("Setting default font Monospaced");
				} else {
					System.out.println("FOUND NO DEFAULT FONT...");
					System.out.println("AVAILABLE FONT NAMES:");
					GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
					String[] fontNames = ge.getAvailableFontFamilyNames();
					for(int i=0;i<fontNames.length;i++) {
						System.out.println(fontNames[i]);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		setLineWrap(true);
		setWrapStyleWord(true);
		setCaretColor(Color.WHITE);

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		// Binding Enter and Shift+Enter to enter() replaces the text area's default newline
		// insertion.
		Action enter = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				enter();
			}
		};

		getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "enter");
		getInputMap().put(KeyStroke.getKeyStroke("shift ENTER"), "enter");
		getActionMap().put("enter", enter);
		
		// With no window this does nothing. Otherwise it toggles the selected channel's scrollback
		// pane, moves a newly opened one to its bottom, and keeps the main text at its bottom.
		Action pause = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (CommandLine.this.window != null) {
				
					ChannelPanel channel = CommandLine.this.window.getSelectedChannelPanel();
			        channel.showScrollBack(!channel.isScrollBack());
					if(channel.isScrollBack()) channel.scrollBackToBottom();
					channel.textPane.setCaretPosition(0);
					channel.scrollToBottom();
				}
			}
		};

		getInputMap().put(KeyStroke.getKeyStroke("PAUSE"), "pause");
		getActionMap().put("pause", pause);
		
		

		// Shift+Ctrl+Enter appends the newline at the end of the text, not at the caret.
		Action enterCtrl = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setText(getText() + "\n");

			}
		};

		getInputMap().put(KeyStroke.getKeyStroke("shift control ENTER"),
				"ctrlenter");
		getActionMap().put("ctrlenter", enterCtrl);

		Action pageUp = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				scrollUp();
			}
		};

		getInputMap().put(KeyStroke.getKeyStroke("PAGE_UP"), "pageup");
		getActionMap().put("pageup", pageUp);

		Action pageDown = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				scrollDown();
			}
		};

		getInputMap().put(KeyStroke.getKeyStroke("PAGE_DOWN"), "pagedown");
		getActionMap().put("pagedown", pageDown);

		Action tab = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				tabComplete();
			}
		};

		getInputMap().put(KeyStroke.getKeyStroke("TAB"), "tab");
		getActionMap().put("tab", tab);
		
		// Subtracts 2 because tabComplete adds 1 back, giving one step backward: index 3 becomes
		// 1, then 2, the previous match. From 0 the clamp gives -1 and then 0 again, so the first
		// match repeats.
		Action shifttab = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				tabCompleteIndex = tabCompleteIndex - 2;
				
				if(tabCompleteIndex < -1) {
					tabCompleteIndex = -1;
				}
				
				tabComplete();
			}
		};

		getInputMap().put(KeyStroke.getKeyStroke("shift TAB"), "shifttab");
		getActionMap().put("shifttab", shifttab);

		// Registered before the other listeners.
		addKeyListener(new BellRemovalAdapter());
		
		/**
		 * This listener will clear the last tab completed text if any other key is pressed,
		 * and will roll back the tab complete index.
		 */
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				
				// Shift is excluded because Shift+Tab first delivers a Shift press, which would
				// otherwise reset the cycle.
				if (e.getKeyCode() != KeyEvent.VK_TAB && e.getKeyCode() != KeyEvent.VK_SHIFT) {
					originalTabCompleteText = null;
					tabCompleteIndex = -1;
				}
				
			}
			
		});
		
		// Consuming Up and Down stops the text area's caret movement between rows. Every other
		// key, modifiers included, ends history filtering and browsing.
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				
				switch (e.getKeyCode()) {
				
				case KeyEvent.VK_UP:
					historyUp();
					e.consume();
					break;
					
				case KeyEvent.VK_DOWN:
					historyDown();
					e.consume();
					break;
					
					
				default:
					lastTabbedText = null;
					showingHistory = false;
					break;
				}
			}
			
		});

		// Maps Shift+Backspace and Shift+Delete to the same default editor actions as the
		// unshifted keys.
		JTextComponent.KeyBinding[] defaultBindings = {new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.SHIFT_MASK),
				  "delete-previous"), 
				new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK),
				  "delete-next")};
		
		Keymap k = this.getKeymap();
		
		JTextComponent.loadKeymap(k, defaultBindings, getActions());
		
		// Tells Main which command line was last focused.
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent arg0) {
				Main.setLastUsedCommandLine(CommandLine.this);
			}
			
			public void focusLost(FocusEvent arg0) {}
		});
		
		// Builds a new popup on each right-click. Copy acts only on a non-empty selection. Paste
		// inserts clipboard text at the caret without replacing any selection, and ignores
		// clipboard read failures.
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					JPopupMenu menu = new JPopupMenu();
					menu.setUI(new BatPopupMenuUI());
					
					BatMenuItem copy = new BatMenuItem("Copy");
					copy.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							String selected = getSelectedText();
							if (selected != null && selected.length() > 0) {
								StringSelection selection = new StringSelection(selected);
								Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
							}
						}
					});
					menu.add(copy);
					
					BatMenuItem paste = new BatMenuItem("Paste");
					paste.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
							
							try {
								if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
							        String s = (String) t.getTransferData(DataFlavor.stringFlavor);
								
							        insert(s, getCaretPosition());
								}
						    }
						    catch (UnsupportedFlavorException | IOException ex) {}
						} 
					});
					menu.add(paste);

					int h = 0;
					MenuElement[] menus = menu.getSubElements();
					for (int i = 0; i < menus.length; i++)
					{
						h += menus[i].getComponent().getPreferredSize().height;
					}

					menu.setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
					menu.show(CommandLine.this, e.getX(), e.getY());
					// Leaves no menu item highlighted when the popup opens.
					menu.setSelected(null);
				}
			}
		});
		
	}
	
	public ChannelWindow getWindow(){ return window; }
	
	/**
	 * Position in the run of history matches for the prefix held in lastFullComplete.
	 */
	int fullLineIndex = 0;
	String lastFullComplete = "";
	
	/**
	 * Uses the text before the caret as a prefix and walks history from newest to oldest. It
	 * replaces the whole text with the fullLineIndex-th matching entry and puts the caret back at
	 * the prefix end, so the next Tab sees the same prefix. With history [look, lore, say] and
	 * "lo" typed, Tab gives "lore", then "look". The third Tab finds no match, restores "lo" and
	 * wraps to the start.
	 */
	public void tabCompleteFullLine(boolean recurse) {
		int loc = getCaretPosition();

		 String typed = getText().substring(0, loc);
		 
		 // A changed prefix restarts from the newest match.
		 if(!typed.equals(lastFullComplete))
		 {
			 fullLineIndex = 0;
		 }
		 
		int startIndex = history.size()-1;
					
		/**
		 * Search command history...
		 */
		 
		 int count = 0;
		
		for( int i=startIndex; i >= 0; i-- ) {
			StringBuffer buf = history.get(i);
			
			String cmd = buf.toString();

			if(cmd.startsWith(typed)) {
				 if(fullLineIndex == count) {
					setText(cmd);
					 
					setCaretPosition(loc);
					 
					fullLineIndex++;
					lastFullComplete = typed;
					 
					return;
				 }
				 
				 count++;
			}
			
		}
		
		 //if we can't find it, put back our original text, 
		 //and set index to 0 for next time.
		 fullLineIndex = 0;
		 
		 setText(typed);
		 
		 setCaretPosition(loc);
	}
	
	/**
	 * Completes the word before the caret from the command history or the
	 * selected channel's text. Repeated calls cycle through further matches.
	 */
	public void tabComplete() {
		if(fullLineTabComplete) {
			tabCompleteFullLine(true);
			
			return;
		}
		String completedWord = null;

		tabCompleteIndex++;
		
		boolean firstWord = false;
		
		// The text and caret as they were before the first tab are kept. Each later tab restores
		// them before searching, so cycling replaces the previous completion instead of completing
		// on top of it.
		if(originalTabCompleteText == null) {
			originalTabCompleteText = getText();
			originalTabCompleteCaret = getCaretPosition();
		}
		
		if(tabCompleteIndex >= 0) {
			setText(originalTabCompleteText);
			setCaretPosition(originalTabCompleteCaret);
		}

		int caretLoc = getCaretPosition();

		int startCaretPos = 0;

		String ichar = null;
		String tabword = "";
		// Walks back from the caret, collecting letters and commas until a space; any other
		// character is skipped, not collected. With "say hel" and the caret at 7, tabword is "hel"
		// and startCaretPos is 3. With no space, startCaretPos stays 0.
		for (int i = caretLoc - 1; i >= 0; i--) {
			try {
				ichar = getText(i, 1);

				if (ichar.equals(" ")) {
					startCaretPos = i;
					
					break;
				} else if(ichar.matches("[a-zA-Z,]*")) {
					if(i == 0)
						firstWord = true;
					tabword = ichar + tabword;
				}
			} catch (BadLocationException ble) {
				ble.printStackTrace();
			}
		}

		
		// Nothing to complete. The index and snapshot have still advanced.
		if (tabword.length() < 1)
			return;
		
		System.out.println("FirstWord..."+firstWord);
		
		// The same TabCompleteIndex object, built from the skip count, is passed to each source
		// searched below.
		TabCompleteIndex tabIndex = new TabCompleteIndex(tabCompleteIndex);
		
		if (fullLineTabComplete && firstWord) {
			int startIndex = history.size() - 1;
			
			for (int i = startIndex; i >= 0; i--) {
				StringBuffer buf = history.get(i);

				String cmd = buf.toString();
				
				if( cmd.startsWith(tabword)) { 
					if(tabIndex.findIndex == tabIndex.currentIndex && tabIndex.history.get(cmd) == null) {
						completedWord = cmd;
						break;
					} else {
						tabIndex.history.put(cmd, cmd);
						tabIndex.currentIndex++;
					}
				}
			}
		}
		// Sources are tried in order: full history lines, then words within history lines (newest
		// first), then the selected channel's text, which a line without a window does not have.
		if(completedWord == null) { 
			int startIndex = history.size() - 1;

			for (int i = startIndex; i >= 0; i--) {
				StringBuffer buf = history.get(i);

				String cmd = buf.toString();
				
				completedWord = BatTextPane.findTabInLine(tabword, cmd, tabIndex);

				if( completedWord != null ) break;
			}
		}
		if(completedWord == null && window != null) {
			completedWord = window.getSelectedChannelPanel().textPane
				.findTabWord(tabword, tabIndex);
		}
		
		if(completedWord == null) {
			return;
		}
		
		// Cleans the match. "Hello!," loses the trailing comma and "!", gets a trailing space and
		// is lowercased to "hello ".
		if(completedWord.endsWith(",")) {
			completedWord = completedWord.substring(0, completedWord.length()-1);
		}
		

		completedWord = completedWord.replace("\n", "");
		completedWord = completedWord.replace(".", "");
		completedWord = completedWord.replace("!", "");
		completedWord = completedWord.replace("'", "");
		
		completedWord += " ";

		completedWord = completedWord.toLowerCase();
		
		// Starts the replacement just after the space found. A start of 0 replaces from the
		// beginning of the text. For "say hel" this is replaceRange("hello ", 4, 7), giving "say
		// hello ".
		int startloc = startCaretPos;
		if (startloc != 0) startloc++;
		
	
				replaceRange(completedWord, startloc, caretLoc);
				
				// Makes later Up/Down presses look only for history entries starting with the
				// completed text.
				lastTabbedText = getText();
			
	}

	/**
	 * Skips text equal to the newest entry, so repeating a command doesn't store it again. With
	 * sticky set, a repeat leaves readPointer where it was.
	 */
	private void addToHistory(String text) {
		StringBuffer old = new StringBuffer();
		if (history.size() > 0) {
			old = history.get(history.size() - 1);
		}

		if (!old.toString().equals(text)) {
			history.add(new StringBuffer(text));
			if(sticky ) {
				readPointer = history.size();
			} else {
				readPointer = history.size();
			}
			
		} else if(!sticky) {
			readPointer = history.size();
		}
	}

	/**
	 * The text is read before the field is cleared or selected, then stored in history, then
	 * dispatched. Only text longer than one character, counted before trimming, is stored: "n" is
	 * run but not kept, and the pointer is reset.
	 */
	public void enter() {
		fullLineIndex = 0;
		String output = getText();
		if(sticky) {
			this.selectAll();
		} else {
			this.setText("");
		}
		
		if (output.length() > 1) {
			addToHistory(output);
		}
		else {
			readPointer = history.size();
		}
			
		ChannelPanel panel;
		// Uses the window's selected tab, or the "generic" channel when there is no window.
		if (window != null)
			panel = (ChannelPanel) window.tabPane.getSelectedComponent();
		else
			panel = Main.frame.getChannelPanel("generic");

		if (panel != null) {
			panel.scrollToBottom();
		}

		output = output.trim();

		// A "%%<" line has the literal word ESC replaced by the escape character and the prefix
		// dropped. A line feed is added and the result goes to Main.net.parseBuffer instead of
		// CommandParser.
		if (output.startsWith("%%<")) {
			output = output.replaceAll("ESC", "" + ANSI.ESC);
			output = output.substring(3) + (char) 10;

			Main.net.parseBuffer(output);
			return;
		}
		else if (panel != null && output.startsWith("/cls")) {
			String[] split = output.split(" ", 2);

		
			if ( split.length > 1 ) {
				String channel = split[1];
				Main.frame.cls(channel);
			}
			else {
				panel.textPane.setText(" \n");
			}

			return;

		} else if (output.equals("/clc")) {
			setText("");
			return;
		}
		else if(output.startsWith("/search")) {
			if(panel != null) {
				// Without a space after "/search", replaceFirst changes nothing and the whole text
				// is used as the search word.
				String searchWord = output.replaceFirst("/search ", "");
				panel.textPane.performSearch(searchWord);
			}
			return;
		} else if(output.startsWith("/clearsearch")) {
			if(panel != null) {
				panel.textPane.clearSearch();
			}
			return;
		}
		
		// Commands not handled above are shown in "last_command" and then run later on the event
		// thread, after the current key event finishes.
		searchIndex = 0;
		Main.frame.printText("last_command", output+"\n", false, false);
		SwingUtilities.invokeLater(new CmdRun(output));

	}
	
	/**
	 * Runs one submitted command. It logs it with a "> " prefix when the window logs commands,
	 * echoes it if enabled, then hands it to CommandParser.
	 */
	private class CmdRun implements Runnable {
		String output;
		public CmdRun(String output) {
			this.output = output;
		}
		public void run() {

			if (window != null) {
				ChannelPanel panel = window.getCurrentChannelPanel();

				/**
				 * Log this command, if we have logging enabled.
				 */
				if (panel != null && window.logCommands)
					panel.logString("> " + output + "\n");
			}
			
			/**
			 * If we are to echo commands, do so in our specified echo color.  Using
			 * the generic channel for now, unsure what to do about no window
			 */
			if(echo) {
				Main.frame.printText("generic","> ");
				Main.frame.printText("generic",output+"\n",echoColorHEX);
			}
			
			CommandParser.getInstance().doCommand(output, null);
		}
	}

	/**
	 * Turns antialiasing off for the whole paint, border and children included.
	 */
	public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
		super.paint(g2);
	}

	public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
        // The image is drawn before super.paintComponent so the text lands on top. Because the
        // field is not opaque, super doesn't paint over it.
        g2.drawImage(bg, 0, 0, getWidth(), getHeight(), this);

		super.paintComponent(g2);
	}
	
	/**
	 * Runs whatever action is bound to plain Backspace, so it behaves like the key press.
	 * deleteChar does the same for Delete.
	 */
	public void backSpace() {
		ActionListener action  = getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
		action.actionPerformed(new ActionEvent(this, KeyEvent.KEY_PRESSED, "backspace"));
	}
	
	public void deleteChar() {
		ActionListener action  = getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		action.actionPerformed(new ActionEvent(this, KeyEvent.KEY_PRESSED, "delete"));
	}

	/**
	 * This should move the text input cursor back to the beginning of the line.
	 */
	public void moveCursorToBeginning() {
		
		// Move the cursor to the 0th index in the text
		
		this.setCaretPosition(0);
	}
	
	/**
	 * This should move the text input cursor back to the end of the line.
	 */
	public void moveCursorToEnd() {
		// Move the cursor to the end of the text
		this.setCaretPosition(this.getDocument().getLength());
		
	}
	
	/**
	 * This should move the cursor one word forward.
	 */
	public void moveCursorOneWordForward(){
		
		// Skips spaces at the caret, then the word's characters, and stops on the first space
		// after the word. In "ab  cd" the caret moves from 0 to 2; from 2 it goes to the end, 6.
		JTextArea textArea = this;
		
		int pos = textArea.getCaretPosition();

		boolean foundWord = false;
		
		for(int i = pos; i < textArea.getDocument().getLength(); i++) {
			try {
				String s = textArea.getText(i,1);

				if(!s.equals(" ")) { 
					foundWord=true; 
					continue; 
				}
				
				if(!foundWord) { 
					continue;
				}
				
				textArea.setCaretPosition(i);
				
				return;			
			} catch (Exception e) { e.printStackTrace(); }
		}

		textArea.setCaretPosition(textArea.getDocument().getLength());
		
		
	}
	
	/**
	 * This should move the cursor one word backward.
	 */
	public void moveCursorOneWordBackward() {
		// The mirror of the forward move: it skips spaces left of the caret, then the word, and
		// lands just after the space before it. In "ab cd" the caret moves from 5 to 3, and from 3
		// to 0.
		JTextArea textArea = this;
		
		int pos = textArea.getCaretPosition();

		boolean foundWord = false;
		
		for(int i = pos-1; i >= 0; i--) {
			try {
				String s = textArea.getText(i,1);

				if(!s.equals(" ")) { 
					foundWord=true; 
					continue; 
				}
				
				if(!foundWord) { 
					continue;
				}
				
				textArea.setCaretPosition(i+1);
				
				return;			
			} catch (Exception e) { e.printStackTrace(); }
		}

		textArea.setCaretPosition(0);
	
	}

	/**
	 * Removes from the nearest space before the caret, that space included, up to the caret. "say
	 * hello" with the caret at 9 becomes "say". If the character before the caret is a space, only
	 * that space goes.
	 */
	public void deletePreviousWord() {
		JTextArea textArea = this;
		
		int end = textArea.getCaretPosition();
		int start = 0;
		
		for(int i = end - 1; i >= 0; i--) {
			try {
				String s = textArea.getText(i,1);
				
				if(s.equals(" ")) { 
					start = i; 
					break;
				}
			} catch (Exception e) { e.printStackTrace(); return; }
		}

		try {
			textArea.getDocument().remove(start,end-start);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts leading spaces and then non-spaces up to the next space. In "a  bc d" with the caret
	 * at 1, off reaches 4, leaving "a d".
	 */
	public void deleteFromCursorToEndOfWord() {
		JTextArea textArea = this;
		
		int pos = textArea.getCaretPosition();
		
		int off = 0;
		
		boolean foundChar = false;
		
		for(int i = pos; i < textArea.getDocument().getLength(); i++) {
			try {
				String s = textArea.getText(i,1);

				if(!s.equals(" ") || foundChar == false) { off++; }
				else { break; }
				
				if(!s.equals(" ")) { foundChar=true; }
			} catch (Exception e) { e.printStackTrace(); return; }
		}

		try {
			textArea.getDocument().remove(pos, off);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes everything after the caret across all lines, not just the visual row.
	 */
	public void deleteFromCursorToEndOfLine() {
		JTextArea textArea = this;

		int pos = textArea.getCaretPosition();

		int len = textArea.getDocument().getLength() - pos;

		try {
			textArea.getDocument().remove(pos,len);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void filterHistoryUp() {}

	public void filterHistoryDown() {}

	/**
	 * Recalls history only when the field is under 35 pixels tall or all its text is selected. The
	 * same test applies to performHistoryDown.
	 */
	public void performHistoryUp() {
		JTextArea textArea = this;
		if(textArea.getHeight() < 35 || textArea.getText().equals(textArea.getSelectedText())) {
			historyUp();
		}
	}
	
	public void performHistoryDown() {
		JTextArea textArea = this;
		if(textArea.getHeight() < 35 || textArea.getText().equals(textArea.getSelectedText())) {
			historyDown();
		}
	}

	/**
	 * Enter handling used by KeyHandler. Ctrl appends a newline. Otherwise it stores any non-empty
	 * text without the duplicate check. "%%<" lines get no added line feed, "/cls" must match
	 * exactly, and commands run only while connected.
	 */
	public void enterOLD(int keycode, boolean ctrl) {

		if (ctrl) {
			setText(getText() + "\n");
			return;
		}

		String output = getText();
		setText("");
		
		if (output.length() >= 1) {
			history.add(new StringBuffer(output));
			readPointer = history.size();
		}

		ChannelPanel panel;
		if (window != null)
			panel = (ChannelPanel) window.tabPane.getSelectedComponent();
		else
			panel = Main.frame.getChannelPanel("generic");

		if (output.startsWith("%%<")) {
			output = output.replaceAll("ESC", "" + ANSI.ESC);
			output = output.substring(3);

			Main.net.parseBuffer(output);
		}
		else if (panel != null && output.equals("/cls")) {
			panel.textPane.setText(" \n");
		} else if (output.equals("/clc")) {
			setText("");
		} else if (!Main.net.isConnected()) {
			Main.frame.printText("generic",
					"\nNot connected to the game server...\n",false);
		} else {
			CommandParser.getInstance().doCommand(output, null);
		}

		panel.scrollToBottom();
	}
	

	/**
	 * Converts the start of the caret's row to a y position and divides by the row height. A y of
	 * 28 with a row height of 14 gives row 2, counted from 0. It returns 0 if the conversion
	 * fails.
	 */
	public int getLineAtCaret() {

		try {

         // Where are we (true start) in the Document
         int rowStart = Utilities.getRowStart(this, getCaretPosition());

        // Get the rectangle of the where we are
         int rowY = modelToView(rowStart).y;

         // Get the line height
         int rowHeight = getRowHeight();

         int row = rowY / rowHeight;

         return row;

		} catch (Exception e) {

			e.printStackTrace();

		}

		return 0;

	}

	/**
	 * Steps back one entry. An out-of-range index, as with an empty history, is caught and then
	 * fixed by the clamp.
	 */
	private void historyUp() {
		String output = getText();
		setText("");
		setRows(1);
		readPointer--;
		try {
			String text = history.get(readPointer).toString();
			// If the entry equals the text in the field, it steps back once more, so the entry
			// just shown isn't recalled twice.
			if(output.equals(text))
				readPointer--;
		} catch (Exception e) { }
		if (readPointer < 0)
			readPointer++;
		
		// Keeps going back to an entry starting with the last completed text. If none is found it
		// stops at entry 0, which is shown even though it doesn't match.
		if(lastTabbedText != null && history.size() > 0) {
			boolean found = false;
			do {
				if(readPointer < 0) { 
					break; 
				} else {
					String text = history.get(readPointer).toString();
					
					if(text.startsWith(lastTabbedText)) { 
						found = true; 
					} else { 
						readPointer--; 
					}
				}
			} while(!found);
			
			if(readPointer < 0) { readPointer = 0; }
		}
		
		// Text typed before browsing started is appended to history so it is kept. This happens
		// after the entry to show was chosen.
		if(!showingHistory && output.length() >= 1) {
			history.add(new StringBuffer(output));
		}
		
		if (readPointer <= history.size() && history.size() > 0) {
			setText(history.get(readPointer).toString());
			setCaretPosition(0);
			if(stickyOnHistory) {
				selectAll();
			} else {
				setCaretPosition(getText().length());
			}
			showingHistory = true;
		}
	}
	
	private void historyDown() {
		
		// Down with the caret at the end of text that isn't fully selected stores the text and
		// clears the field instead of recalling. An empty field also takes this branch, because
		// getSelectedText returns null when nothing is selected.
		if(getCaretPosition() >= getText().length() && !getText().equals(getSelectedText())) {
			addToHistory(getText());
			setText("");
			setRows(1);
			setCaretPosition(0);
			
			return;
		}
		
		setText("");
		setRows(1);
		readPointer++;
		
		// Stops at the newest entry rather than moving past it.
		if (readPointer >= history.size()) readPointer--;
		
		// Moves forward to an entry starting with the last completed text. If none is found,
		// readPointer ends at history.size() and the field stays empty.
		if(lastTabbedText != null && history.size() > 0) {
			boolean found = false;
			do {
				if(readPointer >= history.size()) { 
					break; 
				} else {
					String text = history.get(readPointer).toString();
					
					if(text.startsWith(lastTabbedText)) { 
						found = true; 
					} else { 
						readPointer++; 
					}
				}
			}while(!found);
		}
		if (readPointer < history.size() && history.size() > 0) {
			setText(history.get(readPointer).toString());
			setCaretPosition(0);
			if(stickyOnHistory) {
				selectAll();
			} else {
				setCaretPosition(getText().length());
			}
		}
	}

	/**
	 * Consuming Backspace on an empty field keeps the bound delete-previous action from running.
	 */
	public class BellRemovalAdapter extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			switch (e.getKeyCode()) {

			case KeyEvent.VK_BACK_SPACE:
				if (getText().length() < 1)
					e.consume();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Uses the same panel choice as enter(). In split-scrollback mode it opens the scrollback at
	 * its bottom if needed and moves it up one block, keeping the main view at the bottom.
	 * Otherwise it scrolls the main view up one block and turns on scroll lock.
	 */
	public void scrollUp() {

		ChannelPanel pane;
		if (window != null)
			pane = (ChannelPanel) window.tabPane.getSelectedComponent();
		else
			pane = Main.frame.getChannelPanel("generic");

		if (pane != null) {
		
			if(pane.isSplitScrollback()) {
				
				downCount = 0;
			
				if (!pane.isScrollBack()) {
					pane.showScrollBack(true);
					pane.scrollBackToBottom();
				}
				pane.scrollBar.setValue(pane.scrollBar.getValue()
						- pane.scrollBar.getBlockIncrement(-1));
				pane.textPane.setCaretPosition(0);
				pane.scrollToBottom();		
			
			} else {
			
			pane.scrollPane
					.getVerticalScrollBar()
					.setValue(
							pane.scrollPane.getVerticalScrollBar().getValue()
									- pane.scrollPane.getVerticalScrollBar()
											.getBlockIncrement(-1));

			pane.setScrollLock(true);
			}
		}
	}

	/**
	 * Counts Page Down presses that found the split scrollback near its bottom. The second such
	 * press closes the scrollback, and scrollUp resets the count.
	 */
	int downCount = 0;

	public void scrollDown() {

		ChannelPanel pane;
		if (window != null)
			pane = (ChannelPanel) window.tabPane.getSelectedComponent();
		else
			pane = Main.frame.getChannelPanel("generic");

		if (pane != null) {
		
			if(pane.isSplitScrollback()) {
			
				// With split scrollback closed, Page Down does nothing.
				if(!pane.isScrollBack()) {
					return;
				} else {
			
				pane.scrollBar.setValue(pane.scrollBar.getValue()
						+ pane.scrollBar.getBlockIncrement(1));
						
				pane.textPane.setCaretPosition(0);
				pane.scrollToBottom();
				
				// Tests whether the visible bottom is within one block of the maximum: value 900,
				// visible 100, maximum 1050 and block 80 give 1000 > 970.
				if(pane.scrollBar.getValue()+pane.scrollBar.getVisibleAmount() > pane.scrollBar.getMaximum()-pane.scrollBar.getBlockIncrement(1)) {
					if(downCount > 0) {
						pane.showScrollBack(false);
						downCount = 0;						
					} else {
						downCount++;
					}	
				} 
			}
		
			} else {
			
			pane.scrollPane
					.getVerticalScrollBar()
					.setValue(
							pane.scrollPane.getVerticalScrollBar().getValue()
									+ pane.scrollPane.getVerticalScrollBar()
											.getBlockIncrement(1));

			// The same near-bottom test releases scroll lock in the unsplit view.
			if (pane.scrollPane.getVerticalScrollBar().getValue()
					+ pane.scrollPane.getVerticalScrollBar()
							.getVisibleAmount() > pane.scrollPane
					.getVerticalScrollBar().getMaximum()
					- pane.scrollPane.getVerticalScrollBar().getBlockIncrement(
							1)) {
				pane.setScrollLock(false);
			}
			}
		}
	}

	/**
	 * Key dispatcher that sends Enter to enterOLD, the page keys to scrolling, and Backspace to
	 * the empty-field check. Up and Down only print a message.
	 */
	public class KeyHandler extends KeyAdapter {
	
		public void keyPressed(KeyEvent e) {
			int code = 0;
			try {
				code = e.getKeyCode();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			switch (code) {

			case KeyEvent.VK_DOWN:
				System.out.println("NOT IN USE");
				break;

			case KeyEvent.VK_UP:
				System.out.println("NOT IN USE");
				break;

			case KeyEvent.VK_ENTER:
				enterOLD(e.getKeyCode(), e.isControlDown());
				e.consume();
				break;

			case KeyEvent.VK_PAGE_UP:
				scrollUp();
				e.consume();
				break;

			case KeyEvent.VK_PAGE_DOWN:
				scrollDown();
				e.consume();
				break;

			case KeyEvent.VK_BACK_SPACE:
				if (getText().length() < 1)
					e.consume();
				break;

			default:

			}
		}

	}
}
