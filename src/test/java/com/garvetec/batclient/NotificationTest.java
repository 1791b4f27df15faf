/*
 * Checks that Save Settings from the Settings menu shows the notification frame with its label
 * text at once, and that the same text is also printed to the generic window.
 */
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.desktop.BatMenuBar;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J30: the notification after Save Settings (the network bubble is checked in NetworkTest). */
class NotificationTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void saveSettingsShowsTheNotification() throws Exception {
		// The click and both checks run in one event-thread task, so the frame is inspected before
		// any later event can hide it.
		ClientHarness.edt(() -> {
			ClientHarness.menuItem(BatMenuBar::addSettingsMenu, "Save Settings").doClick();
			assertTrue(Main.frame.notificationFrame.isVisible());
			assertEquals("Settings saved.", ((JLabel) ClientHarness.get(Main.frame.notificationFrame, "label")).getText());
		});
		ClientHarness.waitForText("generic", "Settings saved.");
	}
}
