// J21 variables and J22 BeanShell scripts, hooks, $script, script editor and example scripts.
package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.garvetec.batclient.desktop.BatMenuBar;
import com.garvetec.batclient.desktop.ScriptFrame;
import com.garvetec.batclient.scripting.CommandParser;
import com.garvetec.batclient.scripting.ScriptManager;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VariableScriptTest {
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

	static void command(String cmd) throws Exception {
		ClientHarness.edt(() -> CommandParser.getInstance().doCommand(cmd, null));
	}

	@Test
	void aVariableIsSetListedAndSubstitutedInCommands() throws Exception {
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
		File file = new File(ScriptManager.baseDir, "t3/t3script.bcs");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), SCRIPT);
		try {
			command("/scriptreload");
			ClientHarness.waitUntil(() -> ScriptManager.getInstance().getScript("t3script") != null, "the script is loaded");
			command("/scriptlist");
			ClientHarness.waitForText("generic", "$t3script   t3 test script");

			command("$t3script some words");
			ClientHarness.waitForText("generic", "t3script run [some words]");
			command("/set t3sv=Ann");
			command("$t3script.greet");
			ClientHarness.waitForText("generic", "t3script greets Ann");

			command("t3scmd");
			ClientHarness.waitForText("generic", "t3script rewrote the command");
			command("t3sgag");
			assertFalse(ClientHarness.text("generic").contains("No such macro exist: t3sgag"));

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

	static JMenuItem item(Component[] items, String text) {
		return (JMenuItem) Arrays.stream(items).filter(c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())).findFirst().orElseThrow();
	}

	@Test
	void anExampleScriptFromTheHelpMenuOpensInTheScriptEditor() throws Exception {
		JPopupMenu popup = new JPopupMenu();
		ClientHarness.edt(() -> BatMenuBar.addHelpMenu(popup));
		JMenu help = (JMenu) item(popup.getComponents(), "Game client related help");
		JMenu examples = (JMenu) item(help.getMenuComponents(), "Built-in: examples");
		ClientHarness.edt(() -> item(examples.getMenuComponents(), "Hello script (stand-in)").doClick());
		ScriptFrame[] editor = new ScriptFrame[1];
		ClientHarness.waitUntil(() -> {
			editor[0] = (ScriptFrame) Arrays.stream(Main.frame.desktop.getAllFrames())
					.filter(f -> f instanceof ScriptFrame && f.isVisible() && ((ScriptFrame) f).getEditor().getText().contains("Hello from the example script."))
					.findFirst().orElse(null);
			return editor[0] != null;
		}, "the example script in a script editor");
		assertNotNull(editor[0]);
		ClientHarness.edt(() -> {
			editor[0].setVisible(false);
			editor[0].dispose();
		});
	}
}
