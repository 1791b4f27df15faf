/*
 * Shows a channel's parsed output as styled text and handles the mouse on it: link hover and
 * opening, clickable commands, copy-on-select, target selection, search highlighting, grep,
 * tab-completion lookup and scrollback trimming. Output goes through addString into
 * performAddString. That method walks the stripped text one character at a time and turns each
 * ParsedAttribute's start and end into changes on the shared SimpleAttributeSet. It queues runs on
 * the BatBatchDocument and then processes the batch. A trailing line feed is held back in the
 * newline flag and written again at the start of the next call, so calls must not interleave,
 * hence the synchronization.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.interfaces.BatTextArea;
import com.garvetec.batclient.interfaces.ParsedAttribute;
import com.garvetec.batclient.interfaces.ParsedResult;
import com.garvetec.batclient.scripting.GlobalManager;
import com.garvetec.batclient.util.CMDTextAttribute;
import com.garvetec.batclient.util.HTMLTextAttribute;
import com.garvetec.batclient.util.Logger;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.TextAttribute;
import java.net.URL;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class BatTextPane extends JTextPane implements BatTextArea {
	/**
	 * Running style carried from one appended run to the next and across calls, so a colour left
	 * open by one line stays on for the following text.
	 */
	private SimpleAttributeSet set;
	/**
	 * Black with zero alpha, assigned again by every constructor call.
	 */
	public static Color TRANSPARENT_BG;

	float lightBoldMultiplier = 1.5f;
	/**
	 * While true, paint and paintComponent draw nothing.
	 */
	boolean paintLock = false;
	ChannelPanel pane;
	public Logger log;
	boolean noScroll = false;
	/**
	 * Set while a mouse button is held; appending skips auto-scroll then, so a selection being
	 * dragged is not moved.
	 */
	public boolean mousePressed = false;
	BufferedStyledDocumentBuilder docBuilder;


	public BatTextPane() {
		this(null);
	}
	
	public void setNoScroll(boolean noscroll) {
		this.noScroll = noscroll;
	}

	@Override
	public void setText(String text) {
		cls();
		addString(new ParsedResult(text));
	}
	
	/**
	 * The cast means the given document must be a DefaultStyledDocument subclass. It replaces the
	 * one built by the other constructor.
	 */
	public BatTextPane(ChannelPanel pane, BatBatchDocument doc) {
		this(pane);
		setDocument((DefaultStyledDocument)doc);
	}

	/**
	 * Builds with its own document. The pane may be null, in which case every scroll and
	 * scrollback step is skipped.
	 */
	public BatTextPane(ChannelPanel pane) {
		super(new BatTextDocumentV199());
		this.pane = pane;
		log = null;
		set = new SimpleAttributeSet();
		TRANSPARENT_BG = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue(), 0);
		setOpaque(false);
		setForeground(Color.LIGHT_GRAY);
		setMargin(new Insets(0, 0, 0, 0));

		try {			
			// Probes for Courier New, then Monospaced, and reports the result on standard output;
			// if neither family resolves, all installed family names are printed.
			Font f = new Font("Courier New", Font.PLAIN, 12);
			if (f != null && f.getFamily().equals("Courier New"))
				System.out.println("Setting default font Courier New");
			else {
				f = new Font("Monospaced", Font.PLAIN, 12);
				if (f != null) {
					System.out.println("Tried creating font for Monospaced PLAIN size 12");
					System.out.println("Font name returned: "+f.getFontName());
					System.out.println("Font family returned: "+f.getFamily());
				}
				if (f != null && f.getFamily().equals("Monospaced")) {
					System.out.println("Setting default font Monospaced");
				}
				else {
					System.out.println("FOUND NO DEFAULT FONT...");
					System.out.println("AVAILABLE FONT NAMES:");
					GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
					String[]  fontNames = ge.getAvailableFontFamilyNames();
					for (int i = 0; i < fontNames.length; i++)
						System.out.println(fontNames[i]);
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setEditable(false);
		
		this.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Finds the text under the pointer; only http and https words get the hand cursor
				// and a tooltip holding the full link.
				int loc = viewToModel(e.getPoint());
				String word = getClickedLink(loc);
				if (word.startsWith("http://") || 
						word.startsWith("https://")) {
					BatTextPane.this.setCursor(Main.handCursor);
					BatTextPane.this.setToolTipText(word);
				}
				else {
					BatTextPane.this.setCursor(Main.defCursor);
					BatTextPane.this.setToolTipText(null);
				}
			}
		});
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				mousePressed = false;
				String selected = getSelectedText();
				// Any selection longer than one character is copied to the system clipboard as
				// soon as the button is released.
				if (selected != null && selected.length() > 1) {
					StringSelection selection = new StringSelection(selected);
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
					if (BatTextPane.this.pane != null)
						BatTextPane.this.pane.scrollToBottom();
				}
				if (SwingUtilities.isRightMouseButton(e)) {
					System.out.println("Right button clicked");
					JPopupMenu menu = new JPopupMenu();
					menu.setUI(new BatPopupMenuUI());
					BatMenuItem copy = new BatMenuItem("Copy");
					copy.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							String selected = getSelectedText();
							if (selected != null && selected.length() > 0) {
								StringSelection selection = new StringSelection(selected);
								Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
							}
						}	
					});
					menu.add(copy);
					// Adds up the preferred heights of the menu items.
					int h = 0;
					MenuElement[] menus = menu.getSubElements();
					for (int i = 0; i < menus.length; i++)
						h += menus[i].getComponent().getPreferredSize().height;
					menu.setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
					menu.show(BatTextPane.this, e.getX(), e.getY());
					menu.setSelected(null);
					System.out.println("Showing menu...");
				}
			}
			@Override
			public void mousePressed(MouseEvent e) {
				mousePressed = true;
				int loc = viewToModel(e.getPoint());
				DefaultStyledDocument doc = (DefaultStyledDocument)getDocument();
				Element el = doc.getCharacterElement(loc);
				AttributeSet as = el.getAttributes();
				// A character styled with a command attribute acts as a button: pressing it sends
				// that command over the network at once.
				CMDTextAttribute cmd = (CMDTextAttribute)as.getAttribute(CMDTextAttribute.attribute);

				if (cmd != null) {
					if (BatTextPane.this.pane != null) {
						// Clearing the flag here lets output keep auto-scrolling, since no drag
						// selection follows a command click.
						mousePressed = false;
						BatTextPane.this.pane.scrollToBottom();
					}
					System.out.println("cmd is not null");
					Main.net.send(cmd.getCommand());
				}
			}
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					// Stores the word under the caret as both the selected and latest target, even
					// when it is an empty string.
					String select = getClickedWord();
					GlobalManager.getInstance().set("selectedTarget", select);
					GlobalManager.getInstance().set("latestTarget", select);
					Main.frame.statusMonitor.setSelectedTarget(select);
					
					// getClickedWord selects the word through select(start, stop), which leaves
					// the caret at its end, so the link lookup starts from there.
					String word = getClickedLink(getCaretPosition());
					if (word.startsWith("http://")) {
						try {
							Desktop.getDesktop().browse(new URL(word).toURI());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					else if (word.startsWith("https://")) {
						try {
							Desktop.getDesktop().browse(new URL(word).toURI());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
						
				}
			}
		});		

	}
	
	public int getLength() {
		return getDocument().getLength();
	}
	
	public String getClickedLink(int pos) {
		DefaultStyledDocument doc = (DefaultStyledDocument)getDocument();
		try {
			int j;
			for (j = pos; j >= 0; j--) {
				String str = doc.getText(j, 1);
				if (str.equals(" ") || str.equals("'") || str.equals("\n")) {
					break;
				}
			}
			int start = j + 1;
			for (j = pos; j < doc.getLength(); j++) {
				String str = doc.getText(j, 1);
				if (str.equals(" ") || str.equals("\n")) {
					break;
				}
			}
			int stop = j;
			if (stop - start < 2) {
				return "";
			}
			String word = doc.getText(start, stop-start);
			word = word.trim();
			word = word.replaceAll("\n", "");
			if (word.startsWith("'"))
				word = word.substring(1);
			if (word.endsWith("'"))
				word = word.substring(0, word.length()-1);
			if (word.endsWith("."))
				word = word.substring(0, word.length()-1);
			return word;
		}
		catch (BadLocationException e) {
			Main.frame.printText("bug", ""+e);
			return "";
		}
	}
	
	/**
	 * Scans paragraphs from the last line upward, so newer output is tried first; returns null
	 * when no line yields a completion.
	 */
	public String findTabWord(String tabword, TabCompleteIndex tabIndex) {
		DefaultStyledDocument doc = (DefaultStyledDocument)getDocument();
		Element map = doc.getDefaultRootElement();
		int n = map.getElementCount();
		for (int i = n-1; i >= 0; i--) {
			Element e = map.getElement(i);
			try {
				String line = doc.getText(e.getStartOffset(), e.getEndOffset()-e.getStartOffset());
				String completed = findTabInLine(tabword, line, tabIndex);
				if (completed != null)
					return completed;
			}
			catch (BadLocationException ble) {
				System.out.println("Error in findTabWord()!");
			}
		}
		return null;
	}
	
	Highlighter.HighlightPainter myHighlightPainter = new MyHighlightPainter(Color.decode("#0000FF"));
	/**
	 * A separate painter type lets removeHighlights drop only search marks, leaving the selection
	 * highlight and other painters alone.
	 */
	class MyHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
		public MyHighlightPainter(Color color) {
			super(color);
		}
	}

	private void removeHighlights() {
		Highlighter hilite = this.getHighlighter();
		Highlighter.Highlight[] hilites = hilite.getHighlights();

		for (int i=0; i<hilites.length; i++) {
			if (hilites[i].getPainter() instanceof MyHighlightPainter) {
				hilite.removeHighlight(hilites[i]);
			}
		}
	}

	public void clearSearch() {
		removeHighlights();
	}

	/**
	 * Case-insensitive and non-overlapping, because each new search starts one word length past
	 * the last hit. Example: "aa" in "AAAA" highlights offsets 0 and 2. The first pass starts at 0
	 * since wordLength is still 0.
	 */
	public void performSearch(String word) {
		removeHighlights();
		Highlighter hilite = getHighlighter();
		Document doc = this.getDocument();
		String text=null;

		try {
			text = doc.getText(0, doc.getLength());
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
		String lowerCaseTextString = text.toLowerCase();
		String lowerCaseWord = word.toLowerCase();        

		int offset = 0;
		int wordLength = 0;
		int lastMatch = -1;
		// An empty word would match at every offset without moving on, so it finds nothing.
		while ((offset != -1) && word.length() > 0) {
		      offset = lowerCaseTextString.indexOf(lowerCaseWord, offset+wordLength); // Next occurrence.
		      if(offset != -1){
		        lastMatch = offset;
		        try { 
		          hilite.addHighlight(offset, offset + word.length(), myHighlightPainter);
		        } catch (BadLocationException ex) {
		        	ex.printStackTrace();
		        }
		      }
		      wordLength = word.length();
		    }
		// The caret goes to the end of the last match; with no match it stays where it is.
		if (lastMatch != -1)
			this.setCaretPosition(lastMatch + word.length());
		pane.setScrollLock(true);
	}
	
	public String[] performGrep(String grep) { 
		Document doc = this.getDocument();
		// The first four characters of the command are dropped and every double quote is removed
		// before compiling. Input shorter than four characters throws, and so does a pattern that
		// is not a valid regex.
		Pattern parsedGrep = Pattern.compile(grep.substring(4).replaceAll("\"", "")); // Retrieve the pattern of the grep command given
		String[] text=null;
		String[] NO_GREP =  new String[0]; // can't have null or error on null.length()
		
		try {
			text = doc.getText(0, doc.getLength()).split("\\r?\\n"); //split on each newline
			// asPredicate matches anywhere in a line. distinct keeps each matching line once, in
			// first-seen order.
			return Arrays.stream(text).filter(parsedGrep.asPredicate()).distinct().toArray(String[]::new);
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
		
		return NO_GREP;
	}

	/**
	 * Only space-separated tokens of at least four characters that start with tabword, ignoring
	 * case, count. Each passed-over match is recorded in history and advances currentIndex, so
	 * findIndex picks the nth match. Example: tabword "ab", line "abcd abce", findIndex 1,
	 * currentIndex 0: "abcd" is recorded and the index becomes 1, then "abce" is returned. A token
	 * already in history is skipped even at the wanted index.
	 */
	public static String findTabInLine(String tabword, String line, TabCompleteIndex tabIndex) {
		StringTokenizer st = new StringTokenizer(line, " ");
		while (st.hasMoreTokens()) {
			String completedWord = st.nextToken();
			if (completedWord.length() < 4 || !completedWord.toLowerCase().startsWith(tabword.toLowerCase()))
				continue;
			if (tabIndex.findIndex == tabIndex.currentIndex && tabIndex.history.get(completedWord) == null)
				return completedWord;
			tabIndex.history.put(completedWord, completedWord);
			tabIndex.currentIndex++;
		}
		return null;
	}

	@Override
	public void clear() {
		BatBatchDocument d = getBatBatchDocument();
		int len = d.getLength();
		if (len > 0) {
			try {
				d.remove(0, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Dropping the held-back line feed keeps the next output from starting with an empty line.
		newline = false;
	}

	public void cls() {
		clear();
		newline = false;
	}

	@Override
	public void paintComponent(Graphics g) {
		if (paintLock)
			return;
		Graphics2D g2d = (Graphics2D)g;
		ChannelWindow win = null;
		if (pane != null)
			win = pane.window;
		if (win != null) {
			// Rendering hints follow the owning window's antialiasing and speed settings. With no
			// window, all antialiasing is off and speed is preferred.
			if (win.antialiasing)
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			else
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			if (win.speedOverQuality)
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
			else
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
		else {
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		super.paintComponent(g);
	}

	@Override
	public void paint(Graphics g) {
		if (paintLock)
			return;
		super.paint(g);
	}

	private void addStringNoColor(ParsedResult text) {
		text.setAttributes(new ArrayList<ParsedAttribute>());
		addString(text);
	}
	
	/**
	 * Wraps performAddString so an append can be handed to code that takes a Runnable.
	 */
	private class PrintRunnable implements Runnable {
		ParsedResult text;
		
		public PrintRunnable(ParsedResult text) {
			this.text = text;
		}
		
		@Override
		public void run() {
			performAddString(text);
		}
		
	}

	@Override
	public void addString(ParsedResult text) {
		performAddString(text);
	}

	/**
	 * Changes the colour values in place, so the caller's ParsedResult keeps the replacement
	 * colour afterwards.
	 */
	private void removeTextColors(ArrayList<ParsedAttribute> attrs) {
		for (ParsedAttribute pa : attrs) {
			if (pa.getAttribute() == TextAttribute.FOREGROUND)
				pa.setValue(Main.textParser.ansi.instance_w);
		}
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}
	
	public synchronized void performAddString(ParsedResult text) {
		if (log != null) {
			// The channel log gets either the stripped text or the original text, depending on the
			// pane's ANSI logging setting.
			if (!pane.ansiLogging)
				log.log(text.getStrippedText());
			else
				log.log(text.getOriginalText());
				
		}
		if (Main.log != null)
			Main.log.log(text.getStrippedText());
		if (Main.ansiLog != null)
			Main.ansiLog.log(text.getOriginalText());

		ArrayList<ParsedAttribute> removed = new ArrayList<ParsedAttribute>();
		ArrayList<ParsedAttribute> newAttrs = new ArrayList<ParsedAttribute>();
		BatBatchDocument d = (BatBatchDocument)getDocument();
		
		// Writes back the line feed the previous call held back.
		if (newline) {
			d.appendBatchLineFeed(set);
			newline = false;
		}
		
		if (Main.frame != null && Main.frame.noColor) {
			removeTextColors(text.getAttributes());
		}
		
		// Bold and underline left on by the previous call are dropped here. The parser opens bold
		// again at position 0 while it is still on.
		set.removeAttribute(StyleConstants.ColorConstants.Bold);
		set.removeAttribute(StyleConstants.ColorConstants.Underline);
		
		StringBuffer buf = new StringBuffer();
		int offs = d.getLength()-1;
		if (offs < 0) offs = 0;
		String cleanText = text.getStrippedText();
		for (int i = 0; i < cleanText.length(); i++) {
			char c = cleanText.charAt(i);
			newAttrs.clear();
			removed.clear();
			// Attributes ending at i are removed before those starting at i are added.
			// removeAttribute clears the whole key whatever its value, so adding first would wipe
			// a colour that starts where another ends. An attribute ending at i+1 is applied again
			// at i. Example: red over [0,5) and blue over [2,4): blue covers 2 and 3; at i=4
			// blue's removal clears the foreground and red is put back for character 4.
			for (ParsedAttribute pa : text.getAttributes()) {
				if (pa.getStart() == i) {
					newAttrs.add(pa);
				}
				if (pa.getEnd() == i) {
					removed.add(pa);								
				}
				if (pa.getEnd() == i+1)
					newAttrs.add(pa);
			}
			if (newAttrs.size() > 0 || removed.size() > 0) {
				// Pending text is flushed before the style changes, so it keeps the style it was
				// read under.
				if (buf.length() > 0) {
					d.appendBatchString(buf.toString(), set);
					buf = new StringBuffer();
				}
				for (ParsedAttribute pa : removed) {
					removeAttribute(set, pa.getAttribute(), pa.getValue());
				}
				for (ParsedAttribute pa : newAttrs) {
					addAttribute(set, pa.getAttribute(), pa.getValue());
				}
			}
			if (c == '\n') {
				if (buf.length() > 0) {
					d.appendBatchString(buf.toString(), set);
					buf = new StringBuffer();
				}
				else if (i+1 >= cleanText.length()) {
					d.appendBatchLineFeed(set);
				}
				d.appendBatchLineFeed(set);
			}
			else
				buf.append(c);
		}
		if (buf.length() > 0) {
			d.appendBatchString(buf.toString(), set);
		}
		try {
			// Processes the queue at the document's last index, or at 0 while it is empty.
			offs = d.getLength()-1;
			if (offs < 0) offs = 0;
			d.processBatchUpdates(offs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// newline hack
		try {
			// A trailing line feed is removed and remembered in newline, so between calls the
			// document never ends in one. On an empty document the read at -1 throws and is only
			// printed.
			if (d.getText(d.getLength()-1,1).equals("\n")) {
				d.remove(d.getLength()-1, 1);
				newline = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!noScroll && !mousePressed) {
			// Trimming happens only when a positive scrollback size is exceeded. The view is
			// scrolled before and after the cut so it ends up on the newest line.
			if (pane != null && this.getDocument().getLength() > pane.getScrollbackSize() && pane.getScrollbackSize() > 0)  {
				pane.scrollToBottom();
				cutScrollBack();
				pane.scrollToBottom();
			}
			else if (pane != null)
				pane.scrollToBottom();					
		}		
	}
	
	static long totalMs = 0;
	/**
	 * Appends all of the stripped text at once, then applies each attribute by offset, counting
	 * from where the new text begins in the document.
	 */
	public synchronized void addString_ORIG(ParsedResult text) {
		if (Main.frame.noColor) {
			addStringNoColor(text);
			return;
		}
		BatBatchDocument d = getBatBatchDocument();

				append(d, text.getStrippedText(), null);

				int length = text.getStrippedText().length();
				for (ParsedAttribute pa : text.getAttributes()) {
					SimpleAttributeSet set = new SimpleAttributeSet();
					addAttribute(set, pa.getAttribute(), pa.getValue());
					d.setCharacterAttributes(d.getLength()-length+pa.getStart()+1, pa.getEnd()-pa.getStart(), set, false);
				}
		
		if (!noScroll && !mousePressed) {
			if (pane != null && this.getDocument().getLength() > pane.getScrollbackSize())  {
				pane.scrollToBottom();
				cutScrollBack();
				pane.scrollToBottom();
			}
			else if (pane != null)
				pane.scrollToBottom();
		}
	}
	
	private synchronized void addString_BLANK(ParsedResult text) {
		// Same steps as addString_ORIG, but also adds the time of each call to totalMs and prints
		// the running total.
		long startMs = System.currentTimeMillis();
		if (Main.frame.noColor) {
			addStringNoColor(text);
			return;
		}
		BatBatchDocument d = getBatBatchDocument();

				append(d, text.getStrippedText(), null);

				int length = text.getStrippedText().length();
				for (ParsedAttribute pa : text.getAttributes()) {
					SimpleAttributeSet set = new SimpleAttributeSet();
					addAttribute(set, pa.getAttribute(), pa.getValue());
					d.setCharacterAttributes(d.getLength()-length+pa.getStart()+1, pa.getEnd()-pa.getStart(), set, false);
				}
		
		if (!noScroll && !mousePressed) {
			if (pane != null && this.getDocument().getLength() > pane.getScrollbackSize())  {
				pane.scrollToBottom();
				cutScrollBack();
				pane.scrollToBottom();
			}
			else if (pane != null)
				pane.scrollToBottom();					
		}
		long endMs = System.currentTimeMillis();
		totalMs += (endMs-startMs);
		System.out.println("Total ms: "+totalMs+" ms");
	}
	
	public BatBatchDocument getBatBatchDocument() {
		return (BatBatchDocument)getDocument();
	}
	
	private void addString_OLD(AttributedString string) {
		AttributedCharacterIterator iterator = string.getIterator();
		StringBuffer buf = new StringBuffer();
		SimpleAttributeSet set = new SimpleAttributeSet();

		int index = 0;
		// Each pass copies one run of characters with identical attributes, up to getRunLimit. The
		// run goes in as a single insert, and a fresh style set is used for each run.
		while (index < iterator.getEndIndex() && iterator.current() != CharacterIterator.DONE) {
			Map<AttributedCharacterIterator.Attribute,Object> attributes = iterator.getAttributes();
			int end = iterator.getRunLimit(attributes.keySet());
			while (index < end) {
				char c = iterator.current();
				if (c == '\uffff') {
					break;
				}
				buf.append(c);
				iterator.next();
				index++;
			}
			Iterator<Map.Entry<AttributedCharacterIterator.Attribute,Object>> attrI = attributes.entrySet().iterator();
			while (attrI.hasNext()) {
				Map.Entry<AttributedCharacterIterator.Attribute,Object> entry = attrI.next(); 
				addAttribute(set, entry.getKey(), entry.getValue());
			}
			append(getBatBatchDocument(), buf.toString(), set);
			buf = new StringBuffer();
			set = new SimpleAttributeSet();
		} 
		if (pane != null && this.getDocument().getLength() > pane.getScrollbackSize()) {
			cutScrollBack();
			pane.scrollToBottom();
		}
		else if (pane != null)
			pane.scrollToBottom();
	}

	public void addText(String text) {
		addString(new ParsedResult(text));
	}

	/**
	 * Two separate if chains: the first handles colours and bold, the second regular weight,
	 * underline, command and link keys. A WEIGHT key can therefore reach both. Bold is removed on
	 * WEIGHT_BOLD only when light bold is off; ending a link also clears its underline.
	 */
	private void removeAttribute(SimpleAttributeSet set, AttributedCharacterIterator.Attribute key, Object value) {
		if (key == TextAttribute.FOREGROUND) {
			set.removeAttribute(StyleConstants.ColorConstants.Foreground);
		}
		else if (key == TextAttribute.BACKGROUND) {
			set.removeAttribute(StyleConstants.ColorConstants.Background);
		}
		else if (Main.frame != null && !Main.frame.isLightBold() && key == TextAttribute.WEIGHT && value == TextAttribute.WEIGHT_BOLD) {
			set.removeAttribute(StyleConstants.ColorConstants.Bold);
		}
		if (key == TextAttribute.WEIGHT && value == TextAttribute.WEIGHT_REGULAR) {
			set.removeAttribute(StyleConstants.ColorConstants.Bold);
		}
		else if (key == TextAttribute.UNDERLINE) {				
			if (value == TextAttribute.UNDERLINE_ON) {			
				set.removeAttribute(StyleConstants.ColorConstants.Underline);
			}
			else {
				set.removeAttribute(StyleConstants.ColorConstants.Underline);
			} 
		}
		else if (key == CMDTextAttribute.textAttribute) {
			set.removeAttribute(CMDTextAttribute.attribute);				
		}
		else if (key == HTMLTextAttribute.htmlAttribute) {
			set.removeAttribute(HTMLTextAttribute.attribute);
			set.removeAttribute(StyleConstants.ColorConstants.Underline);
		}
	}
	

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// If setFont runs during superclass construction, set is still null. Otherwise the running
		// style takes the new family and size, so later appends use them.
		if (font != null && set != null) {
			StyleConstants.setFontFamily(set, font.getFamily());
			StyleConstants.setFontSize(set, font.getSize());
		}
	}
	
	/**
	 * Mirrors removeAttribute. When light bold is on, WEIGHT_BOLD sets no bold style.
	 * WEIGHT_REGULAR sets bold to false explicitly, and a link attribute turns underline on with
	 * it.
	 */
	private void addAttribute(SimpleAttributeSet set, AttributedCharacterIterator.Attribute key, Object value) {
		if (key == TextAttribute.FOREGROUND) {
			set.addAttribute(StyleConstants.ColorConstants.Foreground, value);
		}
		else if (key == TextAttribute.BACKGROUND) {
			set.addAttribute(StyleConstants.ColorConstants.Background, value);
		}
		else if (Main.frame != null && !Main.frame.isLightBold() && key == TextAttribute.WEIGHT && value == TextAttribute.WEIGHT_BOLD) {
			set.addAttribute(StyleConstants.ColorConstants.Bold, new Boolean(true));				
		}
		if (key == TextAttribute.WEIGHT && value == TextAttribute.WEIGHT_REGULAR) {
			set.addAttribute(StyleConstants.ColorConstants.Bold, new Boolean(false));				
		}
		else if (key == TextAttribute.UNDERLINE) {				
			if (value == TextAttribute.UNDERLINE_ON) {			
				set.addAttribute(StyleConstants.ColorConstants.Underline, new Boolean(true));
			}
			else {
				set.addAttribute(StyleConstants.ColorConstants.Underline, new Boolean(false));
			} 
		}
		else if (key == CMDTextAttribute.textAttribute) {
			set.addAttribute(CMDTextAttribute.attribute, value);				
		}
		else if (key == HTMLTextAttribute.htmlAttribute) {
			set.addAttribute(HTMLTextAttribute.attribute, value);
			set.addAttribute(StyleConstants.ColorConstants.Underline, new Boolean(true));
		}
	}

	/**
	 * True when the last line feed of the text so far was taken off the document and has not yet
	 * been written back.
	 */
	boolean newline = false;
	/**
	 * Offsets are passed as length-1 because insertString adds one, so text goes at the end.
	 * Example: length 10 gives offset 9, and the insert lands at 10.
	 */
	private void append(BatBatchDocument d, String str, SimpleAttributeSet set) {
		if (newline) {
			insertString(d, d.getLength()-1, "\n", null, false); // No log dupe
			newline = false;
		}
		insertString(d, d.getLength()-1, str, set, true);
		try {
			if (d.getText(d.getLength()-1,1).equals("\n")) {
				d.remove(d.getLength()-1, 1);
				newline = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the oldest tenth of the scrollback size in characters. Example: a size of 5000 cuts
	 * 500. Nothing happens when scrolled back, when scroll lock is on, or when the cut would be
	 * zero or reach the whole document. Errors are swallowed.
	 */
	private void cutScrollBack() {
		if (pane == null || pane.isScrollBack() || pane.scrollLock)
			return;
		
		try {
			int cut = (int)(pane.getScrollbackSize() * 0.1);
			System.out.println("Cutting scrollback: "+cut);
			if (cut > 0 && cut < getDocument().getLength())
				getDocument().remove(0, cut);
		} catch (Exception e) {}
	}
	
	private void insertString(BatBatchDocument d, int offset, String str, SimpleAttributeSet set, boolean useLog) {
		if (log != null && useLog) {
			log.log(str);
		}
		try {
			// An empty document always takes the text at 0, whatever offset is given.
			if (d.getLength() < 1)
				d.insertString(0, str, set);
			else {
				d.insertString(offset+1, str, set);
			}
		} catch (Exception e) {
			System.out.println("Doc:"+d.getLength());
			System.out.println("off:"+offset);
			System.out.println("str:"+str.length());
			e.printStackTrace();
		}
	}

	/**
	 * Takes only ASCII letters on both sides of the caret. Example: with the caret inside "orc."
	 * this returns "orc" and selects it. Fewer than two letters give "" and leave the selection
	 * unchanged.
	 */
	public String getClickedWord() {
		int pos = getCaretPosition();
		Document doc = getDocument();
		try {
			int j;
			for (j = pos; j >= 0; j--) {
				String str = doc.getText(j, 1);
				if (!str.matches("[a-zA-Z]"))
					break;
			}
			int start = j + 1;
			for (j = pos; j < doc.getLength(); j++) {
				String str = doc.getText(j, 1);
				if (!str.matches("[a-zA-Z]"))
					break;
			}
			int stop = j;
			if (stop - start < 2)
				return "";
			String word = doc.getText(start, stop-start);
			select(start, stop);
			return word;
		}
		catch (BadLocationException e) {
			System.out.println(""+e);
			return "";
		}
	}	

	public float getLightBoldMultiplier() {
		return lightBoldMultiplier;
	}

	public void setLightBoldMultiplier(float lightBoldMultiplier) {
		this.lightBoldMultiplier = lightBoldMultiplier;
	}

}
