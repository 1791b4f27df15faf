package com.garvetec.batclient.desktop;

// J7: the status monitor (codes 50-54 and 70) and its clones.

import static com.garvetec.batclient.ClientHarness.edt;
import static com.garvetec.batclient.ClientHarness.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.ClientHarness;
import com.garvetec.batclient.Main;

import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StatusMonitorTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void serverCodesFillTheBarsAndLabelsAndAScaledCloneJoinsTheDesktop() throws Exception {
		BatStatusMonitor monitor = Main.frame.statusMonitor;
		edt(() -> Main.net.parseBuffer("\u001b<50100 200 30 60 5 10\u001b>50\u001b<5180 25 4\u001b>51"
				+ "\u001b<52You feel fine\u001b>52\u001b<531234\u001b>53\u001b<54Spec ok\u001b>54\u001b<70orc\u001b>70"));
		assertEquals(80f, (float) get(monitor.hpBar, "value"));
		assertEquals(200f, (float) get(monitor.hpBar, "max_value"));
		assertEquals(25f, (float) get(monitor.spBar, "value"));
		assertEquals(10f, (float) get(monitor.epBar, "max_value"));
		assertEquals("You feel fine", label(monitor.descLabel));
		assertEquals("Exp: 1234", label(monitor.expLabel));
		assertEquals("Spec ok", label(monitor.specLabel));
		assertEquals("Target: orc", label(monitor.targetLabel));

		edt(() -> monitor.createClone(0.5f));
		BatStatusMonitorClone clone = monitor.getClones().get(0);
		assertTrue(edt(() -> Arrays.asList(Main.frame.desktop.getAllFrames()).contains(clone) && clone.isVisible()));
		assertEquals(0.5f, clone.getScale());
		edt(() -> monitor.removeClone(clone));
		assertTrue(monitor.getClones().isEmpty());
	}

	static String label(JLabel label) throws Exception {
		return edt(() -> label.getText());
	}
}
