package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1: the first start creates ~/batclient and the default desktop, and asks for the EULA. */
class StartupTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void firstStartCreatesTheHomeFolderAndShowsTheLoginWindow() throws Exception {
		File base = new File(ClientHarness.home.toFile(), "batclient");
		assertTrue(new File(base, "conf/config.xml").isFile());
		assertTrue(ClientHarness.edt(() -> Main.loginFrame.isVisible()));
		assertTrue(ClientHarness.edt(() -> Main.frame.eula));
	}
}
