// J21 variables and J22 BeanShell scripts, hooks, $script, script editor and example scripts.
package com.garvetec.batclient;

import static com.garvetec.batclient.ClientHarness.command;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.garvetec.batclient.desktop.BatMenuBar;
import com.garvetec.batclient.desktop.ScriptFrame;
import com.garvetec.batclient.scripting.ScriptManager;
import com.garvetec.batclient.util.ExampleScriptHTMLActionListener;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VariableScriptTest {
	/**
	 * BeanShell script: run() echoes argument, greet() reads t3sv through gvars, bootup() creates
	 * macro t3smac, and processCommand() rewrites t3scmd, returns null for t3sgag and returns any
	 * other command unchanged.
	 */
	static final String SCRIPT = "SCRIPT_NAME = \"t3script\";\n"
			+ "SCRIPT_DESC = \"t3 test script\";\n"
			+ "void run() { clientGUI.printText(\"generic\", \"t3script run [\" + argument + \"]\\n\"); }\n"
			+ "void greet() { clientGUI.printText(\"generic\", \"t3script greets \" + gvars.get(\"t3sv\") + \"\\n\"); }\n"
			+ "void bootup() { macroManager.newMacro(\"t3smac\", \"/echo t3script macro made at bootup\"); }\n"
			+ "String processCommand() {\n"
			+ "	if (command.equals(\"t3scmd\")) return \"/echo t3script rewrote the command\";\n"
			+ "	if (command.equals(\"t3sgag\")) return null;\n"
			+ "	return command;\n"
			+ "}\n";

	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	@Test
	void aVariableIsSetListedAndSubstitutedInCommands() throws Exception {
		// A variable set with /set shows in /varlist as name = value, and @t3var in a macro call
		// is replaced by its value, so %0 receives hello there.
		command("/set t3var = hello there");
		command("/varlist");
		ClientHarness.waitForText("generic", "t3var = hello there");
		command("/macro t3vm = /echo t3 variable holds %0");
		try {
			command("/t3vm @t3var");
			ClientHarness.waitForText("generic", "t3 variable holds hello there");
		} finally {
			command("/unmacro t3vm");
		}
	}

	@Test
	void aScriptFileLoadsAndItsHooksAndMethodsRun() throws Exception {
		// The script goes into a subfolder of ScriptManager.baseDir; the finally block deletes the
		// file and folder and reloads, so later tests no longer see the script.
		File file = new File(ScriptManager.baseDir, "t3/t3script.bcs");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), SCRIPT);
		try {
			command("/scriptreload");
			// Reloading may finish later, so the test waits until getScript finds the name set by
			// SCRIPT_NAME.
			ClientHarness.waitUntil(() -> ScriptManager.getInstance().getScript("t3script") != null, "the script is loaded");
			command("/scriptlist");
			ClientHarness.waitForText("generic", "$t3script   t3 test script");

			// $name followed by words calls run() with the rest as argument, while $name.method
			// calls that method.
			command("$t3script some words");
			ClientHarness.waitForText("generic", "t3script run [some words]");
			command("/set t3sv=Ann");
			command("$t3script.greet");
			ClientHarness.waitForText("generic", "t3script greets Ann");

			command("t3scmd");
			ClientHarness.waitForText("generic", "t3script rewrote the command");
			// A login is needed so commands reach the game server log; start marks its size so
			// only entries added after this point are searched.
			ClientHarness.ensureLoggedIn();
			int start = ClientHarness.gameLog.size();
			command("t3sgag");
			command("t3safter");
			// Waiting for t3safter, sent after t3sgag, shows the gagged command would already have
			// arrived had it been sent.
			ClientHarness.waitForGameLog(start, "recv t3safter");
			assertFalse(ClientHarness.gameLogSince(start).contains("recv t3sgag"), "the gagged command reached the game");

			// /scriptbootup runs the bootup hook, which defines the macro called next.
			command("/scriptbootup");
			command("/t3smac");
			ClientHarness.waitForText("generic", "t3script macro made at bootup");
		} finally {
			file.delete();
			file.getParentFile().delete();
			command("/scriptreload");
			ClientHarness.waitUntil(() -> ScriptManager.getInstance().getScript("t3script") == null, "the script is unloaded");
		}
	}

	@Test
	void anExampleScriptFromTheHelpMenuOpensInTheScriptEditor() throws Exception {
		// The help menu path leads to a built-in example, and its editor is found by the text it
		// loads.
		ClientHarness.edt(() -> ClientHarness.menuItem(BatMenuBar::addHelpMenu, "Game client related help", "Built-in: examples", "Hello script (stand-in)").doClick());
		ScriptFrame editor = ClientHarness.waitForFrame(ScriptFrame.class, f -> f.getEditor().getText().contains("Hello from the example script."));
		// Save to a file that cannot be written (here a folder) says so
		Field file = ScriptFrame.class.getDeclaredField("file");
		file.setAccessible(true);
		// The private field is set by reflection to a new temp folder, and the failure is then
		// looked for as an internal option pane whose message starts with Save failed!.
		file.set(editor, Files.createTempDirectory("t18-script").toFile());
		ClientHarness.edt(() -> editor.getEditor().setText("// edited\n"));
		JComponent save = ClientHarness.get(editor, "saveButton");
		// The save click is queued rather than run through edt, since the failure message waits
		// for an answer; setting OK_OPTION on that pane then dismisses it.
		SwingUtilities.invokeLater(() -> save.dispatchEvent(new MouseEvent(save, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
		JInternalFrame failed = ClientHarness.waitForFrame(JInternalFrame.class,
				f -> ClientHarness.find(f, JOptionPane.class, p -> String.valueOf(p.getMessage()).startsWith("Save failed!")) != null);
		ClientHarness.edt(() -> ClientHarness.find(failed, JOptionPane.class, p -> true).setValue(JOptionPane.OK_OPTION));
		// an empty script still opens its editor
		File empty = File.createTempFile("t3-empty", ".bcs");
		// A null owner and the temp file's URI go straight to the listener, and an empty file must
		// still open an editor with empty text.
		ClientHarness.edt(() -> new ExampleScriptHTMLActionListener(null, empty.toURI().toString()).actionPerformed(null));
		ScriptFrame blank = ClientHarness.waitForFrame(ScriptFrame.class, f -> f.getEditor().getText().isEmpty());
		// Both editors are hidden and disposed so they do not stay on the desktop for later tests.
		ClientHarness.edt(() -> {
			for (ScriptFrame f : new ScriptFrame[] { editor, blank }) {
				f.setVisible(false);
				f.dispose();
			}
		});
	}
}
