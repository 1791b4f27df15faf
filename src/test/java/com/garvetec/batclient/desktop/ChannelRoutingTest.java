// J5: code 10 routing to channel windows, news, battle, map and prompt windows, code 12.
package com.garvetec.batclient.desktop;

import static com.garvetec.batclient.ClientHarness.edt;
import static com.garvetec.batclient.ClientHarness.ensureLoggedIn;
import static com.garvetec.batclient.ClientHarness.serverSend;
import static com.garvetec.batclient.ClientHarness.text;
import static com.garvetec.batclient.ClientHarness.waitForText;
import static com.garvetec.batclient.ClientHarness.waitUntilEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.ClientHarness;
import com.garvetec.batclient.Main;

import java.awt.Dimension;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChannelRoutingTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	/**
	 * Reads the whole document on the event thread, from offset 0 to its current length, so
	 * callers see every line appended so far.
	 */
	static String paneText(BatTextPane pane) throws Exception {
		return edt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()));
	}

	/**
	 * Polls until the pane holds the expected text. The quoted text is the description used if the
	 * wait gives up.
	 */
	static void waitFor(BatTextPane pane, String expected) {
		waitUntilEdt(() -> paneText(pane).contains(expected), "\"" + expected + "\"");
	}

	@Test
	void code10GoesToTheSubscribedChannelAndCode12ClosesIt() throws Exception {
		ensureLoggedIn();
		// Builds a window with two tabs, oldsales first and sales second. Removing oldsales later
		// then leaves the Sales tab alone at index 0.
		ChannelWindow sales = edt(() -> {
			ChannelWindow w = new ChannelWindow(Main.frame, new Dimension(400, 300), "SalesWindow", true, true, true, true);
			ChannelPanel old = new ChannelPanel("Old");
			old.addChannel("oldsales");
			w.addChannelPane(old);
			ChannelPanel pane = new ChannelPanel("Sales");
			pane.addChannel("sales");
			w.addChannelPane(pane);
			w.setVisible(true);
			return w;
		});
		// Code 10 carries the channel id before the separator and the line after it. A chan_sales
		// line must reach only the panel subscribed to sales.
		serverSend("\\e<10chan_sales\\e|Bob sells a sword\\e>10");
		waitForText("sales", "Bob sells a sword");
		// a channel no window takes goes to generic
		serverSend("\\e<10chan_nobody\\e|Ann buys a shield\\e>10");
		waitForText("generic", "Ann buys a shield");
		assertFalse(text("generic").contains("Bob sells a sword"));
		assertFalse(text("sales").contains("Ann buys a shield"));
		// a single-channel tab before another tab goes alone
		edt(() -> sales.removeChannel("oldsales"));
		assertEquals("Sales", edt(() -> sales.tabPane.getTitleAt(0)));

		// Code 12 names a channel to close. The wait needs both the window hidden and no panel
		// left that answers to sales.
		serverSend("\\e<12sales\\e>12");
		waitUntilEdt(() -> !sales.isVisible() && Main.frame.getChannelPanel("sales") == null, "the sales window to close");
	}

	@Test
	void textNoWindowTakesOpensAVisibleGenericWindow() throws Exception {
		// Unsubscribes the main generic panel so no window takes the echoed line. The finally
		// block disposes the window opened for it and resubscribes the panel, so later tests still
		// find generic where they expect it.
		ChannelPanel generic = edt(() -> Main.frame.getChannelPanel("generic"));
		edt(() -> generic.removeChannel("generic"));
		try {
			ClientHarness.command("/echo A line with no window");
			waitForText("generic", "A line with no window");
			assertTrue(edt(() -> Main.frame.getFrameByChannel("generic").isVisible()));
		} finally {
			edt(() -> {
				Main.frame.getFrameByChannel("generic").dispose();
				generic.addChannel("generic");
			});
		}
	}

	@Test
	void newsOpensANewsWindow() throws Exception {
		ensureLoggedIn();
		serverSend("\\e<10spec_news\\e|The king is dead\\e>10");
		waitUntilEdt(() -> Main.frame.getFrameByChannel("news") != null, "a news window");
		JInternalFrame news = edt(() -> Main.frame.getFrameByChannel("news"));
		try {
			assertEquals("NewsWindow", news.getTitle());
			waitForText("news", "The king is dead");
			assertFalse(text("generic").contains("The king is dead"));
		} finally {
			edt(() -> news.dispose());
		}
	}

	@Test
	void battleGoesToTheBattleWindow() throws Exception {
		ensureLoggedIn();
		// Keeps the window's earlier visibility so the finally block can put it back for the other
		// tests.
		boolean shown = edt(() -> Main.frame.battleFrame.isVisible());
		// as Settings > Features > Battle window does
		edt(() -> Main.frame.battleFrame.setVisible(true));
		try {
			serverSend("\\e<10spec_battle\\e|You hit the orc\\e>10");
			waitFor(Main.frame.battleFrame.pane.textPane, "You hit the orc");
			assertFalse(text("generic").contains("You hit the orc"));
		} finally {
			edt(() -> Main.frame.battleFrame.setVisible(shown));
		}
	}

	@Test
	void mapReplacesTheLastMap() throws Exception {
		ensureLoggedIn();
		boolean shown = edt(() -> Main.frame.mapFrame.isVisible());
		// as Settings > Features > Map window does
		edt(() -> Main.frame.mapFrame.setVisible(true));
		try {
			BatTextPane map = Main.frame.mapFrame.pane.textPane;
			serverSend("\\e<10spec_map\\e|first map\\e>10");
			waitFor(map, "first map");
			serverSend("\\e<10spec_map\\e|second map\\e>10");
			waitFor(map, "second map");
			// Only the newest map is kept; the earlier text must be gone, not just followed by the
			// new one.
			assertFalse(paneText(map).contains("first map"));
			// The NoMapSupport keyword is shown as a fixed message in place of the raw text.
			serverSend("\\e<10spec_map\\e|NoMapSupport\\e>10");
			waitFor(map, "This location does not support maps.");
		} finally {
			edt(() -> Main.frame.mapFrame.setVisible(shown));
		}
	}

	@Test
	void promptReplacesThePromptLine() throws Exception {
		ensureLoggedIn();
		ChannelWindow window = (ChannelWindow) Main.frame.getFrameByChannel("generic");
		boolean shown = edt(() -> window.promptPanel.isVisible());
		edt(() -> window.setPromptVisible(true));
		try {
			serverSend("\\e<10spec_prompt\\e|HP:100/100 >\\e>10");
			waitFor(window.prompt.textArea, "HP:100/100 >");
			serverSend("\\e<10spec_prompt\\e|HP:90/100 >\\e>10");
			waitFor(window.prompt.textArea, "HP:90/100 >");
			// Exact equality, not contains, proves the second prompt replaced the first instead of
			// being appended to it.
			assertEquals("HP:90/100 >", paneText(window.prompt.textArea));
			// combined: the queued move puts the prompt above the command line and lays them out
			edt(() -> window.setPromptStandalone(false));
			// Once the prompt is no longer standalone, its panel must end at or above the top edge
			// of the command line.
			assertTrue(edt(() -> window.promptPanel.getY() + window.promptPanel.getHeight() <= window.commandline.getY()));
		} finally {
			edt(() -> window.setPromptVisible(shown));
		}
	}
}
