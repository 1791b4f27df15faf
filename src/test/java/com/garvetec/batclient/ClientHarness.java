package com.garvetec.batclient;

import static org.junit.jupiter.api.Assertions.fail;

import com.garvetec.batclient.desktop.ChannelPanel;
import com.garvetec.batclient.scripting.CommandParser;
import com.garvetec.batclient.util.json.BatmudHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * Starts the real client once per test JVM, the way Main does, with user.home in a fresh folder,
 * and the stand-ins of stubs/ as child processes (game server on 2323/2324, web server on 443) and
 * stubs/asoundrc as the sound device.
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
		// The sound device stand-in, read from $HOME (set in pom.xml) when the first sound plays.
		Files.createDirectories(STUBS.toPath().resolve("home"));
		Files.copy(ROOT.toPath().resolve("stubs/asoundrc"), STUBS.toPath().resolve("home/.asoundrc"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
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

	/** Logs in as tester on the plain entry and waits until the game stand-in has taken this login. */
	public static void login() throws Exception {
		int start = gameLog.size();
		login("tester", "secret", false);
		waitUntil(() -> gameLogSince(start).contains("login tester") && Main.net.isConnected() && Main.net.loggedIn, "the login");
	}

	public static void ensureLoggedIn() throws Exception {
		if (!(Main.net.isConnected() && Main.net.loggedIn)) {
			login();
		}
	}

	/** The lines the game stand-in printed from index start on (take start = gameLog.size() before the action). */
	public static List<String> gameLogSince(int start) {
		// A copy: a sub-list of the growing log throws once the log grows.
		List<String> lines = List.copyOf(gameLog);
		return lines.subList(start, lines.size());
	}

	public static void waitForGameLog(int start, String line) {
		waitUntil(() -> gameLogSince(start).contains(line), "\"" + line + "\" at the game stand-in");
	}

	/** Runs a command as the command line does. */
	public static void command(String cmd) throws Exception {
		edt(() -> CommandParser.getInstance().doCommand(cmd, null));
	}

	/** Finds a menu item by the texts of its path through the submenus; call on the event thread. */
	public static JMenuItem menuItem(MenuElement[] items, String... path) {
		for (MenuElement e : items) {
			if (e instanceof JMenuItem && path[0].equals(((JMenuItem) e).getText())) {
				return path.length == 1 ? (JMenuItem) e : menuItem(((JMenu) e).getPopupMenu().getSubElements(), Arrays.copyOfRange(path, 1, path.length));
			}
		}
		throw new AssertionError("no menu item " + path[0]);
	}

	/** Builds a menu as the taskbar and the quit menu do (e.g. BatMenuBar::addSettingsMenu) and finds an item; call on the event thread. */
	public static JMenuItem menuItem(Consumer<JComponent> build, String... path) {
		JPopupMenu menu = new JPopupMenu();
		build.accept(menu);
		return menuItem(menu.getSubElements(), path);
	}

	/** The first component of this type under c that which accepts, or null. */
	public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> which) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && which.test(type.cast(child))) {
				return type.cast(child);
			}
			T inner = child instanceof Container ? find((Container) child, type, which) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** Waits for a visible internal frame of this type on the desktop that which accepts. */
	public static <T extends JInternalFrame> T waitForFrame(Class<T> type, Predicate<T> which) {
		AtomicReference<T> found = new AtomicReference<>();
		waitUntilEdt(() -> {
			found.set(Arrays.stream(Main.frame.desktop.getAllFrames()).filter(f -> type.isInstance(f) && f.isVisible() && which.test(type.cast(f)))
					.map(type::cast).findFirst().orElse(null));
			return found.get() != null;
		}, type.getSimpleName());
		return found.get();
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
		waitUntilEdt(() -> text(channel).contains(expected), "\"" + expected + "\" in channel " + channel);
	}

	/** Waits until the condition, checked on the event thread, holds; an exception counts as not yet. */
	public static void waitUntilEdt(Callable<Boolean> condition, String what) {
		waitUntil(() -> {
			try {
				return edt(condition);
			} catch (Exception e) {
				return false;
			}
		}, what);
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

	/** Runs r on the event thread (at once when already there). */
	public static void edt(Runnable r) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeAndWait(r);
		}
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return c.call();
		}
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
