package com.garvetec.batclient;

// J6: the command line: send, history, tab completion, %;, /cls /clc /search /grep /echo /buffertop /bufferbottom, extra command lines.

import static com.garvetec.batclient.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.desktop.BatMenuBar;
import com.garvetec.batclient.desktop.ChannelPanel;
import com.garvetec.batclient.desktop.ChannelWindow;
import com.garvetec.batclient.desktop.CommandLine;
import com.garvetec.batclient.desktop.CommandLineFrame;
import com.garvetec.batclient.scripting.CommandParser;
import com.garvetec.batclient.util.KeyBindAction;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandLineTest {
	static CommandLine line;
	static ChannelPanel panel;

	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
		if (!Main.net.isConnected() || !Main.net.loggedIn) {
			login("tester", "secret", false);
			waitUntil(() -> Main.net.loggedIn, "login");
		}
		edt(() -> {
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
			Main.setLastUsedCommandLine(cl);
			cl.setText(text);
			cl.getActionMap().get("enter").actionPerformed(null);
		});
	}

	static void received(String command) {
		waitUntil(() -> gameLog.contains("recv " + command), "the game got " + command);
	}

	static JMenuItem item(Component[] items, String... path) {
		for (Component c : items) {
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(path[0])) {
				if (path.length == 1) {
					return (JMenuItem) c;
				}
				return item(((JMenu) c).getMenuComponents(), java.util.Arrays.copyOfRange(path, 1, path.length));
			}
		}
		throw new AssertionError("no menu item " + path[0]);
	}

	@Test
	void typedCommandsReachTheGameSplitOnSeparatorAndComeBackFromHistory() throws Exception {
		type(line, "bow%;nod");
		received("bow");
		received("nod");
		type(line, "wave dragonslayer");
		received("wave dragonslayer");
		String recalled = edt(() -> {
			line.dispatchEvent(new KeyEvent(line, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
			return line.getText();
		});
		assertEquals("wave dragonslayer", recalled);
		String completed = edt(() -> {
			line.setText("hug drag");
			line.setCaretPosition(8);
			line.getActionMap().get("tab").actionPerformed(null);
			return line.getText();
		});
		assertEquals("hug dragonslayer ", completed);
		edt(() -> line.setText(""));
	}

	@Test
	void echoGrepSearchAndClearWorkOnTheCurrentWindow() throws Exception {
		edt(() -> CommandParser.getInstance().doCommand("/echo grepme-alpha", null));
		waitForText("generic", "grepme-alpha");
		type(line, "/grep grepme");
		waitUntil(() -> {
			try {
				String t = text("generic");
				return t.indexOf("grepme-alpha") != t.lastIndexOf("grepme-alpha");
			} catch (Exception e) {
				return false;
			}
		}, "the grepped line printed again");
		type(line, "/search grepme");
		assertTrue(edt(() -> panel.textPane.getHighlighter().getHighlights().length >= 2));
		edt(() -> line.setText("half typed"));
		new KeyBindAction("/clc").performCommand("/clc");
		assertEquals("", edt(() -> line.getText()));
		type(line, "/cls");
		assertEquals("", text("generic").trim());
	}

	@Test
	void bufferTopAndBottomScrollTheLastUsedWindow() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			sb.append("scroll line ").append(i).append('\n');
		}
		edt(() -> Main.frame.printText("generic", sb.toString()));
		waitForText("generic", "scroll line 199");
		edt(() -> Main.setLastUsedCommandLine(line));
		edt(() -> CommandParser.getInstance().doCommand("/buffertop", null));
		assertEquals(0, (int) edt(() -> panel.textPane.getCaretPosition()));
		edt(() -> CommandParser.getInstance().doCommand("/bufferbottom", null));
		int[] caretAndLength = edt(() -> new int[] { panel.textPane.getCaretPosition(), panel.textPane.getDocument().getLength() });
		assertTrue(caretAndLength[0] >= caretAndLength[1] - 2, "caret " + caretAndLength[0] + " of " + caretAndLength[1]);
	}

	@Test
	void anExtraCommandLineWindowSendsToo() throws Exception {
		JPopupMenu menu = new JPopupMenu();
		edt(() -> BatMenuBar.addSettingsMenu(menu));
		int before = edt(() -> Main.frame.desktop.getAllFrames().length);
		edt(() -> item(menu.getComponents(), "Features", "Add window", "New command line").doClick());
		CommandLineFrame frame = edt(() -> {
			for (JInternalFrame f : Main.frame.desktop.getAllFrames()) {
				if (f instanceof CommandLineFrame && f.isVisible()) {
					return (CommandLineFrame) f;
				}
			}
			return null;
		});
		assertTrue(frame != null && edt(() -> Main.frame.desktop.getAllFrames().length) == before + 1);
		type(frame.commandLine, "grin widely");
		received("grin widely");
		edt(() -> {
			Main.setLastUsedCommandLine(line);
			Main.frame.desktop.remove(frame);
			frame.dispose();
		});
	}
}
