/*
 * Checks the state the harness start leaves on a fresh home: each expected folder and config file
 * exists under batclient, the EULA flag is set, and the window holding the generic panel is
 * visible.
 */
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.desktop.ChannelWindow;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1: the first start creates ~/batclient and the default desktop, and asks for the EULA. */
class StartupTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void firstStartCreatesTheHomeFolderAndShowsTheGenericWindow() throws Exception {
		File base = new File(ClientHarness.home.toFile(), "batclient");
		for (String name : new String[] { "wallpapers", "logs", "scripts", "markers", "plugins/lib", "conf/profiles.xml",
				"conf/config.xml", "conf/1/keybinding.xml", "conf/1/actionbuttons.xml", "conf/1/default.xml" }) {
			assertTrue(new File(base, name).exists(), name);
		}
		assertTrue(ClientHarness.edt(() -> Main.frame.eula));
		// The generic panel sits inside a ChannelWindow, so visibility is checked on that ancestor
		// rather than on the panel.
		assertTrue(ClientHarness.edt(() -> SwingUtilities.getAncestorOfClass(ChannelWindow.class,
				Main.frame.getChannelPanel("generic")).isVisible()));
	}
}
