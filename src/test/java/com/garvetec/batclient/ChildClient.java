/*
 * Runs the client in a JVM of its own, then performs the single action named by the first argument
 * and reports through stdout lines that start with "CHILD ", ending with Runtime.halt and an exit
 * code. run starts such a JVM from a test and returns the exit code and those lines. After
 * Main.main it waits for either the EULA or an enabled login window. "probe" and "decline" act on
 * the EULA, while the other modes accept it if shown. setup-quit stores non-ASCII text in a
 * trigger, alias, macro and note and quits through the quit dialog, and report reads those values
 * back.
 */
package com.garvetec.batclient;

import com.garvetec.batclient.desktop.ChannelPanel;
import com.garvetec.batclient.osx.QuitAdapter;
import com.garvetec.batclient.scripting.AliasManager;
import com.garvetec.batclient.scripting.CommandParser;
import com.garvetec.batclient.scripting.MacroManager;
import com.garvetec.batclient.scripting.Note;
import com.garvetec.batclient.scripting.NoteManager;
import com.garvetec.batclient.scripting.ProfileManager;
import com.garvetec.batclient.scripting.TriggerManager;
import com.garvetec.batclient.util.KeyBindAction;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * J1, J23, J26, J29, J31, J33: launcher for tests whose job ends the program: starts the client as Main does (user.home and the
 * stand-in options come from the test) and then does what the first argument names.
 */
public class ChildClient {
	static final String TEXT = "T\u00e4ss\u00e4 \u00f6";

	public static void main(String[] args) throws Exception {
		Main.main(new String[0]);
		String mode = args[0];
		EulaDialog eula = waitForEulaOrLogin();
		if (mode.equals("probe")) {
			out(eula != null ? "EULA SHOWN" : "NO EULA");
			// halt skips shutdown hooks, so the client's own quit path does not run, and the exit
			// code is the result.
			Runtime.getRuntime().halt(0);
		}
		if (mode.equals("decline")) {
			if (eula == null) {
				out("NO EULA");
				Runtime.getRuntime().halt(3);
			}
			press(eula, false);
			Thread.sleep(20000);
			out("STILL RUNNING");
			// Declining should end the program on its own exit code; if the client is still
			// running 20 seconds later, this reports it and exits 4.
			Runtime.getRuntime().halt(4);
		}
		if (eula != null) {
			press(eula, true);
		}
		// Polls with no sleep until the connect label has text or login is enabled; an empty label
		// with login enabled still prints an empty line after "CHILD ".
		while (mode.equals("loading")) {
			// what the login window shows while the start-up still loads
			String label = ClientHarness.edt(() -> Main.loginFrame.connectLabel.getText());
			if (!label.isEmpty() || (Boolean) ClientHarness.get(Main.loginFrame, "loginEnabled")) {
				out(label);
				Runtime.getRuntime().halt(0);
			}
		}
		waitFor(() -> Main.loginFrame != null && (Boolean) ClientHarness.get(Main.loginFrame, "loginEnabled"));
		switch (mode) {
		case "setup-quit":
			ClientHarness.edt(() -> {
				CommandParser.getInstance().doCommand("/trig umlaut '" + TEXT + "' say " + TEXT, null);
				CommandParser.getInstance().doCommand("/alias uml=say " + TEXT, null);
				CommandParser.getInstance().doCommand("/macro umlm = say " + TEXT, null);
				Note note = new Note();
				note.setTitle("umlnote");
				note.setBody(TEXT);
				NoteManager.getInstance().addNote(note);
				Main.frame.getChannelPanel("generic").ansiLogging = true;
				Main.frame.hideTaskbar(false);
				new KeyBindAction("/quit").performCommand("/quit");
			});
			waitFor(() -> Main.quitDialog != null && Main.quitDialog.isVisible());
			// Queued rather than waited on, so this thread reaches the 20-second wait below
			// whatever the click does.
			SwingUtilities.invokeLater(() -> ((JButton) ClientHarness.get(Main.quitDialog, "quitButton")).doClick());
			break;
		case "report":
			ClientHarness.edt(() -> {
				ChannelPanel generic = Main.frame.getChannelPanel("generic");
				out("ANSI=" + generic.ansiLogging);
				out("TRIGGER=" + same(TriggerManager.getInstance().getTrigger("umlaut").getCommand(), "say " + TEXT));
				out("ALIAS=" + same(AliasManager.getInstance().getAlias("uml").getCommand(), "say " + TEXT));
				out("MACRO=" + same(MacroManager.getInstance().getMacro("umlm").getBody(), "say " + TEXT));
				out("NOTE=" + same(NoteManager.getInstance().getNote("umlnote").getBody(), TEXT));
			});
			Runtime.getRuntime().halt(0);
			break;
		case "profile":
			// The first pass reports the profile loaded at start, and the second reports it after
			// "/loadprofile 1"; each pass prints the action of bar 1's first button.
			for (String load : new String[] { null, "/loadprofile 1" }) {
				ClientHarness.edt(() -> {
					if (load != null) {
						CommandParser.getInstance().doCommand(load, null);
					}
					out(ProfileManager.getInstance().currentProfile.getName() + " " + Main.actionButtons1.getButtons()[0].getAction());
				});
			}
			Runtime.getRuntime().halt(0);
			break;
		case "macquit":
			ClientHarness.edt(() -> Main.frame.hideTaskbar(false));
			// Calls macquit directly, without going through the desktop quit event.
			SwingUtilities.invokeLater(() -> new QuitAdapter().macquit());
			break;
		default:
			out("READY");
			System.out.flush();
			Runtime.getRuntime().halt(0);
		}
		// Reached only by modes whose action should end the JVM; if it is still alive after 20
		// seconds, this exits 4.
		Thread.sleep(20000);
		out("STILL RUNNING");
		Runtime.getRuntime().halt(4);
	}

	/** Runs this launcher in a child JVM with the given user.home; returns its exit code and the CHILD lines. */
	public static Result run(java.nio.file.Path home, java.util.Map<String, String> env, String mode) throws Exception {
		// Copies this JVM's -D options except user.home, so the child runs with the same settings
		// but its own home folder.
		java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(System.getProperty("java.home") + "/bin/java"));
		for (String arg : java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (arg.startsWith("-D") && !arg.startsWith("-Duser.home=")) {
				cmd.add(arg);
			}
		}
		cmd.addAll(java.util.List.of("-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), ChildClient.class.getName(), mode));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(ClientHarness.ROOT).redirectErrorStream(true);
		// Output and errors go to a file in home named after the mode, which is read once the
		// child ends.
		pb.redirectOutput(home.resolve("child-" + mode + ".out").toFile());
		pb.environment().putAll(env);
		Process p = pb.start();
		// After 120 seconds the child is killed and run throws.
		if (!p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new IllegalStateException("child " + mode + " did not end");
		}
		java.util.List<String> lines = new java.util.ArrayList<>();
		// Read as ISO-8859-1, so every byte decodes; same already escapes any non-ASCII text that
		// gets checked.
		for (String line : java.nio.file.Files.readAllLines(home.resolve("child-" + mode + ".out"), java.nio.charset.StandardCharsets.ISO_8859_1)) {
			if (line.startsWith("CHILD ")) {
				// Removes the 6-character "CHILD " prefix.
				lines.add(line.substring(6));
			}
		}
		return new Result(p.exitValue(), lines);
	}

	public record Result(int exit, java.util.List<String> lines) {
	}

	static EulaDialog waitForEulaOrLogin() {
		AtomicReference<EulaDialog> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof EulaDialog && w.isShowing()) {
					found.set((EulaDialog) w);
					return true;
				}
			}
			// An enabled login window with no EULA showing ends the wait with a null result.
			return Main.loginFrame != null && (Boolean) ClientHarness.get(Main.loginFrame, "loginEnabled");
		});
		return found.get();
	}

	static void press(JDialog eula, boolean accept) throws Exception {
		ClientHarness.clickEulaButton(eula, accept ? "Accept" : "Decline");
	}

	static void waitFor(java.util.function.BooleanSupplier condition) {
		// Allows 60 seconds. A child cannot fail a JUnit assertion, so a timeout prints TIMEOUT
		// and exits 5, and an interrupt exits 6.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				out("TIMEOUT");
				Runtime.getRuntime().halt(5);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Runtime.getRuntime().halt(6);
			}
		}
	}

	/** "same", or the read text with its non-ASCII characters as escapes (stdout may be ASCII only). */
	static String same(String read, String expected) {
		if (expected.equals(read)) {
			return "same";
		}
		StringBuilder b = new StringBuilder();
		for (char c : String.valueOf(read).toCharArray()) {
			b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}

	static void out(String line) {
		// Each line is flushed so it reaches the output file before a halt.
		System.out.println("CHILD " + line);
		System.out.flush();
	}
}
