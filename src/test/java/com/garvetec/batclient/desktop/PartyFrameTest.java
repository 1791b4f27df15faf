/*
 * Drives the party frame through codes 61-63, parsed on the event thread, and checks each slot by
 * index through player. Three members are added, and one moves to a far slot and is targeted by
 * command. It is then swapped by a simulated drop that must send a party swap to the server. A
 * viewport is created and removed. Finally both in-formation members leave, so the frame is empty
 * and the out-of-formation member is gone too. Each step builds on the state the one before it
 * left.
 */
package com.garvetec.batclient.desktop;

// J9: the party frame and the out-of-formation frame (codes 61-63), drag-and-drop swap, party targets, viewports.

import static com.garvetec.batclient.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.ClientHarness;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.scripting.GlobalManager;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.lang.reflect.Method;

import javax.swing.MenuElement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PartyFrameTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
		ensureLoggedIn();
	}

	/** A code 62 record: name, place x y (1..3), hp, and the out-of-formation flag. */
	static String member(String name, int x, int y, int hp, int oof) {
		// Only name, hp, x, y and the flag vary. The other fields are the same for every member,
		// and hp is the fifth field.
		return "\u001b<62" + name + " human 1 10 " + hp + " 100 20 40 30 60 The_party " + x + " " + y
				+ " 0 0 " + oof + " 0 0 0 0 0 0 0 0 0 0 100 1000 60 today\u001b>62";
	}

	static String player(int index) throws Exception {
		return edt(() -> {
			// Gives null for an empty slot, so tests can assert that a member has left it.
			BatPartySlot slot = Main.frame.partyFrame.getSlotContainer(index).getSlot();
			return slot == null ? null : slot.getPlayer();
		});
	}

	@Test
	void membersFillSlotsMoveLeaveAndCanBeTargetedAndSwapped() throws Exception {
		BatPartyFrame frame = Main.frame.partyFrame;
		edt(() -> Main.net.parseBuffer(member("tester", 1, 1, 77, 0) + member("bob", 2, 1, 50, 0) + member("carl", 3, 1, 50, 1)));
		assertEquals("tester", player(0));
		assertEquals("bob", player(1));
		assertEquals(77f, (float) get(Main.frame.statusMonitor.hpBar, "value"));
		// getSlot is private, so it is reached by reflection. carl, flagged out of formation, must
		// be in the out-of-formation frame and not in slot 2.
		Method oofSlot = BatPartyOOFFrame.class.getDeclaredMethod("getSlot", String.class);
		oofSlot.setAccessible(true);
		assertNotNull(oofSlot.invoke(Main.frame.oofFrame, "carl"));
		assertNull(player(2));

		// Moving bob to place 3,3 empties slot 1 and fills slot 8, which party target 9 then
		// names.
		edt(() -> Main.net.parseBuffer("\u001b<61bob 3 3\u001b>61"));
		assertNull(player(1));
		assertEquals("bob", player(8));
		command("/partytarget9");
		assertEquals("bob", GlobalManager.getInstance().get("partyTarget"));

		int start = gameLog.size();
		edt(() -> {
			BatPartySlot you = frame.getSlotContainer(0).getSlot();
			// Drops bob on the player's own slot at 1,1. The drop must send a swap command naming
			// bob and that place.
			DropTargetDropEvent drop = new DropTargetDropEvent(you.getDropTarget().getDropTargetContext(), new Point(5, 5), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE);
			you.dropDnDObject(new GroupSlotDnDObject("bob"), drop);
		});
		waitForGameLog(start, "recv party swap bob 1,1");

		edt(() -> menuItem(frame.getPopupMenuItems().toArray(new MenuElement[0]), "Create viewport", "50.0%").doClick());
		BatPartyFrameViewPort viewPort = waitForFrame(BatPartyFrameViewPort.class, v -> true);
		edt(() -> frame.removeViewPort(viewPort));

		edt(() -> Main.net.parseBuffer("\u001b<63bob\u001b>63"));
		assertNull(player(8));
		edt(() -> Main.net.parseBuffer("\u001b<63tester\u001b>63"));
		assertTrue(edt(() -> frame.isEmpty()) && oofSlot.invoke(Main.frame.oofFrame, "carl") == null);
	}
}
