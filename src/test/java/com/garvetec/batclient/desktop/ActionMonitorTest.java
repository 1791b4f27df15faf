/*
 * Feeds action-monitor codes straight to the network parser on the event thread and checks what
 * the monitor shows. Each step is read back through shown, which joins the action label and the
 * tick label with one space.
 */
package com.garvetec.batclient.desktop;

// J8: the action monitor (codes 40-42).

import static com.garvetec.batclient.ClientHarness.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvetec.batclient.ClientHarness;
import com.garvetec.batclient.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ActionMonitorTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void spellAndSkillCodesShowTheActionAndCodeFortyClearsIt() throws Exception {
		ActionMonitor monitor = Main.frame.actionMonitor;
		edt(() -> Main.net.parseBuffer("\u001b<41fireball 4\u001b>41"));
		assertEquals("Spell: Fireball 4", shown(monitor));
		edt(() -> Main.net.parseBuffer("\u001b<42kick 2\u001b>42"));
		assertEquals("Skill: Kick 2", shown(monitor));
		edt(() -> Main.net.parseBuffer("\u001b<40\u001b>40"));
		// After code 40 both labels are empty, so the joined text is only the separating space.
		assertEquals(" ", shown(monitor));
	}

	static String shown(ActionMonitor monitor) throws Exception {
		return edt(() -> monitor.actionLabel.getText() + " " + monitor.tickLabel.getText());
	}
}
