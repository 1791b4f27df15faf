/*
 * Runs the client in a child JVM with BAT_DEBUG set to true and a fresh home, then checks that the
 * child printed nothing to the captured output and that its ready marker is in the log file named
 * after today's date. The file is read as ISO-8859-1, which decodes any byte, so the check can't
 * fail on the charset.
 */
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J31: with BAT_DEBUG=true the console goes to ~/batclient_logs/log-<date>.txt. */
class DebugConsoleTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void batDebugSendsTheConsoleToTheDatedLogFile() throws Exception {
		Path home = Files.createTempDirectory("debug-home");
		ChildClient.Result run = ChildClient.run(home, Map.of("BAT_DEBUG", "true"), "ready");
		assertEquals(0, run.exit());
		assertEquals(List.of(), run.lines(), "nothing after the redirect reaches the real console");
		// LocalDate prints in ISO yyyy-MM-dd form, which is the date part of the expected file
		// name.
		Path log = home.resolve("batclient_logs/log-" + LocalDate.now() + ".txt");
		String console = Files.readString(log, StandardCharsets.ISO_8859_1);
		assertTrue(console.contains("CHILD READY"), console);
	}
}
