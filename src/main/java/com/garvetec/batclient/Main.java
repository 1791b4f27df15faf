/*
 * Acts as the static hub of the client: it holds the connection settings, UI singletons, loggers
 * and saved logins that other classes reach through its fields. main posts startup to the Swing
 * event thread. startup sets the directories, the look and feel and an optional debug redirect of
 * the console, and builds the parser, network, config and frames. It then reads the configuration
 * and shows the channels, the client frame, the login frame and, if needed, the EULA dialog. Last,
 * it starts a thread that fetches hosts and loads scripts and plugins before it enables login.
 * exit tells plugins, closes channel logs, saves the config and exports realm data before the JVM
 * ends.
 */
package com.garvetec.batclient;

import com.garvetec.batclient.desktop.ActionButtonContainer;
import com.garvetec.batclient.desktop.ActionButtonFrame;
import com.garvetec.batclient.desktop.ActionButtonFrameVertical;
import com.garvetec.batclient.desktop.BatUiManager;
import com.garvetec.batclient.desktop.ChannelWindow;
import com.garvetec.batclient.desktop.CommandLine;
import com.garvetec.batclient.desktop.LoginFrame;
import com.garvetec.batclient.desktop.QuitDialog;
import com.garvetec.batclient.interfaces.BatClientPlugin;
import com.garvetec.batclient.interfaces.BatClientPluginUtil;
import com.garvetec.batclient.net.Network;
import com.garvetec.batclient.osx.OSXAdapter;
import com.garvetec.batclient.osx.QuitAdapter;
import com.garvetec.batclient.scripting.PluginManager;
import com.garvetec.batclient.scripting.ScriptManager;
import com.garvetec.batclient.text.TextParser;
import com.garvetec.batclient.util.BatJsonDownloader;
import com.garvetec.batclient.util.BatTooltipManager;
import com.garvetec.batclient.util.Config;
import com.garvetec.batclient.util.JarImageHandler;
import com.garvetec.batclient.util.Logger;
import com.garvetec.batclient.util.Migrations;
import com.garvetec.batclient.util.Splash;
import com.garvetec.batclient.util.vo.MudLogin;

import java.awt.Cursor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public abstract class Main {
	/**
	 * Default connection target; setMudConnection replaces these three values.
	 */
	public static String						HOST_NAME				= "batmud.bat.org";
	public static int							HOST_PORT				= 23;
	public static boolean						SSL						= true;
	
	public static int							DOCK_PIXELS				= 3;
	public static boolean						playbackMode			= false;
	
	public static boolean						autoPlaybackLog			= false;
	public static boolean						autoAllWindowLog		= false;
	public static boolean						autoAllWindowAnsiLog	= false;
	public static Config						config;
	public static Migrations					migrations;
	public static String						baseDir;
	public static String						logDir;
	
	public static Splash						splash;
	
	/**
	 * Kept free of duplicates by addLogin, matching on character name (ignoring case) and mud id.
	 * getLogins returns this same live list.
	 */
	public static List<MudLogin>				mudlogins				= new LinkedList<>();
	public static BatUiManager					batUiManager;
	public static ClientFrame					frame;
	public static Network						net;
	public static TextParser					textParser;
	public static LoginFrame					loginFrame;
	public static QuitDialog					quitDialog;
	
	public static Logger						log						= null;
	public static Logger						ansiLog					= null;
	public static JarImageHandler				imageHandler;
	public static ActionButtonContainer			actionButtons1;
	public static ActionButtonContainer			actionButtons2;
	
	public static final Cursor					handCursor				= new Cursor(Cursor.HAND_CURSOR);
	public static final Cursor					defCursor				= new Cursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor					waitCursor				= new Cursor(Cursor.WAIT_CURSOR);
	
	public static final String					VERSION					= "Batclient v1.105";
	public static final String					VERSIONBAT				= "v1.105";
	public static final Float					VERSION_NUMBER			= 1.105f;
	public static				Float					CONFIG_VERSION;
	/**
	 * Null until a command line sets it; requestFocusOnLastUsedCommandLine falls back to a channel
	 * window when it is null.
	 */
	private static CommandLine				lastUsedCommandLine;
	public static boolean						ping					= true;
	public static BossFrame						bossFrame;
	/**
	 * The platform is decided once at class load, by a lower-cased prefix match on the os.name
	 * property.
	 */
	public static boolean						IS_MAC_OS_X				= System.getProperty("os.name").toLowerCase().startsWith("mac os x");
	public static boolean						IS_WINDOWS				= System.getProperty("os.name").toLowerCase().startsWith("windows");
	
	public static QuitAdapter					quitAdapter;
	
	/**
	 * Focuses the last used command line, or else the command line of the first ChannelWindow in
	 * the desktop's frame order. Does nothing if neither exists or the client frame is not built
	 * yet.
	 */
	public static void requestFocusOnLastUsedCommandLine() {
		if (Main.lastUsedCommandLine != null) {
			Main.lastUsedCommandLine.requestFocusInWindow();
		} else if (frame != null && frame.desktop != null) {
			JInternalFrame[] frames = frame.desktop.getAllFrames();
			for (int i = 0; i < frames.length; i++) {
				if (frames[i] instanceof ChannelWindow) {
					ChannelWindow win = (ChannelWindow) frames[i];
					win.commandline.requestFocusInWindow();
					return;
				}
			}
		}
	}
	
	/**
	 * The file name starts with today's date in yyyyMMdd form, so every start on the same day uses
	 * the same file under baseDir/logs, not logDir. A failed file creation is only printed, and
	 * the Logger is still built. The Logger is assigned to net.log, so the network writes to it.
	 */
	public static void startAutologPlayback() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		String date = df.format(c.getTime());
		String fileName = date + "-playback-autolog.bcp";
		File file = new File(baseDir + "/logs/" + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		net.log = new Logger(file, false);
	}
	
	/**
	 * Follows the same daily naming and creation steps as the playback autolog, but assigns the
	 * result to the plain log field.
	 */
	public static void startAutologAllWindow() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		String date = df.format(c.getTime());
		String fileName = date + "-allwindow-autolog.txt";
		File file = new File(baseDir + "/logs/" + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		log = new Logger(file, false);
	}
	
	/**
	 * Follows the same daily naming and creation steps, but assigns the result to the ANSI log
	 * field.
	 */
	public static void startAutologAllWindowAnsi() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		String date = df.format(c.getTime());
		String fileName = date + "-allwindow-ansi-autolog.txt";
		File file = new File(baseDir + "/logs/" + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		ansiLog = new Logger(file, false);
	}
	
	public static CommandLine getLastUsedCommandLine() {
		return lastUsedCommandLine;
	}
	
	public static void setLastUsedCommandLine(CommandLine cmd) {
		lastUsedCommandLine = cmd;
	}
	
	/**
	 * Runs the steps in this order: utility plugins, channel logs, config save, realm export, then
	 * System.exit(0). It reads frame.desktop, so it expects startup to have built the client
	 * frame.
	 */
	public static void exit() {
		// Notify utility plugins that the client is exiting
		final ArrayList<BatClientPlugin> plugins = PluginManager.getInstance().getPlugins();
		for (final BatClientPlugin plugin : plugins) {
			if (plugin instanceof BatClientPluginUtil) {
				final BatClientPluginUtil utilPlugin = (BatClientPluginUtil) plugin;
				utilPlugin.clientExit();
			}
		}
		
		// closing all our logs on exit
		JInternalFrame[] frames = frame.desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				
				ChannelWindow win = (ChannelWindow) frames[i];
				
				win.closeLogs();
			}
		}
		
		config.save();
		
		frame.realmFrame.autoExport();
		
		System.exit(0);
	}
	
	public static void main(String[] args) {
		// Disable DirectDraw on Windows
		System.setProperty("sun.java2d.noddraw", "true");
		// Remove any installed security manager
		System.setSecurityManager(null);
		// Startup runs on the Swing event thread; only its host list, script and plugin loading
		// runs on a thread of its own.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				startup();
			}
		});
	}
	
	public static void startup() {
		baseDir = System.getProperty("user.home") + "/batclient";
		logDir = System.getProperty("user.home") + "/batclient_logs";
		
		registerForMacOSXEvents();
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("Failed setting look and feel to systems." + e);
			// Returning here stops the whole startup, so no window is ever built.
			return;
		}

		// LocalDate.toString gives yyyy-MM-dd, so debug logs get one out/err pair of names per
		// day.
		var date = LocalDate.now().toString();

		try {
			Map<String, String> env = System.getenv();
			// Only the variable names are printed, values may hold secrets
			for (String envName : env.keySet()) {
				System.out.format("%s%n", envName);
			}
			// Redirection happens only when BAT_DEBUG is exactly the lowercase string "true".
			if(env.get("BAT_DEBUG") != null && env.get("BAT_DEBUG").equals("true")){
				File dir = new File(logDir);
				if(!dir.exists()){
					// mkdir creates only this one directory, directly under the user's home.
					dir.mkdir();
				}

				File file = new File(logDir + "/log-" + date + ".txt");
				if(!file.exists()){
					file.createNewFile();
				}

				PrintStream stream = null;

				stream = new PrintStream(file);

				// Printed before the redirect, so this message still reaches the original console.
				System.out.println("From now on "+file.getAbsolutePath()+" will be your console");
				System.setOut(stream);

				File errFile = new File(logDir + "/err-" + date + ".txt");
				// Both the out file (opened as a PrintStream on the file) and this error file are
				// truncated when opened, so a second debug start on the same day overwrites that
				// day's logs.
				FileOutputStream fos = new FileOutputStream(errFile);
				PrintStream ps = new PrintStream(fos);
				System.setErr(ps);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Ctrl+N and Ctrl+P both select the next internal frame
		UIManager.put("Desktop.ancestorInputMap", new UIDefaults.LazyInputMap(new Object[]{"ctrl N", "selectNextFrame",
				"ctrl P", "selectNextFrame"}));
		
		textParser = new TextParser();
		
		net = new Network();
		
		config = new Config();
		
		try {
			// A failed install check is only printed, and the configuration is still loaded.
			config.checkLocalInstall();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		config.load();
		
		// There is no last used command line at start
		lastUsedCommandLine = null;
		
		imageHandler = new JarImageHandler("images");
		
		// The client frame is built before the login frame, boss frame and action buttons, since
		// the login frame takes it as an argument and the later steps read frame.desktop.
		frame = new ClientFrame(false);
		
		batUiManager = new BatUiManager();
		
		loginFrame = new LoginFrame(frame);
		
		bossFrame = new BossFrame();
		
		actionButtons1 = new ActionButtonFrame();
		actionButtons2 = new ActionButtonFrameVertical();
		System.out.println("Loading configVersion.");
		
		// Runs after the frames and action buttons exist, so the loop below sees the channel
		// windows the configuration made visible.
		config.readConfiguration();
		
		//Display any channels marked open in the config that we might need.
		JInternalFrame[] frames = frame.desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				
				ChannelWindow win = (ChannelWindow) frames[i];
				
				// Only windows that are already visible are re-shown, selected and brought
				// forward, so the last such window in the array ends up in front.
				if (win.isVisible()) {
					win.setVisible(true);
					win.setSelected(true);
					win.moveToFront();
					
					if (win.tabPane.getTabCount() > 0) {
						win.tabPane.setSelectedIndex(0);
					}
				}
			}
		}
		
		frame.setVisible(true);
		
		// Centres the login frame within the client frame's size; for example, a 1024x768 frame
		// and a 400x300 login frame give (312, 234).
		loginFrame.setLocation(frame.getWidth() / 2 - loginFrame.getWidth() / 2, frame.getHeight() / 2 - loginFrame.getHeight() / 2);
		loginFrame.fixFocus();
		
		// Short pause before showing the login frame
		try {
			Thread.sleep(50);
		} catch (Exception x) {
		}
		
		loginFrame.setVisible(true);
		
		if (!frame.eula) {
			final EulaDialog dialog = new EulaDialog();
			
			dialog.setLocationRelativeTo(frame);
			// The dialog is modal, so this call blocks until it is accepted. The loading thread
			// below therefore starts only after acceptance.
			dialog.setVisible(true);
		}
		
		// The host list, scripts and plugins load on their own thread, so the event thread keeps
		// painting the login window, its wait cursor and its labels meanwhile.
		new Thread(() -> {
			// Fetch the mud host list
			final List muds = BatJsonDownloader.getBatmuHosts();
		
			// The lists are filled on the event thread, as signIn does.
			SwingUtilities.invokeLater(() -> loginFrame.updateMudAndCharacterData(muds, mudlogins));
			loginFrame.setCursor(waitCursor);
		
			loginFrame.setLabelText("Loading scripts...");
		
			// Scripts are loaded before they are booted, and the trigger manager view is refreshed
			// only after both steps.
			ScriptManager.getInstance().load();
		
			ScriptManager.getInstance().bootup();
		
			frame.triggerManagerFrame.update();
		
			System.out.println("Loading plugins");
			loginFrame.setLabelText("Loading plugins...");
		
			PluginManager.getInstance().load();
		
			System.out.println("Finished loading plugins...");
		
			loginFrame.setLabelText("");
			loginFrame.setCursor(defCursor);
			// Login is enabled only after scripts and plugins have loaded, so a session cannot
			// start before them.
			loginFrame.setLoginEnabled(true);
		
			BatTooltipManager.getInstance().setFrame(frame);
		
			// Started here because the playback log attaches to net, which exists by now.
			if (autoPlaybackLog) {
				startAutologPlayback();
			}
			if (config.isBackedUp) {
				frame.notificationFrame.showNotification("Settings backed up", 5000);
			}
		}).start();
	}
	
	/**
	 * Builds the boss frame lazily when it is null, although startup already creates one.
	 */
	public static void bossArrive() {
		frame.setVisible(false);
		if (bossFrame == null) {
			bossFrame = new BossFrame();
		}
		bossFrame.setVisible(true);
	}
	
	/**
	 * Expects bossFrame to exist, as after startup or bossArrive.
	 */
	public static void bossDepart() {
		frame.setVisible(true);
		bossFrame.setVisible(false);
	}
	
	/**
	 * Takes effect only on macOS; the adapter's no-argument macquit method is looked up by
	 * reflection, and any failure is printed while startup goes on.
	 */
	public static void registerForMacOSXEvents() {
		if (IS_MAC_OS_X) {
			try {
				
				quitAdapter = new QuitAdapter();
				// Register the adapter's macquit method as the quit handler
				OSXAdapter.setQuitHandler(quitAdapter, quitAdapter.getClass().getDeclaredMethod("macquit", (Class[]) null));
			} catch (Exception e) {
				System.err.println("Error while loading the OSXAdapter:");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A login counts as already listed when an entry has the same mud id and the same character
	 * name, ignoring case, so "Bob" and "bob" on one mud are stored once.
	 */
	public static void addLogin(MudLogin mudlogin) {
		
		boolean isListed = false;
		
		for (MudLogin alreadyListedLogin : mudlogins) {
			if (alreadyListedLogin.getCharacter().equalsIgnoreCase(mudlogin.getCharacter()) && alreadyListedLogin.getMudId().equals(
					mudlogin.getMudId())) {
				isListed = true;
			}
		}
		
		if (!isListed) {
			mudlogins.add(mudlogin);
		}
	}
	
	public static List<MudLogin> getLogins() {
		return mudlogins;
	}

	public static void saveConfig() {
		// Writes the configuration as XML through saveConfigXML, which is a different call from
		// the config.save used by exit.
		config.saveConfigXML();
	}

	/**
	 * Only updates the static target fields; no connection is opened here.
	 */
	public static void setMudConnection(String hostname, int port, boolean ssl) {
		Main.HOST_NAME = hostname;
		Main.HOST_PORT = port;
		Main.SSL = ssl;
	}
}
