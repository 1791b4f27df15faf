package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J30: the notification after Save Settings, and the network bubble on a dropped connection with auto-reconnect. */
class NotificationTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void saveSettingsShowsTheNotification() throws Exception {
		ClientHarness.edt(() -> {
			WindowLayoutTest.settingsItem("Save Settings").doClick();
			assertTrue(Main.frame.notificationFrame.isVisible());
			assertEquals("Settings saved.", ((JLabel) ClientHarness.get(Main.frame.notificationFrame, "label")).getText());
		});
		ClientHarness.waitForText("generic", "Settings saved.");
	}

	@Test
	void droppedConnectionWithAutoReconnectShowsTheBubbleAndReconnects() throws Exception {
		LogTest.loginAndWait();
		int before = ClientHarness.gameLog.size();
		try {
			ClientHarness.edt(() -> {
				Main.frame.autoReconnect = true;
				Main.net.disconnect(true);
				assertTrue(Main.frame.networkBubble.isVisible());
				assertEquals("Auto-reconnect", ((JLabel) ClientHarness.get(Main.frame.networkBubble, "label")).getText());
			});
			ClientHarness.waitUntil(() -> ClientHarness.gameLog.subList(before, ClientHarness.gameLog.size()).contains("login tester"),
					"the automatic login");
		} finally {
			Main.frame.autoReconnect = false;
		}
	}
}
