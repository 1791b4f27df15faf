// J3: reconnect, disconnect, auto-reconnect and the ping label; J30: the network bubble of auto-reconnect.
package com.garvetec.batclient;

import static com.garvetec.batclient.ClientHarness.edt;
import static com.garvetec.batclient.ClientHarness.ensureLoggedIn;
import static com.garvetec.batclient.ClientHarness.gameLog;
import static com.garvetec.batclient.ClientHarness.get;
import static com.garvetec.batclient.ClientHarness.menuItem;
import static com.garvetec.batclient.ClientHarness.waitUntil;
import static com.garvetec.batclient.ClientHarness.waitUntilEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.desktop.BatMenuBar;
import com.garvetec.batclient.net.Network;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.Socket;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NetworkTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	static long count(String prefix) {
		return gameLog.stream().filter(l -> l.startsWith(prefix)).count();
	}

	/** Clicks an item of the Network menu, built as the taskbar and the quit menu build it. */
	static void clickNetworkItem(String text) throws Exception {
		edt(() -> menuItem(BatMenuBar::addNetworkMenu, text).doClick());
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
		PrintStream console = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try {
			assertTrue(Main.frame.autoReconnect);
			// A read error, as when the network fails.
			Socket socket = get(Main.net.netThread, "socket");
			socket.close();
			waitUntilEdt(() -> Main.frame.networkBubble.isVisible()
					&& "Auto-reconnect".equals(((JLabel) get(Main.frame.networkBubble, "label")).getText()), "the Auto-reconnect bubble");
			waitUntil(() -> count("login tester") == logins + 1 && Main.net.loggedIn, "the automatic login");
		} finally {
			System.setErr(console);
			clickNetworkItem("Auto-reconnect");
		}
		assertFalse(Main.frame.autoReconnect);
		// The new connection replaces the ended one, whose socket run() has already cleared.
		assertFalse(err.toString().contains("NullPointerException"), err.toString());
	}

	@Test
	void everyReceivedChunkIsQueuedWhileChunksAreTaken() throws Exception {
		Method add = Network.class.getDeclaredMethod("addReadBytes", byte[].class);
		Method take = Network.class.getDeclaredMethod("getReadBytes");
		add.setAccessible(true);
		take.setAccessible(true);
		int chunks = 100000;
		// One thread adds chunks as the network thread does; this one takes them as the read thread does, without its 5 ms pause.
		Thread network = new Thread(() -> {
			for (int i = 0; i < chunks; i++) {
				try {
					add.invoke(Main.net, (Object) "\n".getBytes());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		long start = System.currentTimeMillis();
		network.start();
		int taken = 0;
		boolean adding;
		do {
			adding = network.isAlive();
			while (take.invoke(Main.net) != null) {
				taken++;
			}
		} while (adding);
		// The read thread itself takes at most one chunk per 5 ms.
		long readThread = (System.currentTimeMillis() - start) / 5 + 2;
		assertTrue(taken >= chunks - readThread, taken + " of " + chunks + " chunks taken here, at most " + readThread + " by the read thread");
	}

	@Test
	void pingAnswerShowsTheRoundTripInTheNetLabel() throws Exception {
		ensureLoggedIn();
		waitUntilEdt(() -> netLabel().matches("\\d+ ms\\."), "the round trip in the net label");
	}
}
