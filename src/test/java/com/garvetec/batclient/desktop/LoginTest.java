// J2: log in from the host list (plain and TLS), wrong password, remembered logins, new character.
package com.garvetec.batclient.desktop;

import static com.garvetec.batclient.ClientHarness.click;
import static com.garvetec.batclient.ClientHarness.edt;
import static com.garvetec.batclient.ClientHarness.gameLog;
import static com.garvetec.batclient.ClientHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.ClientHarness;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.SimpleDecryption;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoginTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	/**
	 * Counts exact matches in the harness game log. Callers compare counts taken before and after,
	 * because earlier tests may have logged the same line.
	 */
	static long count(String line) {
		return gameLog.stream().filter(l -> l.equals(line)).count();
	}

	@Test
	void logsInOnThePlainAndTheTlsHost() throws Exception {
		// Tries the plain host and then the TLS host. Plain must use port 2323 and TLS port 2324,
		// and each login must add exactly one "login tester" line.
		for (boolean tls : new boolean[] { false, true }) {
			long logins = count("login tester");
			ClientHarness.login("tester", "secret", tls);
			waitUntil(() -> Main.net.loggedIn && count("login tester") == logins + 1, "the login, tls " + tls);
			assertEquals(tls, Main.SSL);
			assertEquals(tls ? 2324 : 2323, Main.HOST_PORT);
			assertFalse(edt(() -> Main.loginFrame.isVisible()));
		}
	}

	@Test
	void wrongPasswordShowsIncorrectLoginDisconnectsAndIsNotRetriedByAutoReconnect() throws Exception {
		long failed = count("login failed tester");
		// Auto-reconnect is switched on to prove that a rejected login is not retried; finally
		// switches it off again.
		Main.frame.autoReconnect = true;
		try {
			ClientHarness.login("tester", "wrong", false);
			waitUntil(() -> count("login failed tester") == failed + 1, "the rejected login");
			waitUntil(() -> Main.loginFrame.connectLabel.getText().contains("Incorrect login") && !Main.net.isConnected(), "Incorrect login and the disconnect");
			assertFalse(Main.net.loggedIn);
			// auto-reconnect would sign in again 3 s after the connection ended
			long end = System.currentTimeMillis() + 4500;
			// Waits out 4.5 s, or stops early if a second failed login shows up. The count must
			// still be exactly one more than at the start.
			waitUntil(() -> System.currentTimeMillis() > end || count("login failed tester") > failed + 1, "4.5 s");
			assertEquals(failed + 1, count("login failed tester"));
		} finally {
			Main.frame.autoReconnect = false;
		}
	}

	@Test
	void rememberedLoginIsSavedAndFillsTheFields() throws Exception {
		ClientHarness.login();
		boolean saveBox = edt(() -> Main.loginFrame.saveBox.isSelected());
		try {
			// Saving with the box ticked must write a RememberLogin element with the character,
			// the encrypted password and mud id 2.
			edt(() -> Main.loginFrame.saveBox.setSelected(true));
			edt(() -> Main.saveConfig());
			String xml = Files.readString(new File(Main.baseDir, "conf/config.xml").toPath());
			assertTrue(xml.matches("(?s).*<RememberLogin character=\"tester\" password=\"" + SimpleDecryption.encrypt("secret") + "\" mudId=\"2\"\\s*/>.*"), xml);
			// saved without its password, the login does not tick "Remember password" when read back
			edt(() -> {
				Main.loginFrame.saveBox.setSelected(false);
				Main.saveConfig();
				// Loads the XML and then applies it, in that order, so the login frame reflects
				// the file just written.
				Main.config.loadConfigXML();
				Main.config.readConfig();
			});
			assertFalse(edt(() -> Main.loginFrame.saveBox.isSelected()));
		} finally {
			edt(() -> Main.loginFrame.saveBox.setSelected(saveBox));
		}

		LoginFrame login = Main.loginFrame;
		// Clears the fields and picks mud 0, then selects the remembered tester entry. That
		// selection alone must refill the account, the password and mud id 2.
		edt(() -> {
			login.accountField.setText("");
			login.passwordField.setText("");
			login.mudBox.setSelectedIndex(0);
			for (int i = 0; i < login.loginBox.getItemCount(); i++) {
				if (login.loginBox.getItemAt(i).getCharacter().equals("tester")) {
					login.loginBox.setSelectedIndex(i);
				}
			}
		});
		assertEquals("tester", edt(() -> login.accountField.getText()));
		assertEquals("secret", edt(() -> new String(login.passwordField.getPassword())));
		assertEquals(Integer.valueOf(2), edt(() -> login.mudBox.getItemAt(login.mudBox.getSelectedIndex()).getId()));
	}

	@Test
	void newCharacterOpensTheCreationPage() throws Exception {
		click(ClientHarness.find(Main.loginFrame.contentPane, BatGraphicButton.class, b -> "New character".equals(b.getText())));
		CharCreationFrame creation = ClientHarness.waitForFrame(CharCreationFrame.class, f -> true);
		try {
			String page = edt(() -> creation.pane.getDocument().getText(0, creation.pane.getDocument().getLength()));
			assertTrue(page.contains("Character creation") && page.contains("Name:"), page);
			// Create loads the response page, and its elements are the ones listed now
			SwingUtilities.invokeLater(ClientHarness.find(creation.pane, JButton.class, b -> "Create".equals(b.getText()))::doClick);
			ClientHarness.waitUntilEdt(() -> creation.pane.getDocument().getText(0, creation.pane.getDocument().getLength()).contains("Submitted page"), "the submitted page");
			// The first form element must belong to the pane's current document, which proves the
			// element list was rebuilt for the response page.
			assertTrue(edt(() -> creation.formElements.get(0).getDocument() == creation.pane.getDocument()));
		} finally {
			edt(() -> {
				creation.setVisible(false);
				Main.frame.desktop.remove(creation);
				creation.dispose();
			});
		}
	}
}
