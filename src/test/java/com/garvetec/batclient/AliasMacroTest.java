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
		command("/alias t3al=/echo t3 alias ran");
		command("t3al");
		ClientHarness.waitForText("generic", "t3 alias ran");
		command("/aliaslist");
		ClientHarness.waitForText("generic", "t3al = /echo t3 alias ran");
		command("/unalias t3al");
		ClientHarness.waitForText("generic", "Alias t3al removed.");
		command("/t3al");
		ClientHarness.waitForText("generic", "No such macro exist: /t3al");
	}

	@Test
	void aMacroMadeWithSlashMacroRunsEachPartWithItsArguments() throws Exception {
		command("/macro t3mac = /echo t3 first %1;/echo t3 second %2 of [%0]");
		command("/t3mac apple pear");
		ClientHarness.waitForText("generic", "t3 first apple");
		ClientHarness.waitForText("generic", "t3 second pear of [apple pear]");
		command("/unmacro t3mac");
		command("/macrolist");
		ClientHarness.waitForText("generic", "Defined macros:");
		assertFalse(ClientHarness.text("generic").contains("/t3mac = "));
		assertTrue(ClientHarness.text("generic").contains("Macro /t3mac removed."));
	}
}
