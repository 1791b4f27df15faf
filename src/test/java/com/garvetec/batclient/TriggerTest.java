// J20: triggers, gags, hilites and the trigger manager.
package com.garvetec.batclient;

import static com.garvetec.batclient.ClientHarness.command;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;


import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TriggerTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	/** The foreground colour the generic window shows for the first character of text at offset. */
	static Color colourAt(String text, int offset) throws Exception {
		// Uses the last occurrence of text in the whole document so earlier lines with the same
		// text do not count, then reads the colour offset characters after its start; e.g. offset
		// 8 in "t3 red azqhlb" is the z.
		return ClientHarness.edt(() -> {
			StyledDocument doc = Main.frame.getChannelPanel("generic").textPane.getStyledDocument();
			String all = doc.getText(0, doc.getLength());
			int at = all.lastIndexOf(text) + offset;
			return StyleConstants.getForeground(doc.getCharacterElement(at).getAttributes());
		});
	}

	@Test
	void aTriggerRunsItsBodyWithTheGroupsAGagHidesLinesAndTheManagerListsThem() throws Exception {
		// The group (\w+) feeds %1, and the semicolon splits the body into two echo commands, so
		// both lines are expected in the window.
		command("/trig t3knock '^t3 knock (\\w+)$' /echo t3 answered %1;/echo t3 twice");
		command("/gag t3hush 't3 secret'");
		ClientHarness.edt(() -> Main.net.parseBuffer("t3 knock Bob\nt3 secret plan\nt3 after secret\n"));
		ClientHarness.waitForText("generic", "t3 answered Bob");
		ClientHarness.waitForText("generic", "t3 twice");
		ClientHarness.waitForText("generic", "t3 after secret");
		assertFalse(ClientHarness.text("generic").contains("t3 secret plan"));
		// An optional group that takes no part in the match must substitute as an empty string,
		// giving "[]".
		command("/trig t3opt '^t3 opt( maybe)? end$' /echo t3 opt ran [%1]");
		ClientHarness.edt(() -> Main.net.parseBuffer("t3 opt end\n"));
		ClientHarness.waitForText("generic", "t3 opt ran []");
		command("/untrig t3opt");

		// update() refreshes the manager's list model, whose string form is then searched for both
		// trigger names.
		ClientHarness.edt(() -> Main.frame.triggerManagerFrame.update());
		DefaultListModel<?> model = ClientHarness.get(Main.frame.triggerManagerFrame, "listModel");
		ClientHarness.waitUntil(() -> model.toString().contains("t3knock") && model.toString().contains("t3hush"), "the trigger manager lists both");

		// Once disabled, a knock line gets no answer; the line after it shows the buffer was
		// processed before the absence is checked.
		command("/trigdisable t3knock");
		ClientHarness.edt(() -> Main.net.parseBuffer("t3 knock Ann\nt3 disabled done\n"));
		ClientHarness.waitForText("generic", "t3 disabled done");
		assertFalse(ClientHarness.text("generic").contains("t3 answered Ann"));
		command("/untrig t3knock");
		command("/untrig t3hush");
		ClientHarness.edt(() -> Main.frame.triggerManagerFrame.update());
		ClientHarness.waitUntil(() -> !model.toString().contains("t3knock"), "the trigger manager drops the removed trigger");
	}

	@Test
	void aMatchHiliteColoursOnlyTheMatchAndKeepsTheColoursAroundIt() throws Exception {
		// The hilite colours only what the pattern matches in green, while the line itself is red
		// from ANSI code 31 and reset by code 0.
		command("/hilite t3hl '(zqhl)' match plain #00FF00");
		try {
			ClientHarness.edt(() -> Main.net.parseBuffer("\u001b[31mt3 red azqhlb end\u001b[0m\n"));
			ClientHarness.waitForText("generic", "t3 red azqhlb end");
			// Offset 0 is the t inside the red run; offsets 7 and 12 are the a and b on either
			// side of zqhl at 8 to 11, so the checks bracket the match on both sides.
			Color red = colourAt("t3 red azqhlb", 0);
			assertNotEquals(Color.GREEN, red);
			assertEquals(red, colourAt("t3 red azqhlb", 7), "the character just before the match");
			assertEquals(Color.GREEN, colourAt("t3 red azqhlb", 8));
			assertEquals(Color.GREEN, colourAt("t3 red azqhlb", 11));
			assertEquals(red, colourAt("t3 red azqhlb", 12), "the character just after the match");
		} finally {
			// Hilites are removed with /untrig, as triggers are.
			command("/untrig t3hl");
		}
	}
}
