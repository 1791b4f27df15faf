/*
 * Opens each Help page from a freshly built Help menu and checks that its HTMLFrame shows loaded
 * text, then calls the private font-size rewrite by reflection. Also toggles the boss screen with
 * /bossarrive and /bossdepart, and drives /quit with the taskbar hidden, where it shows and hides
 * a QuitMenu, and shown, where it opens the quit dialog. Each test undoes what it changes in a
 * finally block: pages are hidden, the boss screen is dismissed, and the quit dialog and taskbar
 * setting are put back.
 */
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.desktop.BatMenu;
import com.garvetec.batclient.desktop.BatMenuBar;
import com.garvetec.batclient.desktop.HTMLFrame;
import com.garvetec.batclient.desktop.QuitMenu;
import com.garvetec.batclient.scripting.CommandParser;
import com.garvetec.batclient.util.KeyBindAction;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J27 Help menu pages, J28 boss key, J29 quit dialog and quit menu (the Quit button itself is run in ConfigTest's child JVM). */
class HelpBossQuitTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void everyHelpPageLoadsInItsFrame() throws Exception {
		// Each pair is a menu label and the name of the public static BatMenuBar field holding the
		// frame it opens.
		String[][] pages = { { "Client introduction", "generalFrame" }, { "Triggers", "triggerFrame" }, { "Regular expressions", "regexpFrame" },
				{ "Macros", "macroFrame" }, { "Scripting", "scriptingFrame" }, { "Plugins", "pluginsFrame" },
				{ "External configuration", "configFrame" } };
		List<HTMLFrame> opened = new ArrayList<>();
		try {
			ClientHarness.edt(() -> {
				// A new Help menu is built here, so the test doesn't rely on the menu bar
				// currently shown.
				BatMenu help = new BatMenu("Help");
				BatMenuBar.addHelpMenu(help);
				MenuElement[] top = help.getPopupMenu().getSubElements();
				for (String[] page : pages) {
					// These pages sit under the "Game client related help" submenu; the three
					// below are top-level items.
					ClientHarness.menuItem(top, "Game client related help", page[0]).doClick();
					opened.add(frame(page[1]));
				}
				for (String[] page : new String[][] { { "Changelog (What's new)", "changeFrame" }, { "EULA", "eulaFrame" },
						{ "About the client: Credits", "aboutFrame" } }) {
					ClientHarness.menuItem(top, page[0]).doClick();
					opened.add(frame(page[1]));
				}
			});
			for (HTMLFrame f : opened) {
				JEditorPane pane = ClientHarness.get(f, "editorPane");
				String text = ClientHarness.edt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()));
				assertTrue(f.isVisible(), f.getTitle());
				// More than 20 characters of trimmed text, no "Exception" and no leading "Loading"
				// mark a page that finished loading.
				assertTrue(text.trim().length() > 20 && !text.contains("Exception") && !text.startsWith("Loading"), f.getTitle() + ": " + text);
			}
			// the global font size raises only the number after "font-size:", and source line breaks stay
			Method rewrite = HTMLFrame.class.getDeclaredMethod("getFontSizeChangedContent", BufferedReader.class);
			rewrite.setAccessible(true);
			String page = "<p style=\"font-size: 12.5px; margin: 3px\">two\nwords</p>\n<b style=\"font-size: large\">b</b>";
			// Worked example: with a global font size of 2, "12.5px" must become "14.5px" while
			// "font-size: large" stays as written.
			assertEquals(page.replace("12.", (12 + Main.frame.globalFontControlFrame.getFontSize()) + "."),
					rewrite.invoke(opened.get(0), new BufferedReader(new StringReader(page))));
		} finally {
			// Frames are hidden even when an assertion above failed.
			ClientHarness.edt(() -> opened.forEach(f -> f.setVisible(false)));
		}
	}

	static HTMLFrame frame(String field) {
		try {
			// getField with a null receiver reads a public static field; a missing field becomes
			// an AssertionError.
			HTMLFrame f = (HTMLFrame) BatMenuBar.class.getField(field).get(null);
			assertNotNull(f, field);
			return f;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	void bossKeyHidesAndBringsBackTheClient() throws Exception {
		// /bossdepart runs in the finally block, so the main frame comes back even if a check
		// fails.
		ClientHarness.command("/bossarrive");
		try {
			ClientHarness.edt(() -> {
				assertFalse(Main.frame.isVisible());
				assertTrue(Main.bossFrame.isVisible());
				assertEquals("Very important stuff", Main.bossFrame.getTitle());
			});
		} finally {
			ClientHarness.command("/bossdepart");
		}
		ClientHarness.edt(() -> {
			assertTrue(Main.frame.isVisible());
			assertFalse(Main.bossFrame.isVisible());
		});
	}

	@Test
	void quitOpensTheMenuOrTheDialogAndDontQuitClosesIt() throws Exception {
		// The taskbar setting is saved so the finally block can restore it.
		boolean hidden = Main.frame.hideTaskbar;
		KeyBindAction quit = new KeyBindAction("/quit");
		try {
			ClientHarness.edt(() -> {
				// With the taskbar hidden, /quit shows the QuitMenu and a second /quit hides it
				// again.
				Main.frame.hideTaskbar(true);
				quit.performCommand("/quit");
				QuitMenu menu = KeyBindAction.quitMenu;
				assertTrue(menu.isVisible());
				for (String item : new String[] { "Quit", "Network", "Settings", "Help", "Full Screen" }) {
					assertNotNull(ClientHarness.menuItem(menu.getSubElements(), item));
				}
				quit.performCommand("/quit");
				assertFalse(menu.isVisible());

				// With the taskbar shown, /quit opens the quit dialog instead of the menu.
				Main.frame.hideTaskbar(false);
				quit.performCommand("/quit");
				assertTrue(Main.quitDialog.isVisible());
				((JButton) ClientHarness.get(Main.quitDialog, "noquitButton")).doClick();
				assertFalse(Main.quitDialog.isVisible());
				quit.performCommand("/quit");
				// After Don't quit closes the dialog, a further /quit is expected to leave
				// Main.quitDialog null.
				assertEquals(null, Main.quitDialog);

				// the Quit item of the main menu opens the dialog too
				CommandParser.getInstance().doCommand("/menu", null);
				JMenuItem quitItem = ClientHarness.menuItem(QuitMenu.currentInstance.getSubElements(), "Quit");
				quitItem.doClick();
				QuitMenu.currentInstance.setVisible(false);
			});
			// The dialog is waited for after the edt block ends, since it need not exist right
			// after the click.
			ClientHarness.waitUntil(() -> Main.quitDialog != null, "the quit dialog from the menu");
		} finally {
			ClientHarness.edt(() -> {
				// The null check covers runs where the dialog never opened because an earlier step
				// failed.
				if (Main.quitDialog != null) {
					Main.quitDialog.setVisible(false);
					Main.quitDialog.dispose();
					Main.quitDialog = null;
				}
				Main.frame.hideTaskbar(hidden);
			});
		}
	}
}
