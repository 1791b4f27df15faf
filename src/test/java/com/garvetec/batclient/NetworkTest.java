// J3: reconnect, disconnect, auto-reconnect and the ping label.
package com.garvetec.batclient;

import static com.garvetec.batclient.ClientHarness.edt;
import static com.garvetec.batclient.ClientHarness.gameLog;
import static com.garvetec.batclient.ClientHarness.get;
import static com.garvetec.batclient.ClientHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.desktop.BatMenuBar;

import java.net.Socket;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NetworkTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	static void ensureLoggedIn() throws Exception {
		if (Main.net.isConnected() && Main.net.loggedIn) {
			return;
		}
		ClientHarness.login("tester", "secret", false);
		waitUntil(() -> Main.net.isConnected() && Main.net.loggedIn, "the login");
	}

	static long count(String prefix) {
		return gameLog.stream().filter(l -> l.startsWith(prefix)).count();
	}

	/** Clicks an item of the Network menu, built as the taskbar and the quit menu build it. */
	static void clickNetworkItem(String text) throws Exception {
		edt(() -> {
			JPopupMenu menu = new JPopupMenu();
			BatMenuBar.addNetworkMenu(menu);
			for (java.awt.Component c : menu.getComponents()) {
				if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
					((AbstractButton) c).doClick();
					return;
				}
			}
			throw new AssertionError("no Network menu item " + text);
		});
	}

	static String netLabel() throws Exception {
		return edt(() -> Main.frame.menuBar.netLabel.getText());
	}

	@Test
	void reconnectLogsInAgain() throws Exception {
		ensureLoggedIn();
		long logins = count("login tester");
		clickNetworkItem("Reconnect");
		waitUntil(() -> count("login tester") == logins + 1 && Main.net.loggedIn, "a new login");
		assertTrue(Main.net.isConnected());
	}

	@Test
	void disconnectEndsTheConnection() throws Exception {
		ensureLoggedIn();
		long ends = count("disconnect");
		clickNetworkItem("Disconnect");
		assertFalse(Main.net.isConnected());
		assertEquals("Disconnected", netLabel());
		ClientHarness.waitForText("generic", "Connection lost to server...");
		waitUntil(() -> count("disconnect") == ends + 1, "the game server to see the connection end");
	}

	@Test
	void autoReconnectAfterALostConnection() throws Exception {
		ensureLoggedIn();
		long logins = count("login tester");
		clickNetworkItem("Auto-reconnect");
		try {
			assertTrue(Main.frame.autoReconnect);
			// A read error, as when the network fails.
			Socket socket = get(Main.net.netThread, "socket");
			socket.close();
			waitUntil(() -> count("login tester") == logins + 1 && Main.net.loggedIn, "the automatic login");
		} finally {
			clickNetworkItem("Auto-reconnect");
		}
		assertFalse(Main.frame.autoReconnect);
	}

	@Test
	void pingAnswerShowsTheRoundTripInTheNetLabel() throws Exception {
		ensureLoggedIn();
		waitUntil(() -> {
			try {
				return netLabel().matches("\\d+ ms\\.");
			} catch (Exception e) {
				return false;
			}
		}, "the round trip in the net label");
	}
}
