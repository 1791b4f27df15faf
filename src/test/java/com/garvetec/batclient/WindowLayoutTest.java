/*
 * Drives the desktop windows through their menus, tab popups, key bindings and mouse events and
 * checks what each action changes. Most steps run as event-thread tasks through the harness;
 * actions that raise a confirmation dialog are started so that the test thread can wait for that
 * dialog and click its button. Each test restores what it changed, in a finally block or right
 * after the check, so later tests find the desktop as before.
 */
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.desktop.BatGraphicButton;
import com.garvetec.batclient.desktop.BatMenuBar;
import com.garvetec.batclient.desktop.BattleFrameOLD;
import com.garvetec.batclient.desktop.ChannelWindow;
import com.garvetec.batclient.scripting.CommandParser;
import com.garvetec.batclient.util.KeyBindAction;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J15: channel windows and tabs, alpha, lock, on top, stick, minimize, fonts, taskbar, fullscreen, tab cycling, move into view, reset. */
class WindowLayoutTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void newChannelWindowTakesTabPopupSettingsCyclesTabsAndMinimizesToTheTaskbar() throws Exception {
		ChannelWindow win = newChannelWindow();
		try {
			ClientHarness.edt(() -> {
				assertTrue(win.isVisible());
				assertEquals("New", win.tabPane.getTitleAt(0));
				// Each setting is read first so the checks compare with its negation whatever
				// state the window starts in; a fresh popup is built for each item clicked.
				boolean onTop = win.isOnTop();
				boolean locked = win.isLocked();
				boolean alpha = win.getAlpha();
				boolean right = win.isStickiedRight();
				for (String[] path : new String[][] { { "Always on top" }, { "Locked" }, { "Window transparency", "Alpha on/off" },
						{ "Stick", "Stick Right" }, { "New tab" } }) {
					// TabPopupMenu is an inner class, created for the tab at 0,0 through win.new.
					JPopupMenu popup = win.new TabPopupMenu(0, 0);
					ClientHarness.menuItem(popup.getSubElements(), path).doClick();
					popup.setVisible(false);
				}
				assertEquals(!onTop, win.isOnTop());
				assertEquals(!locked, win.isLocked());
				assertEquals(!alpha, win.getAlpha());
				assertEquals(!right, win.isStickiedRight());
				assertEquals(2, win.tabPane.getTabCount());
				win.setSelected(true);
				int tab = win.tabPane.getSelectedIndex();
				// With two tabs, switching forward from index tab lands on (tab + 1) % 2, e.g.
				// from 1 to 0.
				new KeyBindAction("/switchtab forward").performCommand("/switchtab forward");
				assertEquals((tab + 1) % 2, win.tabPane.getSelectedIndex());
				// the minimize hot zone of the tab strip
				Component tabs = win.tabPane;
				// A click 30 pixels from the right edge of the tab strip at height 10 hits the
				// minimize zone, which hides the window and lists it among the minimized frames.
				tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_CLICKED, 0, 0, tabs.getWidth() - 30, 10, 1, false, MouseEvent.BUTTON1));
				assertFalse(win.isVisible());
				assertTrue(Main.frame.menuBar.getMinimizedFrames().contains(win));
				// Putting generic on the selected tab makes performClose ask for confirmation,
				// which is answered on the test thread once this task ends.
				win.getSelectedChannelPanel().addChannel("generic");
				win.performClose();
			});
			// Yes in the question for a tab on generic closes the tab and the question
			JDialog ask = ClientHarness.waitForDialog("Confirm closing generic");
			ClientHarness.click(ClientHarness.find(ask, BatGraphicButton.class, b -> "Yes, close it!".equals(b.getText())));
			assertFalse(ClientHarness.edt(() -> ask.isShowing()));
			// Yes closes only that tab, so one of the two tabs is left.
			assertEquals(1, (int) ClientHarness.edt(() -> win.tabPane.getTabCount()));
		} finally {
			ClientHarness.edt(() -> {
				Main.frame.menuBar.removeMinimizedFrame(win);
				win.setVisible(false);
				win.dispose();
			});
		}
	}

	@Test
	void taskbarFullscreenFontsAndMoveIntoView() throws Exception {
		ClientHarness.edt(() -> {
			// The taskbar state is saved here and restored with hideTaskbar so the test leaves it
			// as found.
			boolean hidden = Main.frame.hideTaskbar;
			CommandParser.getInstance().doCommand("/taskbarshow", null);
			assertTrue(Main.frame.menuBar.isVisible());
			CommandParser.getInstance().doCommand("/taskbarhide", null);
			assertFalse(Main.frame.menuBar.isVisible());
			Main.frame.hideTaskbar(hidden);

			// /fullscreen toggles: the first call makes the frame fullscreen and undecorated, the
			// second leaves fullscreen.
			new KeyBindAction("/fullscreen").performCommand("/fullscreen");
			assertTrue(Main.frame.isFullscreen());
			assertTrue(Main.frame.isUndecorated());
			new KeyBindAction("/fullscreen").performCommand("/fullscreen");
			assertFalse(Main.frame.isFullscreen());

			JSlider slider = ClientHarness.get(Main.frame.globalFontControlFrame, "sizeOverrideSlider");
			// The slider adds to the TextPane.font size, e.g. raising it by 2 from 12 gives 14 and
			// lowering it by 2 gives 12 again.
			int base = UIManager.getFont("TextPane.font").getSize();
			slider.setValue(slider.getValue() + 2);
			assertEquals(base + 2, UIManager.getFont("TextPane.font").getSize());
			slider.setValue(slider.getValue() - 2);
			assertEquals(base, UIManager.getFont("TextPane.font").getSize());
		});
		ClientHarness.edt(() -> {
			JInternalFrame generic = (JInternalFrame) Main.frame.getFrameByChannel("generic");
			int x = generic.getX();
			int y = generic.getY();
			// Placing the frame 100 pixels past the right edge makes Move all frames into view
			// bring it to x 0; its old place is restored afterwards.
			generic.setLocation(Main.frame.desktop.getWidth() + 100, 20);
			ClientHarness.menuItem(BatMenuBar::addSettingsMenu, "Other", "Move all frames into view").doClick();
			assertEquals(0, generic.getX());
			generic.setLocation(x, y);
		});
	}

	@Test
	void battleFrameWiderThanTheDesktopSettlesAtItsLeftEdge() throws Exception {
		// The battle frame is made 100 pixels wider than the desktop and placed at -5, which the
		// frame must settle from.
		BattleFrameOLD battle = ClientHarness.edt(() -> new BattleFrameOLD(Main.frame));
		AtomicInteger moves = new AtomicInteger();
		try {
			ClientHarness.edt(() -> {
				battle.addComponentListener(new ComponentAdapter() {
					public void componentMoved(ComponentEvent e) {
						moves.incrementAndGet();
					}
				});
				battle.setSize(Main.frame.desktop.getWidth() + 100, 300);
				battle.setLocation(-5, 20);
			});
			// Empty tasks flush the events queued before them: the move count after one flush must
			// not grow after a second one, so the frame has stopped moving, and it must rest at x
			// 1.
			ClientHarness.edt(() -> {});
			int settled = ClientHarness.edt(() -> moves.get());
			ClientHarness.edt(() -> {});
			assertEquals(settled, moves.get(), "the frame keeps moving");
			assertEquals(1, (int) ClientHarness.edt(() -> battle.getX()));
		} finally {
			ClientHarness.edt(() -> {
				Main.frame.desktop.remove(battle);
				battle.dispose();
			});
		}
	}

	@Test
	void resetWindowsClosesExtraWindowsAndRestoresTheDefaultDesktop() throws Exception {
		ChannelWindow extra = newChannelWindow();
		// invokeLater is used because the reset question is a dialog the test thread must wait for
		// and answer.
		SwingUtilities.invokeLater(() -> ClientHarness.menuItem(BatMenuBar::addSettingsMenu, "Other", "Reset windows to default").doClick());
		JDialog dialog = ClientHarness.waitForDialog("Reset windows to default?");
		try {
			ClientHarness.click(ClientHarness.find(dialog, BatGraphicButton.class, b -> "Yes, reset.".equals(b.getText())));
			ClientHarness.waitUntil(() -> !dialog.isShowing(), "the dialog closes");
			ClientHarness.edt(() -> {
				// After the reset the extra window is gone from the desktop, generic is shown
				// again and profile 1's desktop.xml no longer exists.
				assertFalse(Arrays.asList(Main.frame.desktop.getAllFrames()).contains(extra));
				assertTrue(Main.frame.getFrameByChannel("generic").isVisible());
				assertFalse(new File(Main.baseDir + "/conf/1/desktop.xml").exists());
			});
		} finally {
			ClientHarness.edt(() -> {
				Main.setLastUsedCommandLine(null);
				dialog.dispose();
			});
		}
	}

	/** Opens a new channel window from the Settings menu and returns it. */
	static ChannelWindow newChannelWindow() throws Exception {
		// The frames already open are taken on the event thread, so the new window is the
		// ChannelWindow that is not among them.
		List<JInternalFrame> before = ClientHarness.edt(() -> Arrays.asList(Main.frame.desktop.getAllFrames()));
		ClientHarness.edt(() -> ClientHarness.menuItem(BatMenuBar::addSettingsMenu, "Features", "Add window", "New channel window").doClick());
		return ClientHarness.waitForFrame(ChannelWindow.class, f -> !before.contains(f));
	}
}
