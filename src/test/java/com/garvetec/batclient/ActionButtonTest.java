// J16: action buttons.
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.garvetec.batclient.util.KeyBindAction;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ActionButtonTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void aButtonFromTheProfileConfigRunsItsCommandWhenClicked() throws Exception {
		// The default profile's button file is read and kept, then written back in finally, so
		// later tests in this JVM see the file unchanged.
		File file = new File(Main.baseDir + "/conf/" + ClientHarness.<Integer>get(Main.config, "defaultProfileId") + "/actionbuttons.xml");
		byte[] saved = Files.readAllBytes(file.toPath());
		try {
			// a profile folder without the file gets the default buttons
			Files.delete(file.toPath());
			ClientHarness.edt(() -> Main.config.loadActionButtonsXML());
			assertNotNull(Main.config.actionButtonsXML.getRootElement().getChild("ActionButtons1"));
			// Two bars are written: bar 1 sets only the button with id 2, and bar 2 sets only the
			// button with id 0.
			Files.writeString(file.toPath(), "<ActionButtonConfig>"
					+ "<ActionButtons1 style=\"HORIZONTAL\" x=\"0\" y=\"0\" visible=\"false\" ontop=\"false\">"
					+ "<ActionButton id=\"2\" icon=\"T3\">/echo t3 button three</ActionButton></ActionButtons1>"
					+ "<ActionButtons2 style=\"VERTICAL\" x=\"0\" y=\"0\" visible=\"false\" ontop=\"false\">"
					+ "<ActionButton id=\"0\" icon=\"T3v\">/echo t3 vertical one</ActionButton></ActionButtons2>"
					+ "</ActionButtonConfig>");
			ClientHarness.edt(() -> {
				Main.config.loadActionButtonsXML();
				// loadActionButtonsXML only parses the file, and readActionButtons then applies it
				// to the bars, so both calls are needed.
				Main.config.readActionButtons();
			});
		} finally {
			Files.write(file.toPath(), saved);
		}
		// These checks run after the file is restored, because the buttons already hold the loaded
		// settings in memory.
		assertEquals("T3", Main.actionButtons1.getButtons()[2].getTitle());
		ClientHarness.click(Main.actionButtons1.getButtons()[2]);
		ClientHarness.waitForText("generic", "t3 button three");

		// the key binding commands press a button by its number, counted from 1
		ClientHarness.edt(() -> new KeyBindAction("/actionbuttons2=1").actionPerformed(null));
		// Number 1 reached the bar-2 button with id 0.
		ClientHarness.waitForText("generic", "t3 vertical one");
		ClientHarness.edt(() -> new KeyBindAction("/clearallactionbuttons").actionPerformed(null));
		// Clearing takes the action off the same button that was clicked above.
		assertEquals(null, Main.actionButtons1.getButtons()[2].getAction());
	}
}
