/*
 * Runs the client in child JVMs, each with its own temporary home and a scenario name as the last
 * argument to ChildClient.run, then checks the exit code, the lines the child printed and the
 * files it left under batclient/conf. Files are read back through read, which picks the charset
 * from the XML declaration so stored non-ASCII text compares correctly. One test instead runs
 * Migrations in this JVM after pointing Main.baseDir and Main.CONFIG_VERSION at a temporary
 * folder, and restores both in a finally block so other tests see the real values.
 */
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.util.Migrations;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J26 (and J29's Quit button, J33's quit handler): config saved on exit and by /saveConfig, restored on the next start. */
class ConfigTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void quitSavesAndTheNextStartRestoresTabsAndNonAsciiText() throws Exception {
		// Every test gets a fresh temporary home, so one child never reads another's saved files.
		Path home = Files.createTempDirectory("config-home");
		ChildClient.Result quit = ChildClient.run(home, Map.of(), "setup-quit");
		assertEquals(0, quit.exit(), "ended by the Quit button: " + quit.lines());
		// The quit run must print no report lines at all.
		assertEquals(List.of(), quit.lines());
		String triggers = read(home.resolve("batclient/conf/triggers.xml"));
		// The triggers file must hold the shared sample text that the setup run stored.
		assertTrue(triggers.contains(ChildClient.TEXT), triggers);
		ChildClient.Result restored = ChildClient.run(home, Map.of(), "report");
		// A second child on the same home reports each restored setting; ANSI must still be on and
		// all four lists unchanged.
		assertEquals(List.of("ANSI=true", "TRIGGER=same", "ALIAS=same", "MACRO=same", "NOTE=same"), restored.lines());
	}

	@Test
	void macQuitHandlerSavesAndEnds() throws Exception {
		Path home = Files.createTempDirectory("macquit-home");
		ChildClient.Result quit = ChildClient.run(home, Map.of(), "macquit");
		assertEquals(0, quit.exit(), "ended by macquit: " + quit.lines());
		String config = read(home.resolve("batclient/conf/config.xml"));
		// Both the accepted EULA and the shown taskbar must be written to config.xml by the quit
		// handler.
		assertTrue(config.contains("<EULA accepted=\"true\"") && config.contains("<TaskBar hidden=\"false\""), config);
	}

	@Test
	void startUpInstallsTheExternalConfigAndMigratesAConfigWithoutVersion() throws Exception {
		Path home = Files.createTempDirectory("migrate-home");
		Path conf = Files.createDirectories(home.resolve("batclient/conf"));
		// The seeded config.xml has no configVersion element; after the run it must carry version
		// 1.105.
		Files.writeString(conf.resolve("config.xml"), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<Config>\n<EULA accepted=\"true\"/>\n</Config>\n");
		// Each pair is a bundled resource under config/ and the name it is copied to; the three
		// profile files land straight in conf, and the later checks expect them moved into conf/1.
		for (String[] copy : new String[][] { { "profiles.xml", "profiles.xml" }, { "1/default.xml", "desktop.xml" },
				{ "1/actionbuttons.xml", "actionbuttons.xml" }, { "1/keybinding.xml", "keybinding.xml" } }) {
			// A missing resource yields null, and Files.copy then throws, which fails the setup.
			try (java.io.InputStream in = Main.class.getClassLoader().getResourceAsStream("config/" + copy[0])) {
				Files.copy(in, conf.resolve(copy[1]));
			}
		}
		// an external config: a zip (fetched by URL with the user and password) unpacked over ~
		Path zip = home.resolve("external.zip");
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(zip))) {
			// The entry path is relative to the home folder, so unpacking over it lands the file
			// in batclient/conf.
			out.putNextEntry(new java.util.zip.ZipEntry("batclient/conf/notes.xml"));
			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<Notes><Note title=\"external\" body=\"from zip\"/></Notes>\n".getBytes("ISO-8859-1"));
		}
		// ConfigZipURL is the zip's file URI, so the fetch needs no network.
		Files.writeString(conf.resolve("external_config.xml"), "<ExternalConfig><HttpUser>u</HttpUser><HttpPassword>p</HttpPassword><ConfigZipURL>"
				+ zip.toUri() + "</ConfigZipURL></ExternalConfig>\n");
		ChildClient.Result run = ChildClient.run(home, Map.of(), "probe");
		assertEquals(List.of("NO EULA"), run.lines());
		// The notes file can only contain this text if the zip was unpacked.
		assertTrue(read(conf.resolve("notes.xml")).contains("from zip"));
		for (String moved : new String[] { "desktop.xml", "actionbuttons.xml", "keybinding.xml" }) {
			// Each file must now be in conf/1 and gone from conf itself.
			assertTrue(Files.isRegularFile(conf.resolve("1/" + moved)) && !Files.exists(conf.resolve(moved)), moved);
		}
		String config = read(conf.resolve("config.xml"));
		assertTrue(config.contains("<configVersion v=\"1.105\"") && config.contains("<MasterVolume volume=\"50.0\"")
				&& config.contains("<Font size=\"0\""), config);
	}

	@Test
	void migrationKeepsTheKeybindingFileWhenAProfileCannotGetItsCopy() throws Exception {
		// Both statics are saved here and put back in the finally block, since other tests in this
		// JVM read them.
		String baseDir = Main.baseDir;
		Float version = Main.CONFIG_VERSION;
		Path base = Files.createTempDirectory("keep-keys");
		// Only keybinding.xml exists; without a conf/1 folder the profile's copy fails.
		Files.writeString(Files.createDirectories(base.resolve("conf")).resolve("keybinding.xml"), "<KeyBinding/>");
		try {
			// no conf/1 folder for the profile, so its copy fails
			Main.baseDir = base.toString();
			Main.CONFIG_VERSION = 1.103f;
			Migrations.checkPendingMigrations();
		} finally {
			Main.baseDir = baseDir;
			Main.CONFIG_VERSION = version;
		}
		// The original keybinding file must survive the failed copy.
		assertTrue(Files.exists(base.resolve("conf/keybinding.xml")));
	}

	/** Reads an XML file in the charset its declaration names. */
	static String read(Path file) throws Exception {
		byte[] bytes = Files.readAllBytes(file);
		// Only the first 200 bytes are decoded, as ISO-8859-1 so every byte maps to one character,
		// to find the encoding attribute; a shorter file is scanned whole.
		Matcher m = Pattern.compile("encoding=\"([^\"]+)\"").matcher(new String(bytes, 0, Math.min(bytes.length, 200), "ISO-8859-1"));
		// Without an encoding attribute the bytes are read as UTF-8; an unknown charset name makes
		// Charset.forName throw.
		return new String(bytes, m.find() ? Charset.forName(m.group(1)) : Charset.forName("UTF-8"));
	}
}
