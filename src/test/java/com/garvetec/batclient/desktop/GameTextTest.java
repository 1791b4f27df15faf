// J4: game text with ANSI colours and inline markup, URL and command links, word-click target.
package com.garvetec.batclient.desktop;

import static com.garvetec.batclient.ClientHarness.edt;
import static com.garvetec.batclient.ClientHarness.ensureLoggedIn;
import static com.garvetec.batclient.ClientHarness.gameLog;
import static com.garvetec.batclient.ClientHarness.serverSend;
import static com.garvetec.batclient.ClientHarness.waitForGameLog;
import static com.garvetec.batclient.ClientHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.ClientHarness;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.scripting.GlobalManager;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GameTextTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	static BatTextPane generic() {
		return Main.frame.getChannelPanel("generic").textPane;
	}

	/** The offset of the last occurrence of text in the generic pane, plus shift. */
	static int offset(String text, int shift) throws Exception {
		return edt(() -> {
			Document doc = generic().getDocument();
			// lastIndexOf picks the newest copy of the text, so lines left in the pane by earlier
			// sends do not get in the way. Text that is not found gives -1 plus shift.
			return doc.getText(0, doc.getLength()).lastIndexOf(text) + shift;
		});
	}

	/**
	 * Returns the attributes of the leaf character element that covers offset, which is the style
	 * run that character belongs to.
	 */
	static AttributeSet attributesAt(int offset) throws Exception {
		return edt(() -> ((StyledDocument) generic().getDocument()).getCharacterElement(offset).getAttributes());
	}

	/** Sends mouse events to the generic pane over the character at offset. */
	static void mouse(int offset, int... ids) throws Exception {
		edt(() -> {
			BatTextPane pane = generic();
			// The event point is 2 pixels right of the character's left edge, at its vertical
			// middle, so it falls inside the glyph.
			Rectangle r = pane.modelToView2D(offset).getBounds();
			for (int id : ids) {
				// Moves carry no button and no modifier. Presses, releases and clicks carry button
				// 1 with its down mask and a click count of 1.
				pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK,
						r.x + 2, r.y + r.height / 2, 1, false, id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
			}
			return null;
		});
	}

	@Test
	void ansiColoursAndInlineColourReachTheWindow() throws Exception {
		ensureLoggedIn();
		serverSend("\\e[1;31mRedword\\e[0m then \\e<20FFFF00\\e|yellowword\\e>20 done");
		waitForText("generic", "Redword then yellowword done");
		// The shifts of 1 or 2 step past the first letter or a leading space, so each check lands
		// inside its own run.
		assertEquals(new Color(255, 0, 0), StyleConstants.getForeground(attributesAt(offset("Redword", 1))));
		assertEquals(new Color(255, 255, 0), StyleConstants.getForeground(attributesAt(offset("yellowword", 1))));
		// Text after the closing tags falls back to the parser's default foreground.
		assertEquals(Main.textParser.ansi.instance_w, StyleConstants.getForeground(attributesAt(offset(" done", 2))));

		// a reset ends reverse video, and 49 gives the default background
		serverSend("\\e[7mInverse\\e[0m reset \\e[27mrestored\\e[41m red\\e[49m back\\e[0m");
		waitForText("generic", "Inverse reset restored red back");
		// The run after the reset and code 27 has the default foreground again, so no swapped
		// colour is left over.
		assertEquals(Main.textParser.ansi.instance_w, StyleConstants.getForeground(attributesAt(offset("restored", 1))));
		assertEquals(Main.textParser.ansi.instance_bg, StyleConstants.getBackground(attributesAt(offset(" back", 2))));
	}

	@Test
	void boldAndUnderlineLeftOpenAtTheEndOfTheTextShowAndCutTagsDoNotThrow() throws Exception {
		ensureLoggedIn();
		// Bold opened in one send carries into the next. The trailing bold code at the end of the
		// second send is cancelled by the reset that opens the third, so that line is plain.
		serverSend("\\e[1mt3 bold line");
		serverSend("t3 still bold\\e[0m t3 plain\\e[1m");
		serverSend("\\e[0mt3 plain line");
		waitForText("generic", "t3 plain line");
		assertTrue(StyleConstants.isBold(attributesAt(offset("t3 bold line", 3))));
		assertTrue(StyleConstants.isBold(attributesAt(offset("t3 still bold", 3))));
		assertFalse(StyleConstants.isBold(attributesAt(offset(" t3 plain", 3))));
		assertFalse(StyleConstants.isBold(attributesAt(offset("t3 plain line", 3))));
		// Parses fragments whose tags are never closed or whose body is cut off. The block passes
		// only if no call throws, and the first fragment must still carry an underline attribute.
		edt(() -> {
			assertTrue(Main.textParser.parseText("t3 \u001b<24under").getAttributes().stream().anyMatch(a -> a.getAttribute() == TextAttribute.UNDERLINE));
			Main.textParser.parseText("t3 \u001b<21AB");
			return Main.textParser.parseText("t3 \u001b<31say x\u001b|cut");
		});
	}

	@Test
	void urlLinkShowsTheUrlOnHover() throws Exception {
		ensureLoggedIn();
		String url = "https://www.mudgame.example/help";
		serverSend("read \\e<30" + url + "\\e|" + url + "\\e>30 today");
		waitForText("generic", "read " + url + " today");
		// A shift of 5 lands inside the URL, past its first characters.
		assertTrue(StyleConstants.isUnderline(attributesAt(offset(url, 5))), "the link text is underlined");
		mouse(offset(url, 5), MouseEvent.MOUSE_MOVED);
		// A move with no button pressed over the link must set the tooltip to the URL and switch
		// to the hand cursor.
		assertEquals(url, edt(() -> generic().getToolTipText()));
		assertEquals(Main.handCursor, edt(() -> generic().getCursor()));
	}

	@Test
	void commandLinkSendsItsCommand() throws Exception {
		ensureLoggedIn();
		serverSend("\\e<31say linked\\e|press here\\e>31 to talk");
		waitForText("generic", "press here to talk");
		// Remembers the log size so the wait only matches lines logged after the click.
		int start = gameLog.size();
		mouse(offset("press here", 3), MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
		waitForGameLog(start, "recv say linked");
	}

	@Test
	void clickedWordBecomesTheTarget() throws Exception {
		ensureLoggedIn();
		serverSend("A goblinoid stands here.");
		waitForText("generic", "A goblinoid stands here.");
		// Sends the full press, release and click sequence over a letter inside the word.
		// Afterwards both global variables must hold that word.
		mouse(offset("goblinoid", 4), MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED);
		assertEquals("goblinoid", GlobalManager.getInstance().get("selectedTarget"));
		assertEquals("goblinoid", GlobalManager.getInstance().get("latestTarget"));
	}

	@Test
	void customPaneLaysItsTextOutAgainAfterAResizeAndAClear() throws Exception {
		// Runs wholly on the event thread; addNotify makes the pane displayable without showing
		// the window. Each pass resizes, validates, clears on the last pass only, paints into an
		// offscreen image and records the preferred height. Pass 0 is 400 wide and passes 1 and 2
		// are 200 wide.
		edt(() -> {
			BatTextPaneCustom pane = new BatTextPaneCustom();
			JWindow window = new JWindow();
			window.add(pane);
			window.addNotify();
			int[] heights = new int[3];
			pane.addText("wrapped word ".repeat(40));
			for (int i = 0; i < 3; i++) {
				window.setSize(i == 0 ? 400 : 200, 100);
				window.validate();
				if (i == 2) {
					pane.cls();
				}
				pane.paint(new BufferedImage(400, 100, BufferedImage.TYPE_INT_ARGB).getGraphics());
				heights[i] = pane.getPreferredSize().height;
			}
			window.dispose();
			assertTrue(heights[1] > heights[0], "wrapped to the narrower width: " + Arrays.toString(heights));
			assertEquals(0, heights[2], "cleared");
		});
	}

	@Test
	void documentTestThreadStopsWhenAbortedEarlyAndWritesOnTheEventThread() throws Exception {
		// testText is static, so it is set before the frame is built and emptied in finally so
		// other tests do not see it.
		BatTextDocumentTest.testText = "benchmark line\n";
		BatTextDocumentTest frame = edt(() -> new BatTextDocumentTest());
		try {
			// An abort before start must stop the thread; join waits at most 4 s for it to end.
			BatTextDocumentTest.TestThread2 early = frame.new TestThread2();
			early.abort();
			early.start();
			early.join(4000);
			assertFalse(early.isAlive(), "an abort before the thread runs stops it");
			List<Boolean> onEdt = new CopyOnWriteArrayList<>();
			// Records for every edit whether it ran on the event thread, so any false entry means
			// text was added from the worker thread.
			frame.textPane.getDocument().addUndoableEditListener(e -> onEdt.add(SwingUtilities.isEventDispatchThread()));
			edt(() -> frame.test());
			ClientHarness.waitUntil(() -> !onEdt.isEmpty(), "the thread's text");
			assertFalse(onEdt.contains(false), "text added off the event thread");
		} finally {
			edt(() -> {
				if (frame.testThread != null) {
					frame.test();
				}
				frame.dispose();
			});
			BatTextDocumentTest.testText = "";
		}
	}
}
