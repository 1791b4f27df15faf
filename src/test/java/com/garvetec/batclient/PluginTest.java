// J13: plugins from jars with their hooks, and the plugin protocol (code 99).
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.scripting.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PluginTest {
	/**
	 * Source of a plugin compiled at run time: it rewrites the command t3plugcmd into an echo,
	 * gags any line whose stripped text contains t3gagme by returning an empty result, prints
	 * received protocol data as the action command, and prints a line from process(); both
	 * triggers return null for anything else.
	 */
	static final String SOURCE = "package t3plugin;\n"
			+ "import com.garvetec.batclient.interfaces.*;\n"
			+ "import java.awt.event.*;\n"
			+ "public class T3Plugin extends BatClientPlugin implements BatClientPluginCommandTrigger, BatClientPluginTrigger, ActionListener {\n"
			+ "	public void loadPlugin() { getPluginManager().addProtocolListener(this); }\n"
			+ "	public String getName() { return \"t3plugin\"; }\n"
			+ "	public String trigger(String command) { return command.equals(\"t3plugcmd\") ? \"/echo t3plugin rewrote the command\" : null; }\n"
			+ "	public ParsedResult trigger(ParsedResult input) { return input.getStrippedText().contains(\"t3gagme\") ? new ParsedResult(\"\") : null; }\n"
			+ "	public void actionPerformed(ActionEvent e) { getClientGUI().printText(\"generic\", \"t3plugin protocol [\" + e.getActionCommand() + \"]\\n\"); }\n"
			+ "	public void process(Object data) { getClientGUI().printText(\"generic\", \"t3plugin process called\\n\"); }\n"
			+ "}\n";

	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	/** Compiles the plugin class and puts it in a jar in the folder PluginManager loads from. */
	static void buildPluginJar(File jar) throws Exception {
		// Compiling into a fresh temp folder puts the class file at its package path
		// t3plugin/T3Plugin.class, where the jar step reads it.
		Path src = Files.createTempDirectory("t3plugin");
		File java = new File(src.toFile(), "t3plugin/T3Plugin.java");
		java.getParentFile().mkdirs();
		Files.writeString(java.toPath(), SOURCE);
		// Uses the running JDK's compiler with the test class path so the plugin sees the client's
		// interfaces; null streams make the compiler use the standard streams, and a return code
		// of 0 means success.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), "-d", src.toString(), java.getPath());
		assertEquals(0, rc, "the plugin compiles");
		// The jar holds only the class entry and no manifest, and it must be written before load()
		// scans the plugin folder.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("t3plugin/T3Plugin.class"));
			out.write(Files.readAllBytes(new File(src.toFile(), "t3plugin/T3Plugin.class").toPath()));
			out.closeEntry();
		}
	}

	@Test
	void aPluginJarIsLoadedAndItsHooksAndProtocolListenerFire() throws Exception {
		// The jar goes into PluginManager.baseDir, the folder that load() reads plugins from.
		File jar = new File(PluginManager.baseDir, "t3plugin.jar");
		buildPluginJar(jar);
		PluginManager.getInstance().load();
		// getPlugins by name must give exactly one entry, the plugin just built.
		assertEquals(1, PluginManager.getInstance().getPlugins("t3plugin").size());

		// command trigger: the plugin rewrites the command before anything else sees it
		ClientHarness.command("t3plugcmd");
		// The echo text proves the plugin replaced the command before it was run.
		ClientHarness.waitForText("generic", "t3plugin rewrote the command");

		// output trigger: a line the plugin gags never reaches the window
		ClientHarness.edt(() -> Main.net.parseBuffer("t3gagme line\nt3 after the gag\n"));
		// parseBuffer feeds text as if it came from the server; waiting for the line after the
		// gagged one shows both lines were processed before the absence is checked.
		ClientHarness.waitForText("generic", "t3 after the gag");
		assertFalse(ClientHarness.text("generic").contains("t3gagme"));

		// code 99 goes to the plugin's protocol listener
		ClientHarness.edt(() -> Main.net.parseBuffer("\u001b<99t3 protocol data\u001b>99"));
		// ESC<99 opens and ESC>99 closes a code 99 block; its payload reaches the plugin's
		// actionPerformed as the action command, so the bracketed text shows the exact data.
		ClientHarness.waitForText("generic", "t3plugin protocol [t3 protocol data]");

		// $fully.qualified.ClassName runs the plugin's process()
		ClientHarness.command("$t3plugin.T3Plugin");
		// The text is checked right after the command with no wait, so process() has to have
		// printed by the time the command returns.
		assertTrue(ClientHarness.text("generic").contains("t3plugin process called"));
	}
}
