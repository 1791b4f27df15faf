/*
 * Drives the command line of the window showing the "generic" channel the way a user would, then
 * checks what reaches the game log and what lands in the channel text. A one-time setup finds that
 * command line and the generic panel and keeps them in static fields that every test shares, so
 * tests clear the line or put it back as the last used one when they swap it. The type helper sets
 * the text and calls the "enter" action from the action map instead of posting key events. Other
 * tests call the "tab" action the same way or dispatch an Up key press straight to the component.
 */
package com.garvetec.batclient;

// J6: the command line: send, history, tab completion, %;, /cls /clc /search /grep /echo /buffertop /bufferbottom, extra command lines.

import static com.garvetec.batclient.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.desktop.BatMenuBar;
import com.garvetec.batclient.desktop.ChannelPanel;
import com.garvetec.batclient.desktop.ChannelWindow;
import com.garvetec.batclient.desktop.CommandLine;
import com.garvetec.batclient.desktop.CommandLineFrame;
import com.garvetec.batclient.util.KeyBindAction;

import java.awt.event.KeyEvent;
import java.time.Duration;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandLineTest {
	/**
	 * Command line of the channel window whose selected tab is the generic panel; it stays null if
	 * setup finds no such frame.
	 */
	static CommandLine line;
	/**
	 * The generic channel's panel; the search and buffer tests read highlights, caret and document
	 * length from its text pane.
	 */
	static ChannelPanel panel;

	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
		ensureLoggedIn();
		edt(() -> {
			// Every internal frame is checked, so if several windows select the generic panel, the
			// last one scanned supplies the command line.
			for (JInternalFrame f : Main.frame.desktop.getAllFrames()) {
				if (f instanceof ChannelWindow && ((ChannelWindow) f).getSelectedChannelPanel() == Main.frame.getChannelPanel("generic")) {
					line = ((ChannelWindow) f).commandline;
				}
			}
			panel = Main.frame.getChannelPanel("generic");
		});
	}

	/** Types a line into the command line and presses Enter, as a user would; also makes it the last used one. */
	static void type(CommandLine cl, String text) throws Exception {
		edt(() -> {
			// The line is marked as last used before Enter, so commands that act on the last used
			// command line see this one.
			Main.setLastUsedCommandLine(cl);
			cl.setText(text);
			// The action gets a null event, so this works only while the enter action ignores its
			// event argument.
			cl.getActionMap().get("enter").actionPerformed(null);
		});
	}

	@Test
	void typedCommandsReachTheGameSplitOnSeparatorAndComeBackFromHistory() throws Exception {
		// The log size before typing is the index the waits start from, so entries from earlier
		// tests can't satisfy them.
		int start = gameLog.size();
		// The %; separator splits one typed line into two sends, bow and then nod, each waited for
		// on its own.
		type(line, "bow%;nod");
		waitForGameLog(start, "recv bow");
		waitForGameLog(start, "recv nod");
		type(line, "wave dragonslayer");
		waitForGameLog(start, "recv wave dragonslayer");
		String recalled = edt(() -> {
			// A bare KEY_PRESSED for Up with no modifiers is dispatched synchronously, so the
			// recalled text can be read right after; the last sent line, wave dragonslayer, is
			// expected.
			line.dispatchEvent(new KeyEvent(line, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
			return line.getText();
		});
		assertEquals("wave dragonslayer", recalled);
		String completed = edt(() -> {
			line.setText("hug drag");
			// Caret at 8 is the end of "hug drag", so "drag" is the word completed, to
			// "dragonslayer" plus a trailing space.
			line.setCaretPosition(8);
			line.getActionMap().get("tab").actionPerformed(null);
			return line.getText();
		});
		assertEquals("hug dragonslayer ", completed);
		// The shared line is emptied so later tests start from a blank command line.
		edt(() -> line.setText(""));
		// a line with no history yet: Tab completes the word at the caret from the channel text, then Up (as the keybind does)
		edt(() -> Main.frame.printText("generic", "a dragonslayer waves\n"));
		waitForText("generic", "a dragonslayer waves");
		String fresh = edt(() -> {
			CommandLine cl = new CommandLine(line.getWindow());
			cl.setText("hug drag waves");
			// Worked example: caret 8 in "hug drag waves" replaces "drag" with "dragonslayer " and
			// keeps " waves", which leaves two spaces before waves.
			cl.setCaretPosition(8);
			cl.getActionMap().get("tab").actionPerformed(null);
			String atCaret = cl.getText();
			// With an empty history, Up leaves the completed text unchanged, so both halves of the
			// joined result are equal.
			cl.performHistoryUp();
			return atCaret + "|" + cl.getText();
		});
		assertEquals("hug dragonslayer  waves|hug dragonslayer  waves", fresh);
	}

	@Test
	void echoGrepSearchAndClearWorkOnTheCurrentWindow() throws Exception {
		// The marker is echoed into generic first, so grep has exactly one earlier line to find.
		command("/echo grepme-alpha");
		waitForText("generic", "grepme-alpha");
		type(line, "/grep grepme");
		waitUntilEdt(() -> {
			String t = text("generic");
			// indexOf and lastIndexOf differ only when the marker appears at least twice, which is
			// the grep output being printed again.
			return t.indexOf("grepme-alpha") != t.lastIndexOf("grepme-alpha");
		}, "the grepped line printed again");
		// A pattern that matches nothing must print the no-results message rather than any lines.
		type(line, "/grep -E \"zzq\"");
		waitForText("generic", "Grep found no results");
		type(line, "/search grepme");
		// At least two highlights are expected because the text now holds the echoed line and its
		// grep copy.
		assertTrue(edt(() -> panel.textPane.getHighlighter().getHighlights().length >= 2));
		// Six is the length of "grepme", so the six characters before the caret must be the word,
		// with the caret at a match's end.
		assertEquals("grepme", edt(() -> panel.textPane.getText(panel.textPane.getCaretPosition() - 6, 6)), "the caret ends a match");
		// The empty word runs under a preemptive ten second limit, so a search that never returns
		// fails instead of hanging the run.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> edt(() -> panel.textPane.performSearch("")), "an empty search word returns");
		edt(() -> line.setText("half typed"));
		// /clc runs through a KeyBindAction, not the line, and still empties the half typed text
		// of the line that type last marked as used.
		new KeyBindAction("/clc").performCommand("/clc");
		assertEquals("", edt(() -> line.getText()));
		type(line, "/cls");
		// After /cls, no earlier grepme line may remain in the generic text.
		assertFalse(text("generic").contains("grepme"));
	}

	@Test
	void bufferTopAndBottomScrollTheLastUsedWindow() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Two hundred numbered lines give the buffer enough text for top and bottom to be distinct
		// caret positions.
		for (int i = 0; i < 200; i++) {
			sb.append("scroll line ").append(i).append('\n');
		}
		edt(() -> Main.frame.printText("generic", sb.toString()));
		waitForText("generic", "scroll line 199");
		// Marked as last used so the buffer commands that follow act on this line's window.
		edt(() -> Main.setLastUsedCommandLine(line));
		command("/buffertop");
		assertEquals(0, (int) edt(() -> panel.textPane.getCaretPosition()));
		command("/bufferbottom");
		int[] caretAndLength = edt(() -> new int[] { panel.textPane.getCaretPosition(), panel.textPane.getDocument().getLength() });
		// The caret may stop up to two characters short of the end: for example 5000 of 5002
		// passes, 4999 of 5002 fails.
		assertTrue(caretAndLength[0] >= caretAndLength[1] - 2, "caret " + caretAndLength[0] + " of " + caretAndLength[1]);
	}

	@Test
	void anExtraCommandLineWindowSendsToo() throws Exception {
		// The frame count before the menu click; exactly one more internal frame is expected after
		// it.
		int before = edt(() -> Main.frame.desktop.getAllFrames().length);
		// The menu path is Features, then Add window, then New command line, taken from the
		// settings menu.
		edt(() -> menuItem(BatMenuBar::addSettingsMenu, "Features", "Add window", "New command line").doClick());
		CommandLineFrame frame = waitForFrame(CommandLineFrame.class, f -> true);
		assertEquals(before + 1, (int) edt(() -> Main.frame.desktop.getAllFrames().length));
		int start = gameLog.size();
		// With echo on, the sent text also shows in generic prefixed by "> ", which the second
		// wait depends on.
		frame.commandLine.echo = true;
		type(frame.commandLine, "grin widely");
		waitForGameLog(start, "recv grin widely");
		waitForText("generic", "> grin widely");
		// no window, so no channel text to complete from
		edt(() -> {
			frame.commandLine.setText("xyzzq");
			// Tab on a line with no window only has to return without throwing; no result text is
			// checked.
			frame.commandLine.getActionMap().get("tab").actionPerformed(null);
		});
		edt(() -> {
			// The shared line becomes last used again before the extra frame is removed and
			// disposed, so later commands don't land on the closed one.
			Main.setLastUsedCommandLine(line);
			Main.frame.desktop.remove(frame);
			frame.dispose();
		});
	}
}
