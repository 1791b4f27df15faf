/*
 * Sends a code 64 buff record through the parser and checks two things: the buff frame shows an
 * icon for the buff, and it holds the effect keyed by name with its timer. A second record for the
 * same name with timer 0 must take both the icon and the stored effect away.
 */
package com.garvetec.batclient.desktop;

// J10: the buff frame (code 64; timer 0 removes the effect).

import static com.garvetec.batclient.ClientHarness.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.ClientHarness;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.BuffIconFactory;

import java.awt.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BuffFrameTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void aBuffShowsWithItsTimerAndTimerZeroRemovesIt() throws Exception {
		BatBuffFrame frame = Main.frame.buffFrame;
		edt(() -> Main.net.parseBuffer("\u001b<64blessing 30\u001b>64"));
		assertTrue(edt(() -> shows(frame, "blessing")));
		assertEquals(30, frame.effects.get("blessing").timer);
		edt(() -> Main.net.parseBuffer("\u001b<64blessing 0\u001b>64"));
		assertTrue(edt(() -> !shows(frame, "blessing") && !frame.effects.containsKey("blessing")));
		assertNotNull(BuffIconFactory.genericImage, "the fallback icon for names with no image");
	}

	/**
	 * Casts every component of the icon panel to BatBuffIcon, so the panel must hold only such
	 * icons. An icon with no effect is skipped, and an empty panel gives false.
	 */
	static boolean shows(BatBuffFrame frame, String name) {
		for (Component c : frame.iconPanel.getComponents()) {
			BatBuffEffect effect = ((BatBuffIcon) c).getEffect();
			if (effect != null && effect.name.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
