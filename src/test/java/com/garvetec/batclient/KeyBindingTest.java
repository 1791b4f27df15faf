// J19: key bindings (dialog, window, hotkeys).
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.desktop.ChannelPanel;
import com.garvetec.batclient.desktop.ChannelWindow;
import com.garvetec.batclient.desktop.KeybindDialog;
import com.garvetec.batclient.desktop.KeybindInputDialog;
import com.garvetec.batclient.util.GlobalHotkeyManager;
import com.garvetec.batclient.util.HotKey;
import com.garvetec.batclient.util.KeyBindAction;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests share the global hotkey manager and the generic channel window, so each removes the
 * binding or tab it adds.
 */
class KeyBindingTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	/** Posts a key press and its release to the event queue, as the keyboard does. */
	static void pressKey(Component source, int keyCode, int modifiers) throws Exception {
		// A press and a release are posted to the system queue rather than dispatched, so they
		// take the normal keyboard event path.
		for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
					new KeyEvent(source, id, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
		}
		// The empty edt call serves only as a sync point after the posted events; the checks that
		// follow rely on it.
		ClientHarness.edt(() -> {
		});
	}

	@Test
	void aKeyCapturedInTheDialogRunsItsCommandAndIsListedInTheWindow() throws Exception {
		ClientHarness.edt(() -> new KeyBindAction("/keybind").actionPerformed(null));
		KeybindDialog dialog = ClientHarness.waitForFrame(KeybindDialog.class, f -> true);
		JLabel label = ClientHarness.get(dialog, "label");
		// The key is captured from a KEY_RELEASED of F7 dispatched to the dialog's label, not from
		// a press.
		ClientHarness.edt(() -> label.dispatchEvent(new KeyEvent(label, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_F7, KeyEvent.CHAR_UNDEFINED)));
		KeybindInputDialog input = ClientHarness.waitForFrame(KeybindInputDialog.class, f -> true);
		JTextField field = ClientHarness.get(input, "field");
		ClientHarness.edt(() -> {
			// Two commands joined by ';' form one binding, and both echoes must appear from a
			// single key press.
			field.setText("/echo t3 key one;/echo t3 key two");
			field.postActionEvent();
		});

		pressKey(Main.frame, KeyEvent.VK_F7, 0);
		ClientHarness.waitForText("generic", "t3 key one");
		ClientHarness.waitForText("generic", "t3 key two");

		ClientHarness.command("/keybindingwindow");
		assertTrue(ClientHarness.edt(() -> Main.frame.keybindFrame.isVisible()), "/keybindingwindow shows the window");
		JList<?> list = ClientHarness.get(Main.frame.keybindFrame, "list");
		ListModel<?> model = list.getModel();
		String rows = ClientHarness.edt(() -> {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < model.getSize(); i++) {
				sb.append(model.getElementAt(i)).append('\n');
			}
			return sb.toString();
		});
		// Rows read as the KeyStroke text, such as "pressed F7", then " = " and the commands; the
		// default Ctrl+Tab row must be listed beside the new one.
		assertTrue(rows.contains("pressed F7 = /echo t3 key one;/echo t3 key two"), rows);
		assertTrue(rows.contains("ctrl pressed TAB = /switchtab forward"), rows);
		ClientHarness.edt(() -> {
			Main.frame.keybindFrame.setVisible(false);
			// The F7 binding is removed so it can't fire in later tests.
			com.garvetec.batclient.util.GlobalHotkeyManager.getInstance().removeKeyBinding(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
		});
	}

	@Test
	void aBoundSpecialCharacterKeyRunsOncePerKeyStroke() throws Exception {
		HotKey key = new HotKey((byte) '\u00e4', 0);
		GlobalHotkeyManager.getInstance().addSpecKeyBindAction(key, new KeyBindAction("/echo t3 umlaut key"));
		try {
			// Two full strokes, each press, typed and release, carry only the character with
			// VK_UNDEFINED; the action must run once per stroke, not once per event.
			for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED, KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED }) {
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
						new KeyEvent(Main.frame, id, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '\u00e4'));
			}
			ClientHarness.edt(() -> {
			});
			// Splitting with limit -1 keeps trailing empty parts, so parts minus one counts every
			// occurrence: "a X b X" gives 3 parts, 2 matches.
			assertEquals(2, ClientHarness.text("generic").split("t3 umlaut key", -1).length - 1, "runs once per key stroke");
		} finally {
			GlobalHotkeyManager.getInstance().removeSpecKeyBinding(key);
		}
	}

	@Test
	void ctrlTabSwitchesTheTabsOfTheSelectedChannelWindow() throws Exception {
		ChannelWindow window = (ChannelWindow) Main.frame.getFrameByChannel("generic");
		ChannelPanel extra = ClientHarness.edt(() -> new ChannelPanel("t3tab"));
		try {
			ClientHarness.edt(() -> {
				window.addChannelPane(extra);
				// The first tab is selected and the window made selected, so Ctrl+Tab goes to this
				// window and starts from index 0.
				window.tabPane.setSelectedIndex(0);
				window.setSelected(true);
			});
			pressKey(window, KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK);
			ClientHarness.waitUntil(() -> window.tabPane.getSelectedIndex() == 1, "Ctrl+Tab selects the next tab");
			// From index 1, tab count minus one more presses wrap back to 0; with two tabs that is
			// a single press.
			for (int i = 1; i < window.tabPane.getTabCount(); i++) {
				pressKey(window, KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK);
			}
			ClientHarness.waitUntil(() -> window.tabPane.getSelectedIndex() == 0, "Ctrl+Tab wraps to the first tab");
		} finally {
			ClientHarness.edt(() -> {
				// The extra tab is removed and the first one reselected, leaving the window as
				// other tests expect it.
				window.tabPane.remove(extra);
				window.tabPane.setSelectedIndex(0);
			});
		}
	}
}
