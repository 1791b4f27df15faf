// J23: profiles; the default profile named in profiles.xml is the one loaded at start.
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvetec.batclient.desktop.ProfileManagerFrame;
import com.garvetec.batclient.scripting.Profile;
import com.garvetec.batclient.scripting.ProfileManager;

import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProfileTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	/**
	 * Writes an action button config into the profile folder dir with one hidden button holding
	 * action, so each profile can be told apart by the command it carries.
	 */
	static void buttons(Path dir, String action) throws Exception {
		Files.createDirectories(dir);
		Files.writeString(dir.resolve("actionbuttons.xml"), "<ActionButtonConfig>"
				+ "<ActionButtons1 style=\"HORIZONTAL\" x=\"0\" y=\"0\" visible=\"false\" ontop=\"false\">"
				+ "<ActionButton id=\"0\" icon=\"P\">" + action + "</ActionButton></ActionButtons1>"
				+ "</ActionButtonConfig>");
	}

	@Test
	void startUpLoadsTheDefaultProfileOfProfilesXmlAndLoadProfileSwitches() throws Exception {
		Path home = Files.createTempDirectory("t3-profile-home");
		Path conf = home.resolve("batclient/conf");
		// Builds a separate home for a child client from the bundled config resources; profile 2
		// reuses profile 1's files because the replace maps 2/ to 1/, e.g. 2/default.xml is read
		// from config/1/default.xml.
		for (String name : new String[] { "config.xml", "1/default.xml", "1/default_big.xml", "1/keybinding.xml", "2/default.xml", "2/default_big.xml", "2/keybinding.xml" }) {
			Files.createDirectories(conf.resolve(name).getParent());
			try (InputStream in = Main.class.getClassLoader().getResourceAsStream("config/" + name.replace("2/", "1/"))) {
				Files.copy(in, conf.resolve(name));
			}
		}
		buttons(conf.resolve("1"), "/echo from profile one");
		buttons(conf.resolve("2"), "/echo from profile two");
		// Profile 2 is the default, so a client that honours profiles.xml starts with the second
		// profile even though the first is listed first.
		Files.writeString(conf.resolve("profiles.xml"), "<Profiles default=\"2\">"
				+ "<Profile name=\"first\" id=\"1\" description=\"\"/>"
				+ "<Profile name=\"second\" id=\"2\" description=\"\"/></Profiles>");

		// ChildClient runs a client against this home in the profile mode; each expected line
		// pairs a profile name with its button action, the default profile first and then first
		// after switching.
		ChildClient.Result run = ChildClient.run(home, Map.of(), "profile");
		assertEquals(List.of("second /echo from profile two", "first /echo from profile one"), run.lines());
	}

	@Test
	void aClickOnTheSelectedProfileAsksBeforeItReloadsOverTheEdits() throws Exception {
		ProfileManagerFrame frame = Main.frame.profilesManagerFrame;
		JList<?> list = ClientHarness.get(frame, "list");
		JTextField name = ClientHarness.get(frame, "nameField");
		ClientHarness.edt(() -> {
			frame.setVisible(true);
			list.setSelectedIndex(0);
			name.setText("t18 edited");
		});
		try {
			// The click is queued with invokeLater rather than run through edt, because the
			// question it raises must be waited for and answered from this thread; it lands at 5,5
			// on the already selected first row.
			SwingUtilities.invokeLater(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
			JDialog ask = ClientHarness.waitForDialog("Select an Option");
			// Answering No drops the edited name and the profile is read again, so the name field
			// returns to default.
			ClientHarness.edt(() -> ClientHarness.find(ask.getContentPane(), JButton.class, b -> "No".equals(b.getText())).doClick());
			ClientHarness.waitUntilEdt(() -> name.getText().equals("default"), "the profile loaded again after No");
		} finally {
			ClientHarness.edt(() -> frame.setVisible(false));
		}
	}

	@Test
	void theFirstCurrentProfileIsActiveAnUnknownOneIsNotLoadedAndReorderingSortsByAscendingId() throws Exception {
		// A fresh copy of the classes, so the profile made before any profile is used is still current.
		try (URLClassLoader fresh = new URLClassLoader(new URL[] { ProfileManager.class.getProtectionDomain().getCodeSource().getLocation() }, ClassLoader.getPlatformClassLoader())) {
			// The loader's parent is the platform loader, so ProfileManager loads again from its
			// code source with fresh static state; it is reached by reflection because those
			// classes differ from the ones imported here.
			Class<?> manager = fresh.loadClass(ProfileManager.class.getName());
			Object first = manager.getField("currentProfile").get(manager.getMethod("getInstance").invoke(null));
			assertEquals(true, first.getClass().getMethod("isActive").invoke(first));
		}
		ProfileManager manager = ProfileManager.getInstance();
		Profile current = manager.currentProfile;
		// Loading a name that no profile has must leave currentProfile as the same object.
		ClientHarness.command("/loadprofile t3 no such profile");
		assertEquals(current, manager.currentProfile);
		// Ids 9 then 8 are added out of order so the reorder has work to do; the finally block
		// removes both whatever the assertion does.
		Profile nine = new Profile("t3 nine", 9, ""), eight = new Profile("t3 eight", 8, "");
		manager.getProfiles().add(nine);
		manager.getProfiles().add(eight);
		try {
			manager.reorderProfiles();
			List<Integer> ids = manager.getProfiles().stream().map(Profile::getId).toList();
			// The id list after reorderProfiles must equal its own ascending sort.
			assertEquals(ids.stream().sorted().toList(), ids);
		} finally {
			manager.removeProfile(nine);
			manager.removeProfile(eight);
		}
	}
}
