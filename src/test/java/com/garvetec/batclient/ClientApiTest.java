/*
 * Drives Main.frame only through the ClientGUI and BatWindow interfaces, on the event thread: it
 * prints to a channel, runs a command, creates a window and adds a tab to it. It then checks that
 * both texts reached the generic channel and that the window is a showing internal frame of the
 * desktop.
 */
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.interfaces.BatWindow;
import com.garvetec.batclient.interfaces.ClientGUI;

import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J32: the plugin and script API of the client window (ClientGUI), called as a plugin or script does. */
class ClientApiTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void printTextWindowsAndCommandsThroughTheInterface() throws Exception {
		ClientGUI gui = Main.frame;
		BatWindow window = ClientHarness.edt(() -> {
			gui.printText("generic", "printed through the api\n");
			gui.doCommand("/echo echoed through the api");
			BatWindow w = gui.createBatWindow("Api window", 10, 10, 300, 200);
			JPanel panel = new JPanel();
			panel.add(new JLabel("api label"));
			// The count is taken first, so the new tab's index equals it.
			int tabs = w.getTabCount();
			w.newTab("Api tab", panel);
			assertEquals(tabs + 1, w.getTabCount());
			assertEquals(panel, w.getPanelAtTab(tabs));
			w.setVisible(true);
			return w;
		});
		try {
			ClientHarness.waitForText("generic", "printed through the api");
			ClientHarness.waitForText("generic", "echoed through the api");
			ClientHarness.edt(() -> {
				// The test expects the BatWindow that createBatWindow returns to be a
				// JInternalFrame on the desktop.
				assertTrue(Arrays.asList(Main.frame.desktop.getAllFrames()).contains((JInternalFrame) window));
				assertTrue(((JInternalFrame) window).isShowing());
			});
		} finally {
			// Closed in finally, so the window does not stay on the desktop that later tests
			// share.
			ClientHarness.edt(() -> window.close());
		}
	}
}
