package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.fail;

import com.garvetec.batclient.desktop.ChannelPanel;
import com.garvetec.batclient.util.json.BatmudHost;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * Starts the real client once per test JVM, the way Main does, with user.home in a fresh folder,
 * and the stand-ins of stubs/ as child processes (game server on 2323/2324, web server on 443).
 * The JVM options that stubs/run gives the client come from the surefire argLine in pom.xml.
 */
public final class ClientHarness {
	public static final File ROOT = new File(System.getProperty("user.dir"));
	public static final File STUBS = new File(ROOT, "target/stubs");
	public static Path home;
	static Process game, web;
	static PrintWriter gameInput;
	/** Every line the game stand-in printed (its "recv" lines show what the client sent). */
	public static final List<String> gameLog = new CopyOnWriteArrayList<>();
	static boolean started;

	private ClientHarness() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		run("bash", "stubs/keys", STUBS.getPath());
		game = standIn("GameServer", "-Dgameserver.keyStore=" + STUBS + "/stubs.p12");
		gameInput = new PrintWriter(game.getOutputStream(), true);
		web = standIn("WebServer", "-Dwebserver.keyStore=" + STUBS + "/stubs.p12");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			game.destroy();
			web.destroy();
		}));
		home = Files.createTempDirectory("client-home");
		System.setProperty("user.home", home.toString());
		Main.main(new String[0]);
		JDialog eula = waitForDialog("END USER LICENSE AGREEMENT");
		acceptEula(eula);
		waitUntil(() -> Main.loginFrame != null && (Boolean) get(Main.loginFrame, "loginEnabled"), "the login window is enabled");
	}

	/** Scrolls the EULA to its end, which enables Accept, and clicks Accept. */
	public static void acceptEula(JDialog eula) throws Exception {
		clickEulaButton(eula, "Accept");
	}

	public static void clickEulaButton(JDialog eula, String which) throws Exception {
		EulaDialog dialog = (EulaDialog) eula;
		edt(() -> {
			JScrollBar bar = dialog.editorScrollPane.getVerticalScrollBar();
			bar.setValue(bar.getMaximum());
		});
		click(which.equals("Accept") ? dialog.acceptButton : dialog.declineButton);
	}

	public static JDialog waitForDialog(String title) {
		AtomicReference<JDialog> found = new AtomicReference<>();
		waitUntil(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					found.set((JDialog) w);
					return true;
				}
			}
			return false;
		}, "dialog " + title);
		return found.get();
	}

	static Process standIn(String name, String... options) throws Exception {
		List<String> cmd = new java.util.ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
		cmd.addAll(List.of(options));
		cmd.add("stubs/" + name + ".java");
		Process p = new ProcessBuilder(cmd).directory(ROOT).redirectErrorStream(true).start();
		List<String> log = name.equals("GameServer") ? gameLog : new CopyOnWriteArrayList<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String line; (line = r.readLine()) != null;) {
					log.add(line);
				}
			} catch (Exception e) {
				// the stand-in ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		waitUntil(() -> log.stream().anyMatch(l -> l.startsWith("listening")), name + " listening");
		return p;
	}

	static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).directory(ROOT).inheritIO().start();
		if (p.waitFor() != 0) {
			fail(String.join(" ", cmd) + " failed");
		}
	}

	/** Sends a line to the client through the game stand-in; "\e" stands for ESC. */
	public static void serverSend(String line) {
		gameInput.println(line);
	}

	/** Logs in through the login window, on the TLS or the plain entry of the host list. */
	public static void login(String character, String password, boolean tls) throws Exception {
		edt(() -> {
			Main.loginFrame.setVisible(true);
			JComboBox<BatmudHost> mudBox = get(Main.loginFrame, "mudBox");
			for (int i = 0; i < mudBox.getItemCount(); i++) {
				if (Boolean.valueOf(tls).equals(mudBox.getItemAt(i).getEncryption())) {
					mudBox.setSelectedIndex(i);
				}
			}
			Main.loginFrame.accountField.setText(character);
			((JPasswordField) get(Main.loginFrame, "passwordField")).setText(password);
		});
		edt(() -> Main.loginFrame.signIn());
	}

	/** Clicks a component as a mouse would: press, release and click in its middle. */
	public static void click(Component c) throws Exception {
		edt(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, c.getWidth() / 2, c.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** Reads a field that the program keeps to itself. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String text(String channel) throws Exception {
		return edt(() -> {
			ChannelPanel panel = Main.frame.getChannelPanel(channel);
			return panel.textPane.getText();
		});
	}

	public static void waitForText(String channel, String expected) {
		waitUntil(() -> {
			try {
				return text(channel).contains(expected);
			} catch (Exception e) {
				return false;
			}
		}, "\"" + expected + "\" in channel " + channel);
	}

	public static void waitUntil(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				fail(e);
			}
		}
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}
}
