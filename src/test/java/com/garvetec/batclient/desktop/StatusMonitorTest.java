/*
 * Feeds one buffer holding codes 50-54 and 70 to the parser, then checks the monitor's bars, read
 * by reflection through get, and its labels. It then opens the monitor's popup with a right-button
 * release and uses Create clone at 50.0%. It waits for a clone frame that was not there before,
 * removes it and restores the monitor's visibility.
 */
package com.garvetec.batclient.desktop;

// J7: the status monitor (codes 50-54 and 70) and its clones.

import static com.garvetec.batclient.ClientHarness.edt;
import static com.garvetec.batclient.ClientHarness.get;
import static com.garvetec.batclient.ClientHarness.menuItem;
import static com.garvetec.batclient.ClientHarness.waitForFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvetec.batclient.ClientHarness;
import com.garvetec.batclient.Main;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StatusMonitorTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void serverCodesFillTheBarsAndLabelsAndACloneFromTheMenuJoinsTheDesktop() throws Exception {
		BatStatusMonitor monitor = Main.frame.statusMonitor;
		edt(() -> Main.net.parseBuffer("\u001b<50100 200 30 60 5 10\u001b>50\u001b<5180 25 4\u001b>51"
				+ "\u001b<52You feel fine\u001b>52\u001b<531234\u001b>53\u001b<54Spec ok\u001b>54\u001b<70orc\u001b>70"));
		// Code 51's first value replaces the hp from code 50, so 100 becomes 80, while the maximum
		// of 200 stays from code 50.
		assertEquals(80f, (float) get(monitor.hpBar, "value"));
		assertEquals(200f, (float) get(monitor.hpBar, "max_value"));
		assertEquals(25f, (float) get(monitor.spBar, "value"));
		assertEquals(10f, (float) get(monitor.epBar, "max_value"));
		assertEquals("You feel fine", label(monitor.descLabel));
		assertEquals("Exp: 1234", label(monitor.expLabel));
		assertEquals("Spec ok", label(monitor.specLabel));
		assertEquals("Target: orc", label(monitor.targetLabel));

		// a clone from the menu of a right click on the monitor
		boolean shown = edt(() -> monitor.isVisible());
		List<JInternalFrame> before = edt(() -> {
			monitor.setVisible(true);
			return Arrays.asList(Main.frame.desktop.getAllFrames());
		});
		edt(() -> {
			Component pane = monitor.getContentPane();
			// The release carries the popup-trigger flag and button 3. The popup it opens is then
			// the first element of the menu selection path.
			pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true, MouseEvent.BUTTON3));
			JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			menuItem(popup.getSubElements(), "Create clone", "50.0%").doClick();
			popup.setVisible(false);
		});
		// Frames listed before the click are excluded, so an older clone is never picked up by
		// mistake.
		BatStatusMonitorClone clone = waitForFrame(BatStatusMonitorClone.class, c -> !before.contains(c));
		edt(() -> {
			monitor.removeClone(clone);
			monitor.setVisible(shown);
		});
	}

	static String label(JLabel label) throws Exception {
		return edt(() -> label.getText());
	}
}
