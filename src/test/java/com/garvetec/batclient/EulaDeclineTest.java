package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1: Decline on the EULA ends the program, and the next start asks again and shows what it loads. */
class EulaDeclineTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void declineEndsTheProgramAndTheNextStartShowsTheEulaAgain() throws Exception {
		Path home = Files.createTempDirectory("decline-home");
		ChildClient.Result declined = ChildClient.run(home, Map.of(), "decline");
		assertEquals(0, declined.exit(), "ended by Decline: " + declined.lines());
		assertEquals(List.of(), declined.lines());
		ChildClient.Result again = ChildClient.run(home, Map.of(), "probe");
		assertEquals(List.of("EULA SHOWN"), again.lines());
		// with a bootup script that takes a while, the login window says meanwhile what loads
		Files.writeString(home.resolve("batclient/scripts/slow.bcs"), "SCRIPT_NAME = \"slow\";\nvoid bootup() { Thread.sleep(5000); }\n");
		assertEquals(List.of("Loading scripts..."), ChildClient.run(home, Map.of(), "loading").lines());
	}
}
