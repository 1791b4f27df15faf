// J17 aliases and J18 macros.
package com.garvetec.batclient;

import static com.garvetec.batclient.ClientHarness.command;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AliasMacroTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void anAliasReplacesItsWordInCommandsUntilRemoved() throws Exception {
		// The alias matches the plain word t3al, with no leading "/".
		command("/alias t3al=/echo t3 alias ran");
		command("t3al");
		ClientHarness.waitForText("generic", "t3 alias ran");
		command("/aliaslist");
		ClientHarness.waitForText("generic", "t3al = /echo t3 alias ran");
		command("/unalias t3al");
		ClientHarness.waitForText("generic", "Alias t3al removed.");
		// After unalias, "/t3al" falls through to the macro lookup, which finds nothing, so the
		// alias is gone.
		command("/t3al");
		ClientHarness.waitForText("generic", "No such macro exist: /t3al");
	}

	@Test
	void anAliasKeyIsPlainText() throws Exception {
		// "(" would be special in a regular expression; the following command must still run
		// normally.
		command("/alias t3(=/echo t3 paren alias");
		try {
			command("/echo t3 after the paren alias");
			ClientHarness.waitForText("generic", "t3 after the paren alias");
		} finally {
			// Removed in finally, so the key does not stay behind for other tests that share this
			// client.
			command("/unalias t3(");
		}
	}

	@Test
	void aMacroMadeWithSlashMacroRunsEachPartWithItsArguments() throws Exception {
		// %1 and %2 are arguments by position, and %0 is all of them.
		command("/macro t3mac = /echo t3 first %1;/echo t3 second %2 of [%0]");
		command("/t3mac apple pear");
		ClientHarness.waitForText("generic", "t3 first apple");
		ClientHarness.waitForText("generic", "t3 second pear of [apple pear]");
		command("/macro t3ten = /echo t3 ten %10 %1");
		// With ten or more words, %10 is the tenth word, "j\k", and not %1 followed by "0"; the
		// "$" and "\" must come out unchanged.
		command("/t3ten 1$ b c d e f g h i j\\k");
		ClientHarness.waitForText("generic", "t3 ten j\\k 1$");
		command("/unmacro t3ten");
		command("/unmacro t3mac");
		command("/macrolist");
		ClientHarness.waitForText("generic", "Defined macros:");
		// The list no longer shows t3mac, and its removal was reported.
		assertFalse(ClientHarness.text("generic").contains("/t3mac = "));
		assertTrue(ClientHarness.text("generic").contains("Macro /t3mac removed."));
	}
}
