// J14: the browser message (code 91) is read and dropped on systems other than Windows.
package com.garvetec.batclient;

import static com.garvetec.batclient.ClientHarness.edt;
import static com.garvetec.batclient.ClientHarness.serverSend;
import static com.garvetec.batclient.ClientHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.desktop.BrowserFrame;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BrowserMessageTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void browserMessageIsDroppedOffWindows() throws Exception {
		// The test holds only where Main.IS_WINDOWS is false.
		assertFalse(Main.IS_WINDOWS);
		ClientHarness.ensureLoggedIn();
		// The JSON between the code-91 markers has to vanish from the line, leaving "page dropped"
		// in the channel.
		serverSend("page \\e<91{\"name\":\"news\",\"url\":\"https://www.mudgame.example/client/quit.html\",\"width\":300,\"height\":200,"
				+ "\"open\":true,\"controlsEnabled\":false}\\e>91dropped");
		waitForText("generic", "page dropped");
		assertFalse(ClientHarness.text("generic").contains("\"url\""));
		// No browser frame appears, either in the frame's private list or on the desktop.
		List<BrowserFrame> browsers = ClientHarness.get(Main.frame, "browsers");
		assertTrue(browsers.isEmpty());
		assertTrue(edt(() -> Arrays.stream(Main.frame.desktop.getAllFrames()).noneMatch(f -> f instanceof BrowserFrame)));
	}
}
