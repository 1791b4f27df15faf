/*
 * Loads the client's XML configuration files into JDOM documents, applies them to the running
 * desktop and to the singleton managers, and writes the live state back to disk. At startup
 * checkLocalInstall prepares the base directory and the bundled defaults. load then parses every
 * file into its Document field, falling back to classpath defaults or empty roots, and
 * readConfiguration walks those documents and pushes their values into Main.frame, its internal
 * frames and the managers. Desktop, action-button and keybinding files sit under conf/<profile
 * id>/, chosen by defaultProfileId, while config, profiles, macros, triggers, aliases and notes
 * sit directly under conf/. Saving rebuilds fresh documents from live state and sends them through
 * saveXmlToFile, and profileToSave must be set by save or saveProfile before the per-profile
 * writers run.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.desktop.ActionButton;
import com.garvetec.batclient.desktop.ActionButtonFrame;
import com.garvetec.batclient.desktop.ActionButtonFrameVertical;
import com.garvetec.batclient.desktop.ActionMonitor;
import com.garvetec.batclient.desktop.BatBuffFrame;
import com.garvetec.batclient.desktop.BatPartyFrame;
import com.garvetec.batclient.desktop.BatPartyFrameViewPort;
import com.garvetec.batclient.desktop.BatPartyOOFFrame;
import com.garvetec.batclient.desktop.BatStatusMonitor;
import com.garvetec.batclient.desktop.BatStatusMonitorClone;
import com.garvetec.batclient.desktop.BattleFrame;
import com.garvetec.batclient.desktop.ChannelPanel;
import com.garvetec.batclient.desktop.ChannelWindow;
import com.garvetec.batclient.desktop.CommandLineFrame;
import com.garvetec.batclient.desktop.FontSizes;
import com.garvetec.batclient.desktop.MapFrame;
import com.garvetec.batclient.desktop.NotepadFrame;
import com.garvetec.batclient.desktop.TriggerManagerFrame;
import com.garvetec.batclient.googlemap.JXMapFrame;
import com.garvetec.batclient.interfaces.BatClientAlias;
import com.garvetec.batclient.scripting.AliasManager;
import com.garvetec.batclient.scripting.Macro;
import com.garvetec.batclient.scripting.MacroManager;
import com.garvetec.batclient.scripting.Note;
import com.garvetec.batclient.scripting.NoteManager;
import com.garvetec.batclient.scripting.Profile;
import com.garvetec.batclient.scripting.ProfileManager;
import com.garvetec.batclient.scripting.Trigger;
import com.garvetec.batclient.scripting.TriggerManager;
import com.garvetec.batclient.sound.SoundManager;
import com.garvetec.batclient.util.vo.MudLogin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import javax.swing.InputMap;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jdom2.Attribute;
import org.jdom2.DataConversionException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class Config
{

	/**
	 * Size floor used by saveXmlToFile. A freshly written temp file of 20 bytes or fewer is left
	 * where it is and the real file is not replaced, so a near-empty output does not overwrite an
	 * existing configuration.
	 */
	public static final int MIN_BYTES_FOR_XML_FILE = 20;

	/**
	 * A screen counts as big only when it reaches both this width and BIG_SCREEN_HEIGHT. For
	 * example, 1920x1080 and 2560x1440 qualify, while 1920x1050 and 1680x1200 do not. The result
	 * chooses default_big.xml over default.xml, and FontSizes.BIG_SCREEN over FontSizes.DEFAULT in
	 * getDefaultFontSize.
	 */
	private final static int BIG_SCREEN_WIDTH = 1920;

	private final static int BIG_SCREEN_HEIGHT = 1080;

	/**
	 * Profile id that selects the conf/<id>/ directory for the desktop, action-button and
	 * keybinding files. It starts as the current profile's id, is replaced by the profiles.xml
	 * default attribute in readProfiles, and is refreshed from ProfileManager's current profile by
	 * loadProfile.
	 */
	private int defaultProfileId;

	/**
	 * Shared parser for every load method and for the read-back check in saveXmlToFile. It is
	 * configured once in the constructor, before any use.
	 */
	public SAXBuilder builder;
	/**
	 * Pretty-printing writer set to ISO-8859-1. saveXmlToFile opens its FileWriter with the same
	 * charset, so the bytes on disk match the encoding named in the XML declaration.
	 */
	public XMLOutputter xmlOutputter;
	/**
	 * One parsed document per configuration file, filled by the load methods and consumed by the
	 * matching read methods. The save methods do not update these fields; they build new Document
	 * objects from live state, so a field here reflects the file as it was last loaded.
	 */
	public Document profilesXML, configXML, desktopXML, loginXML, actionButtonsXML, keybindingXML, macroXML, triggerXML,
					aliasXML, notesXML;
	String externalConfigZipURLPath = null;
	/**
	 * Set while external_config.xml is walked in document order, so HttpUser and HttpPassword must
	 * come before ConfigZipURL for the download to send them.
	 */
	String externalHttpUser = null;
	String externalHttpPassword = null;
	/**
	 * Primary screen size in pixels, captured once in the constructor. It drives the big-screen
	 * checks and sizes the client frame when a default layout is loaded.
	 */
	public int screenWidth, screenHeight;
	/**
	 * True when the desktop layout came from a bundled or default file instead of a saved
	 * desktop.xml. In that case readDesktop sizes the client frame to the full screen and ignores
	 * the ClientFrame width and height attributes.
	 */
	private boolean isLoadingDefault;
	/**
	 * Profile whose id and name the per-profile save methods use for file paths and for the
	 * Desktop name attribute. save and saveProfile assign it before calling those methods, and it
	 * stays null until one of them has run.
	 */
	private Profile profileToSave;

	/**
	 * Paths are relative both to the classpath folder config/ and to <baseDir>/conf/, so
	 * "1/keybinding.xml" is copied from config/1/keybinding.xml to conf/1/keybinding.xml. Entries
	 * under 1/ need the conf/1 directory, which createDefaultStructure makes before copyFiles
	 * runs.
	 */
	private final List<String> requiredConfigFiles = Arrays.asList(
			"profiles.xml",
			"config.xml",
			"1/keybinding.xml",
			"1/actionbuttons.xml",
			"1/default.xml",
			"1/default_big.xml"
	);

	/**
	 * Directories are created in list order with File.mkdir, which makes a single level at a time.
	 * Each parent is therefore listed before its child: /conf before /conf/1, and /plugins before
	 * /plugins/lib.
	 */
	private final List<String> requiredDefaultDir =
			Arrays.asList("/conf", "/conf/1", "/wallpapers", "/logs", "/scripts", "/markers", "/plugins", "/plugins/lib");

	public boolean isBackedUp = false;

	/**
	 * ProfileManager must already hold a current profile, because its id seeds defaultProfileId.
	 * The XML parser and writer are set up first so that every later load and save can use them.
	 */
	public Config()
	{
		builder = new SAXBuilder();
		// External entities are never resolved when parsing configuration files.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The pretty format gives indented output, and the encoding chosen here is the one the XML
		// declaration of every saved file states.
		Format format = Format.getPrettyFormat();
		format.setEncoding("ISO-8859-1");
		xmlOutputter = new XMLOutputter();
		xmlOutputter.setFormat(format);

		// Toolkit.getScreenSize gives the default screen's size. The two ints are kept so that
		// isBigScreen and the default layout do not have to query it again.
		Dimension size = getScreenSize();
		this.screenWidth = (int)size.getWidth();
		this.screenHeight = (int)size.getHeight();

		System.out.println("Screen size w:" + this.screenWidth + " h:" + this.screenHeight);
		System.out.println("Is retina:" + isRetina());

		this.defaultProfileId = ProfileManager.getInstance().currentProfile.getId();
	}

	/**
	 * Copies a classpath resource into <baseDir>/conf/<destination> only when the destination does
	 * not yet exist, so an existing user file is left as it is whatever overwrite says. A null
	 * source, meaning the resource was not on the classpath, makes requireNonNull throw
	 * NullPointerException. That is not an IOException, so it passes this catch and reaches the
	 * caller.
	 */
	private void copyFile(InputStream source, String destination, boolean overwrite)
	{
		try
		{
			// Paths.get joins the two parts, so destination "1/actionbuttons.xml" resolves to
			// <baseDir>/conf/1/actionbuttons.xml. The parent directory must already exist, or
			// Files.copy fails with an IOException that is only printed.
			Path filePath = Paths.get(Main.baseDir + "/conf/", destination);
			if ( ! new File(String.valueOf(filePath)).exists()) {
				System.out.println(filePath + " does not exist, copy," + (overwrite ? " with replace" : " without replace."));
				if(overwrite) {
					Files.copy(Objects.requireNonNull(source), filePath, StandardCopyOption.REPLACE_EXISTING);
				} else {
					Files.copy(Objects.requireNonNull(source), filePath);
				}
			} else {
				System.out.println(filePath + " exists, carry on.");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Opens each bundled file from config/ in requiredConfigFiles order and hands it to copyFile,
	 * which decides file by file whether to copy.
	 */
	private void copyFiles(boolean overwrite)
	{
		ClassLoader cl = getClass().getClassLoader();
		for (String file : requiredConfigFiles)
		{
			InputStream source = cl.getResourceAsStream("config/" + file);
			copyFile(source, file, overwrite);
		}
	}

	/**
	 * Handles three cases. If the base directory is missing, it is created and the full default
	 * tree is populated. If it exists but config.xml or profiles.xml is missing, the user is
	 * warned and the tree is rebuilt without replacing the files already present. Otherwise
	 * nothing is done. Only those two files are checked here, so a missing per-profile file in
	 * conf/1 does not trigger the rebuild.
	 */
	public void checkLocalInstall() throws IOException
	{
		File dir = new File(Main.baseDir);
		if ( ! dir.exists())
		{
			// mkdir creates only the last path segment, so the parent of baseDir must already
			// exist. Its boolean result is not checked before the structure is created inside the
			// new directory.
			dir.mkdir();
			createDefaultStructure(true);
		}
		else if ( ! (new File(Main.baseDir + "/conf/config.xml").exists())
				|| !(new File(Main.baseDir + "/conf/profiles.xml").exists())
		)
		{
			// Each missing file adds its own line to the message, and a present file contributes
			// an empty string. With only profiles.xml missing, for example, the text names just
			// that file.
			File config = new File(Main.baseDir + "/conf/config.xml");
			File profiles = new File(Main.baseDir + "/conf/profiles.xml");
			JOptionPane.showMessageDialog(null, "You are missing crucial configuration files in "
					+ Main.baseDir + "/conf/ directory.\n"
					+ (config.exists() ? "" : "Missing file: " + Main.baseDir + "/conf/config.xml") + "\n"
					+ (profiles.exists() ? "" : "Missing file: " + Main.baseDir + "/conf/profiles.xml") + "\n"
					+ "Trying to recreate needed files.", "Info", JOptionPane.WARNING_MESSAGE);
			createDefaultStructure(false);
		}
	}

	/**
	 * mkdir returns false for a directory that already exists. That is logged as not created and
	 * does not stop the loop, so running this on a partly built install fills in whatever is
	 * missing.
	 */
	private void createDefaultStructure(boolean overwrite)
	{
		for (String dir : requiredDefaultDir) {
			System.out.println("Creating " + dir + " for Batclient at: " + Main.baseDir);
			boolean created = new File(Main.baseDir + dir).mkdir();
			System.out.println("Dir: " + dir + (created ? "created" : "not created"));
		}
		copyFiles(overwrite);
	}

	/**
	 * Parses every file but applies nothing; readConfiguration must follow to push the values into
	 * the UI and the managers. Profiles are loaded before the desktop, action-button and
	 * keybinding files because readProfiles sets defaultProfileId, which picks their conf/<id>/
	 * directory. The config version is read before Migrations.checkPendingMigrations runs, so
	 * Main.CONFIG_VERSION holds the saved value at that point.
	 */
	public void load()
	{
		System.out.println("Loading ExternalConfigXML.");
		loadExternalConfigXML();

		System.out.println("Loading Profiles.");
		loadProfiles();

		System.out.println("Loading ConfigXML.");
		loadConfigXML();
		readConfigVersion();
		Migrations.checkPendingMigrations();

		System.out.println("Loading DesktopXML");
		loadDesktopXML();

		System.out.println("Loading ActionButtonsXML.");
		loadActionButtonsXML();

		System.out.println("Loading KeybindingXML.");
		loadKeybindingXML();

		System.out.println("Loading MacroXML.");
		loadMacroXML();

		System.out.println("Loading TriggerXML.");
		loadTriggerXML();

		System.out.println("Loading AliasXML.");
		loadAliasXML();

		System.out.println("Loading NotesXML.");
		loadNotesXML();
	}

	/**
	 * Reloads and reapplies the per-profile files after ProfileManager's current profile has
	 * changed. The macro, trigger, alias and notes documents are shared across profiles and are
	 * left as they are. The id is taken from the current profile first, so that every load below
	 * reads from the new profile's directory.
	 */
	public void loadProfile() {

		this.defaultProfileId = ProfileManager.getInstance().currentProfile.getId();

		System.out.println("Loading Profile " + defaultProfileId + " DesktopXML.");
		loadDesktopXML();

		System.out.println("Loading Profile " + defaultProfileId + " ActionButtonsXML.");
		loadActionButtonsXML();

		System.out.println("Loading Profile " + defaultProfileId + " KeybindingXML.");
		loadKeybindingXML();

		System.out.println("Loading Profile " + defaultProfileId + " ProfileConfiguration");
		readProfileConfiguration();
	}

	/**
	 * Reads conf/profiles.xml when it exists, otherwise the bundled copy, and falls back to an
	 * empty Profiles root when even that cannot be parsed. readProfiles then registers the entries
	 * with ProfileManager. If the file on disk exists but fails to parse, only the stack trace is
	 * printed and profilesXML keeps its previous value.
	 */
	public void loadProfiles()
	{
		File file = new File(Main.baseDir + "/conf/profiles.xml");
		if (file.exists())
		{
			try
			{
				profilesXML = builder.build(file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			InputStream is = getClass().getClassLoader().getResourceAsStream("config/profiles.xml");
			try
			{
				System.out.println("Building profilesXML doc from default xml");
				profilesXML = builder.build(is);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				profilesXML = new Document(new Element("Profiles"));
			}
		}

		try {
			readProfiles();
		} catch (DataConversionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers every child element of the root as a profile and skips text nodes such as
	 * whitespace. The root's default attribute becomes both defaultProfileId and ProfileManager's
	 * default, and the profile whose id equals it becomes the current profile. The highest id is
	 * kept as a running maximum, so ids 1, 3, 2 leave it at 3. A non-integer id or default throws
	 * DataConversionException and stops the loop; profiles read before that point stay registered.
	 */
	private void readProfiles() throws DataConversionException {

		Element root = profilesXML.getRootElement();
		defaultProfileId = root.getAttribute("default").getIntValue();
		List<?> profiles = root.getContent();

		ProfileManager profileManager = ProfileManager.getInstance();
		profileManager.setDefaultProfile(defaultProfileId);

		for (Object o : profiles) {
			if(o instanceof Element) {
				Element p = (Element) o;
				String name = p.getAttributeValue("name");

				int id = p.getAttribute("id").getIntValue();
				String description = p.getAttributeValue("description");

				Profile profile = new Profile(name, id, description);

				profileManager.addProfile(profile);

				if(defaultProfileId == id)  {
					profileManager.currentProfile = profile;
				}
				profileManager.setHighestProfileId(Math.max(id, profileManager.getHighestProfileId()));
			}
		}
	}

	/**
	 * Fetches url with an HTTP Basic Authorization header and stores the response body as
	 * batclient.zip in the user's home directory. It returns that file, or null after showing an
	 * error dialog when anything fails. The header value is the Base64 of user:password, so user
	 * "a" with password "b" sends "Basic YTpi".
	 */
	private File downloadFile(URL url, String user, String password) {
		FileOutputStream fos;
		try {
			URLConnection uc = url.openConnection();
			String userPassword = user + ":" + password;
			String encoding = Base64.getEncoder().encodeToString(userPassword.getBytes());
			uc.setRequestProperty("Authorization", "Basic " + encoding);
			InputStream content = uc.getInputStream();
			BufferedInputStream in = new BufferedInputStream(content);
			File file = new File(System.getProperty("user.home") + "/batclient.zip");
			if (file.exists())
			{
				// A zip left from an earlier run is removed and an empty file is recreated before
				// the new download is written into it.
				file.delete();
				file.createNewFile();
			}
			System.out.println("Downloading zip file for external config...");
			fos = new FileOutputStream(file);
			int bytes;
			// Copies one byte per read call. The BufferedInputStream wrapped around the connection
			// stream keeps this from becoming one network read per byte.
			while ((bytes = in.read()) != -1) {
				fos.write(bytes);
			}
			in.close();
			fos.close();
			return file;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Error occured while downloading external config zip file..." +
					"\nPlease check your java console for more debug info.");
			e.printStackTrace();
		}
		return null;
	}

	private Dimension getScreenSize()
	{
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/**
	 * Processes conf/external_config.xml when it exists, reading its children in document order.
	 * HttpUser and HttpPassword are stored in fields. Every ConfigZipURL element downloads its zip
	 * with those credentials and passes it to Unzipper together with the user's home directory.
	 * Any exception, including one caused by a failed download, is printed and ends processing of
	 * the remaining elements.
	 */
	public void loadExternalConfigXML() {
		System.out.println("LOADING EXTERNAL CONFIG XML");
		File file = new File(Main.baseDir + "/conf/external_config.xml");

		if(file.exists()) {
			try	{
				Document doc = builder.build(file);
				Element root = doc.getRootElement();
				if(root != null) {
					List<?> list = root.getContent();

					for (Object o : list) {
						if (o instanceof Element) {
							Element e = (Element) o;
							if (e.getName().equalsIgnoreCase("HttpUser")) {
								externalHttpUser = e.getValue();
							} else if (e.getName().equalsIgnoreCase("HttpPassword")) {
								externalHttpPassword = e.getValue();
							} else if (e.getName().equalsIgnoreCase("ConfigZipURL")) {
								String urlPath = e.getValue();
								System.out.println("Loading external zip file for config: " + urlPath);
								URL url = new URL(urlPath);
								File zip = downloadFile(url, externalHttpUser, externalHttpPassword);
								System.out.println("Download complete...");
								System.out.println("Unzipping and installing " + zip.getName() + "...");
								Unzipper.unzip(zip, Main.frame, new File(System.getProperty("user.home")), false);
								System.out.println("Unzip complete...");
							}
						}
					}
				}
			}
			catch (Exception e)	{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the other loaders, a failure here ends the program. When no config.xml exists, the
	 * bundled one is copied into conf/ and parsed; if parsing that bundled copy fails, an error
	 * dialog is shown and Main.exit is called. A config.xml on disk that fails to parse only
	 * prints the stack trace and leaves configXML as it was.
	 */
	public void loadConfigXML()
	{
		File file = new File(Main.baseDir + "/conf/config.xml");
		if (file.exists())
		{
			try
			{
				configXML = builder.build(file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// This second existence check covers a file created after the first check. When it
			// finds one, that file is parsed and the default copy is skipped.
			file = new File(Main.baseDir + "/conf/config.xml");
			if (file.exists())
			{
				try
				{
					configXML = builder.build(file);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return;
			}
			// copyFile writes the default to conf/config.xml so that the next start finds it on
			// disk. It skips the copy if the file has appeared in the meantime.
			InputStream is = getClass().getClassLoader().getResourceAsStream("config/config.xml");
			copyFile(is, "config.xml", false);
			try
			{
				System.out.println("Building configXML doc from default xml");
				// The copy above consumed the stream, so the default resource is opened again.
				configXML = builder.build(getClass().getClassLoader().getResourceAsStream("config/config.xml"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				String message = "Cannot load config.xml from /conf/";
				JOptionPane.showMessageDialog(Main.frame, message, "Config error", JOptionPane.ERROR_MESSAGE);
				Main.exit();
			}
		}
	}

	/**
	 * Reads the profile's actionbuttons.xml. When that is missing it uses the bundled conf/1
	 * default whatever the profile id, and when that fails it uses an empty ActionButtonConfig
	 * root, from which readActionButtons applies nothing.
	 */
	public void loadActionButtonsXML()
	{
		File file = new File(Main.baseDir + "/conf/" + this.defaultProfileId + "/actionbuttons.xml");

		if (file.exists())
		{
			try
			{
				actionButtonsXML = builder.build(file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			InputStream is = getClass().getClassLoader().getResourceAsStream("config/1/actionbuttons.xml");
			try
			{
				actionButtonsXML = builder.build(is);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				actionButtonsXML = new Document(new Element("ActionButtonConfig"));
			}
		}
	}

	/**
	 * Discards the current profile's saved layout and rebuilds the desktop from the bundled
	 * default that matches the screen size, applying it at once through readDesktop. It reads from
	 * the classpath rather than from conf/<id>/, so the result does not depend on what that
	 * profile's directory holds.
	 */
	public void resetDesktopXML()
	{

		File file = new File(Main.baseDir + "/conf/" + this.defaultProfileId + "/desktop.xml");
		if (file.exists())
		{
			file.delete();
		}

		isLoadingDefault = true; // forces FullScreenSize.

		InputStream is;
		if (isBigScreen()) {
			is = getClass().getClassLoader().getResourceAsStream("config/1/default_big.xml");
		} else {
			is = getClass().getClassLoader().getResourceAsStream("config/1/default.xml");
		}
		try
		{
			System.out.println("Building desktopXML doc from default xml");
			desktopXML = builder.build(is);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			desktopXML = new Document(new Element("Desktop"));
		}
		readDesktop();
	}

	/**
	 * Instance check against the stored screen size; BIG_SCREEN_WIDTH gives examples of which
	 * sizes pass.
	 */
	private boolean isBigScreen() {
		return this.screenWidth >= Config.BIG_SCREEN_WIDTH
				&& this.screenHeight >= Config.BIG_SCREEN_HEIGHT;
	}

	/**
	 * Applies the same rule to any given size, for callers that hold a Dimension instead of a
	 * Config. Fractional sizes are truncated by the int casts before the comparison.
	 */
	public static boolean isBigScreen(Dimension screenSize) {
		int width = (int)screenSize.getWidth();
		int height = (int)screenSize.getHeight();
		return width >= Config.BIG_SCREEN_WIDTH
				&& height >= Config.BIG_SCREEN_HEIGHT;
	}

	/**
	 * Reads the profile's saved desktop.xml. When none exists it reads default.xml or
	 * default_big.xml from the same profile directory and marks the default case through
	 * isLoadingDefault. If that default file is missing from the directory, parsing fails and an
	 * empty Desktop root is used, so readDesktop changes nothing. A saved file that fails to parse
	 * leaves desktopXML as it was, with isLoadingDefault already set to false.
	 */
	public void loadDesktopXML()
	{
		File file = new File(Main.baseDir + "/conf/" + this.defaultProfileId + "/desktop.xml");
		if (file.exists())
		{
			isLoadingDefault = false;
			try
			{
				System.out.println("Building desktopXML doc from file");
				desktopXML = builder.build(file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			isLoadingDefault = true;
			String fileName;
			if (isBigScreen()) {
				fileName = "default_big.xml";
			} else {
				fileName = "default.xml";
			}
			file = new File(Main.baseDir + "/conf/" + this.defaultProfileId + "/" + fileName);
			try
			{
				System.out.println("Building "+ fileName + " doc");
				desktopXML = builder.build(file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				desktopXML = new Document(new Element("Desktop"));
			}
		}
	}

	/**
	 * Follows the same pattern as loadActionButtonsXML: the profile's keybinding.xml, else the
	 * bundled conf/1 copy, else an empty KeyBinding root.
	 */
	public void loadKeybindingXML()
	{
		File file = new File(Main.baseDir + "/conf/" + defaultProfileId + "/keybinding.xml");

		if (file.exists())
		{
			try
			{
				keybindingXML = builder.build(file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			InputStream is = getClass().getClassLoader().getResourceAsStream("config/1/keybinding.xml");
			try
			{
				keybindingXML = builder.build(is);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				keybindingXML = new Document(new Element("KeyBinding"));
			}
		}
	}

	/**
	 * A missing macros.xml yields an empty Macros root, so readMacro finds nothing. A parse
	 * failure prints the trace and keeps the previous document, which is null on first load; that
	 * is why readMacro checks for null.
	 */
	public void loadMacroXML()
	{
		File file = new File(Main.baseDir + "/conf/macros.xml");
		if (file.exists())
		{
			try
			{
				macroXML = builder.build(file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Element root = new Element("Macros");
			macroXML = new Document(root);
		}
	}

	/**
	 * Triggers are shared across profiles, like macros, aliases and notes. An absent triggers.xml
	 * becomes an empty Triggers root.
	 */
	public void loadTriggerXML()
	{
		File file = new File(Main.baseDir + "/conf/triggers.xml");
		if (file.exists())
		{
			try
			{
				triggerXML = builder.build(file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Element root = new Element("Triggers");
			triggerXML = new Document(root);
		}
	}

	/**
	 * A missing aliases.xml gives an empty Aliases root. readAlias also returns early when a
	 * failed parse has left this field null.
	 */
	public void loadAliasXML()
	{
		File file = new File(Main.baseDir + "/conf/aliases.xml");
		if (file.exists())
		{
			try
			{
				aliasXML = builder.build(file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Element root = new Element("Aliases");
			aliasXML = new Document(root);
		}
	}

	/**
	 * The root name here is lower-case notes, which matches what saveNotesXML writes.
	 */
	public void loadNotesXML()
	{
		File file = new File(Main.baseDir + "/conf/notes.xml");
		if (file.exists())
		{
			try
			{
				notesXML = builder.build(file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Element root = new Element("notes");
			notesXML = new Document(root);
		}
	}

	/**
	 * Applies every loaded document, so the load methods must have run first. Config comes before
	 * the desktop so that the global font size is set before readDesktop compares saved fonts with
	 * getDefaultFontSize. A Font element in the desktop document can then override that size.
	 */
	public void readConfiguration()
	{
		System.out.println("Loading configXML.");
		readConfig();
		System.out.println("Loading desktopXML.");
		readDesktop();
		System.out.println("Loading actionButtonsXML.");
		readActionButtons();
		System.out.println("Loading keybindingXML.");
		readKeyBinding();
		System.out.println("Loading macroXML.");
		readMacro();
		System.out.println("Loading triggerXML.");
		readTrigger();
		System.out.println("Loading aliasXML.");
		readAlias();
		System.out.println("Loading notesXML.");
		readNotes();
		System.out.println("Loading configuration finished...");
	}

	/**
	 * Used after switching profiles. Command-line frames and channel windows are disposed first
	 * because readDesktop creates new ones from the new profile's elements; without this step the
	 * old profile's windows would stay open beside the new ones. Fixed frames such as the map or
	 * battle frame are reused and simply reconfigured.
	 */
	public void readProfileConfiguration() {

		System.out.println("Hiding all visible chat windows");
		JInternalFrame[] frames = Main.frame.desktop.getAllFrames();
		for (JInternalFrame jInternalFrame : frames)
		{
			if (jInternalFrame instanceof CommandLineFrame)
			{
				CommandLineFrame commandLine = (CommandLineFrame) jInternalFrame;
				commandLine.dispose();
			}
			else if (jInternalFrame instanceof ChannelWindow)
			{
				ChannelWindow window = (ChannelWindow) jInternalFrame;
				window.dispose();
			}
		}

		System.out.println("Loading configXML.");
		readConfig();

		System.out.println("Loading desktopXML.");
		readDesktop();

		System.out.println("Loading actionButtonsXML.");
		readActionButtons();

		// Keeps the profiles manager frame above the windows that readDesktop has just shown.
		Main.frame.profilesManagerFrame.setOnTop(true);
	}

	/**
	 * Walks the Desktop root and dispatches on each child element's lower-cased name; unknown
	 * names fall to default and are ignored. Frames that exist once on Main.frame are repositioned
	 * and reconfigured, while BatPartyFrameViewPort, StatusMonitorClone, CommandLineFrame and
	 * ChannelWindow elements each create a new frame. Most cases wrap their work in their own try
	 * block, so a bad attribute on one frame is printed and the next element is still processed.
	 */
	public void readDesktop()
	{
		Element root = desktopXML.getRootElement();
		if (root != null)
		{
			List<?> list = root.getContent();

			for (Object o : list) {
				if (o instanceof Element) {
					Element e = (Element) o;
					String elementName = e.getName().toLowerCase();

					switch (elementName) {

						// Width and height are read only for a saved layout. The frame is then
						// centred on screen by setLocationRelativeTo(null), and the notification
						// frame is repositioned to match the new size.
						case "clientframe":

							try {
								// Always use full screen if we are on the first load or after Reset Desktop layout
								int width, height;
								if( ! isLoadingDefault) {
									width = e.getAttribute("width").getIntValue();
									height = e.getAttribute("height").getIntValue();
								} else {
									width = this.screenWidth;
									height = this.screenHeight;
								}
								Main.frame.setSize(width, height);
								Main.frame.setLocationRelativeTo(null);
								Main.frame.notificationFrame.updatePosition();

							} catch (Exception ex) {
								ex.printStackTrace();
							}

							try {
								// A missing fullscreen attribute throws NullPointerException here;
								// it is printed and the current mode is kept. The boolean
								// attributes that follow fail silently instead and keep the
								// frame's existing values.
								boolean fs = e.getAttribute("fullscreen").getBooleanValue();
								Main.frame.setFullscreen(fs);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							try {
								Main.frame.setLightBold(e.getAttribute("lightBold").getBooleanValue());
							} catch (Exception ignored) {
							}

							try {
								Main.frame.autoReconnect = e.getAttribute("autoReconnect").getBooleanValue();
							} catch (Exception ignored) {
							}
							try {
								Main.frame.useWallpaperPush = e.getAttribute("useWallpaperPush").getBooleanValue();
							} catch (Exception ignored) {
							}
							try {
								Main.frame.dockToDesktopEdges = e.getAttribute("dockToDesktopEdges").getBooleanValue();
							} catch (Exception ignored) {
							}
							// Each Ansi child carries a colour code id plus red, green and blue
							// components, which replace that code's colour in the text parser. One
							// try block wraps the whole loop, so the first malformed entry stops
							// the remaining ones. newAnsiElement writes entries in this same
							// shape.
							List<?> ansiList = e.getContent();
							Iterator<?> ansiIterator = ansiList.iterator();
							try {
								while (ansiIterator.hasNext()) {
									Object ansiObject = ansiIterator.next();
									if (ansiObject instanceof Element) {
										Element channel = (Element) ansiObject;
										if (channel.getName().equalsIgnoreCase("Ansi")) {
											String ansiID = channel.getAttributeValue("id");
											int red = channel.getAttribute("red").getIntValue();
											int green = channel.getAttribute("green").getIntValue();
											int blue = channel.getAttribute("blue").getIntValue();
											Main.textParser.ansi.setAnsi(ansiID, red, green, blue);
										}
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;

						// Global font size from the desktop file, applied through the same control
						// frame as the Font element in config.xml. When both files carry one, the
						// desktop value wins because readConfiguration reads the desktop after the
						// config.
						case "font":
							int fontsize = Integer.parseInt(e.getAttributeValue("size"));
							Main.frame.globalFontControlFrame.setFontSize(fontsize);
							Main.frame.globalFontControlFrame.update();
							break;

						// A missing image attribute skips the whole element, while a missing or
						// unparseable brightness leaves the default of 1.0.
						case "desktopwallpaper":
							try {
								String bg = e.getAttribute("image").getValue();
								float brightness = 1.0f;
								try {
									brightness = Float.parseFloat(e.getAttribute("brightness").getValue());
								} catch (Exception ignored) {
								}
								Main.frame.setWallpaper(bg, brightness);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;

						// Red, green and blue must each lie between 0 and 255. An out-of-range
						// value makes the Color constructor throw, and the background stays as it
						// was.
						case "desktopcolor":
							try {
								Color color = new Color(
										e.getAttribute("red").getIntValue(),
										e.getAttribute("green").getIntValue(),
										e.getAttribute("blue").getIntValue());
								Main.frame.desktop.setBackground(color);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;

						// Size, location and visible are required attributes. If any of them is
						// missing, the outer catch skips every remaining setting for this frame,
						// including the font and alpha settings below.
						case "mapframe":
							try {
								MapFrame frame = Main.frame.mapFrame;
								frame.setSize(
										e.getAttribute("width").getIntValue(),
										e.getAttribute("height").getIntValue());
								frame.setLocation(
										e.getAttribute("x").getIntValue(),
										e.getAttribute("y").getIntValue());
								frame.setVisible(e.getAttribute("visible").getBooleanValue());

								try {
									String fname = e.getAttributeValue("font-name");
									int fsize = e.getAttribute("font-size").getIntValue();

									// The saved font is applied unless it equals the default,
									// which is Consolas at getDefaultFontSize. For example, a
									// saved Consolas at the default size leaves the pane's font
									// alone, while Consolas at a larger size, or any other family,
									// is set in plain style.
									if (!"Consolas".equals(fname) || fsize != getDefaultFontSize()) {
										System.out.println("Default font: Consolas does not equal the saved: " + fname);
										Font font = new Font(fname, Font.PLAIN, fsize);
										frame.pane.textPane.setFont(font);
									}
								} catch (Exception ex) {
									System.out.println("Failed setting saved font...");
									ex.printStackTrace();
								}

								// A minimized frame is registered with the menu bar before its
								// state is set. The alwaysOnTop handling below can only switch
								// on-top on, so an absent or false attribute keeps the frame's
								// current setting.
								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(frame);
										frame.setMinimizedState(true);
									}
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										frame.setOnTop(true);
									}
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									frame.setLocked(lock);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									frame.setAlpha(e.getAttribute("alpha").getBooleanValue());
								}
								catch (Exception ex) {
									frame.setAlpha(true); // if no attribute was present it was the default value
								}
								try
								{
									frame.setAlphaValue(e.getAttribute("alphaValue").getIntValue());
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									frame.setLocked(lock);
								}
								catch (Exception ignored)
								{
								}
								try {
									boolean b = e.getAttribute("plainUI").getBooleanValue();
									frame.setPlainUI(b);
								} catch (Exception ignored) {
								}
								try
								{
									boolean b = e.getAttribute("stickRight").getBooleanValue();
									frame.stickRight(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickBottom").getBooleanValue();
									frame.stickBottom(b);
								}
								catch (Exception ignored)
								{
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						// Uses the same required attributes and font rule as the map frame. It
						// also restores the pane's scrollback size and ANSI logging flag, which
						// keep their current values when absent.
						case "battleframe":
							try {
								BattleFrame frame = Main.frame.battleFrame;
								frame.setSize(e.getAttribute("width").getIntValue(), e.getAttribute("height").getIntValue());
								frame.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								frame.setVisible(e.getAttribute("visible").getBooleanValue());

								try {
									String fname = e.getAttributeValue("font-name");
									int fsize = e.getAttribute("font-size").getIntValue();
									if (!"Consolas".equals(fname) || fsize != getDefaultFontSize()) {
										System.out.println("Default font: Consolas does not equal the saved: " + fname);
										Font font = new Font(fname, Font.PLAIN, fsize);
										frame.pane.textPane.setFont(font);
									}
								} catch (Exception ex) {
									System.out.println("Failed setting saved font...");
									ex.printStackTrace();
								}

								try
								{
									frame.pane.setScrollbackSize(e.getAttribute("scrollbackSize").getIntValue());
								}
								catch (Exception ignored)
								{
								}
								try
								{
									frame.pane.ansiLogging = e.getAttribute("ansiLogging").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(frame);
										frame.setMinimizedState(true);
									}
								}
								try
								{
									frame.setAlpha(e.getAttribute("alpha").getBooleanValue());
								}
								catch (Exception ex) {
									frame.setAlpha(true); // if no attribute was present it was the default value
								}
								try
								{
									frame.setAlphaValue(e.getAttribute("alphaValue").getIntValue());
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									frame.setLocked(lock);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickRight").getBooleanValue();
									frame.stickRight(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickBottom").getBooleanValue();
									frame.stickBottom(b);
								}
								catch (Exception ignored)
								{
								}
								try {
									boolean b = e.getAttribute("plainUI").getBooleanValue();
									frame.setPlainUI(b);
								} catch (Exception ignored) {
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										frame.setOnTop(true);
									}
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						// Only the location of the party frame is restored, not its size. A
						// missing alpha attribute prints the trace and falls back to true, while a
						// missing alphaValue only prints the trace.
						case "partyframe":
							try {
								BatPartyFrame frame = Main.frame.partyFrame;
								frame.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								frame.setVisible(e.getAttribute("visible").getBooleanValue());
								try
								{
									frame.setAlpha(e.getAttribute("alpha").getBooleanValue());
								}
								catch (Exception ex) {
									ex.printStackTrace();
									frame.setAlpha(true);
								}
								try
								{
									frame.setAlphaValue(e.getAttribute("alphaValue").getIntValue());
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(frame);
										frame.setMinimizedState(true);
									}
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									frame.setLocked(lock);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickRight").getBooleanValue();
									frame.stickRight(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickBottom").getBooleanValue();
									frame.stickBottom(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									frame.autoPopup = e.getAttribute("autoPopup").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										frame.setOnTop(true);
									}
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						// Creates a new viewport onto the party frame at the saved scale and
						// registers it with addViewPort before placing it. Without a scale
						// attribute the outer catch skips the viewport entirely.
						case "batpartyframeviewport":
							try {
								float scale = e.getAttribute("scale").getFloatValue();
								BatPartyFrameViewPort clone = new BatPartyFrameViewPort(Main.frame.partyFrame, scale);
								Main.frame.partyFrame.addViewPort(clone);
								clone.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								clone.setVisible(e.getAttribute("visible").getBooleanValue());
								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(clone);
										clone.setMinimizedState(true);
									}
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									clone.setLocked(lock);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean speed = e.getAttribute("speedOverQuality").getBooleanValue();
									clone.setSpeedOverQuality(speed);
								}
								catch (Exception ignored)
								{
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										clone.setOnTop(true);
									}
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						// lock is also stored as a client property holding the text "true" or
						// "false". typeExcludes is a comma-separated list whose parts are added to
						// the frame's existing entries without removing any: "a,b" adds "a" and
						// "b", and an empty attribute adds nothing. The zoom value is applied to
						// the map's zoom slider.
						case "realmframe":
							try {
								JXMapFrame frame = Main.frame.realmFrame;
								frame.setSize(e.getAttribute("width").getIntValue(), e.getAttribute("height").getIntValue());
								frame.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								frame.setVisible(e.getAttribute("visible").getBooleanValue());
								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(frame);
										frame.setMinimizedState(true);
									}
								}
								try
								{
									boolean center = e.getAttribute("centerOnMovement").getBooleanValue();
									frame.setCenterOnMovement(center);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									frame.setAlpha(e.getAttribute("alpha").getBooleanValue());
								}
								catch (Exception ex) {
									frame.setAlpha(true); // if no attribute was present it was the default value
								}
								try
								{
									frame.setAlphaValue(e.getAttribute("alphaValue").getIntValue());
								}
								catch (Exception ignored)
								{
								}
								try
								{
									frame.map.getZoomSlider().setValue(e.getAttribute("zoom").getIntValue());
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									frame.setLocked(lock);
									frame.putClientProperty("lock", "" + lock);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									String excludes = e.getAttributeValue("typeExcludes");
									if (excludes != null && excludes.length() > 0)
									{
										String[] split = excludes.split(",");
										Collections.addAll(frame.typeExcludes, split);
									}
								}
								catch (Exception ignored)
								{
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										frame.setOnTop(true);
									}
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						// The trigger manager and notepad frames restore size, location,
						// visibility, alpha, lock and on-top. Their lock value is mirrored into a
						// client property, as in the realm frame.
						case "triggermanagerframe":
							try {
								TriggerManagerFrame frame = Main.frame.triggerManagerFrame;
								frame.setSize(e.getAttribute("width").getIntValue(), e.getAttribute("height").getIntValue());
								frame.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								frame.setVisible(e.getAttribute("visible").getBooleanValue());
								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(frame);
										frame.setMinimizedState(true);
									}
								}
								try
								{
									frame.setAlpha(e.getAttribute("alpha").getBooleanValue());
								}
								catch (Exception ex) {
									frame.setAlpha(true); // if no attribute was present it was the default value
								}
								try
								{
									frame.setAlphaValue(e.getAttribute("alphaValue").getIntValue());
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									frame.setLocked(lock);
									frame.putClientProperty("lock", "" + lock);
								}
								catch (Exception ignored)
								{
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										frame.setOnTop(true);
									}
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						case "notepadframe":
							try {
								NotepadFrame frame = Main.frame.notepadFrame;
								frame.setSize(e.getAttribute("width").getIntValue(), e.getAttribute("height").getIntValue());
								frame.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								frame.setVisible(e.getAttribute("visible").getBooleanValue());
								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(frame);
										frame.setMinimizedState(true);
									}
								}
								try
								{
									frame.setAlpha(e.getAttribute("alpha").getBooleanValue());
								}
								catch (Exception ex) {
									frame.setAlpha(true); // if no attribute was present it was the default value
								}
								try
								{
									frame.setAlphaValue(e.getAttribute("alphaValue").getIntValue());
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									frame.setLocked(lock);
									frame.putClientProperty("lock", "" + lock);
								}
								catch (Exception ignored)
								{
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										frame.setOnTop(true);
									}
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						// The out-of-form party frame restores location only and keeps autoPopup
						// at its current value when that attribute is absent. Here on-top is
						// applied before the minimized state, the reverse of most other cases.
						case "partyoofframe":
							try {
								BatPartyOOFFrame frame = Main.frame.oofFrame;
								frame.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								frame.setVisible(e.getAttribute("visible").getBooleanValue());
								try
								{
									frame.setAlpha(e.getAttribute("alpha").getBooleanValue());
								}
								catch (Exception ex) {
									ex.printStackTrace();
									frame.setAlpha(true);
								}
								try
								{
									frame.setAlphaValue(e.getAttribute("alphaValue").getIntValue());
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
								try
								{
									frame.autoPopup = e.getAttribute("autoPopup").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									frame.setLocked(lock);
								}
								catch (Exception ignored)
								{
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										frame.setOnTop(true);
									}
								}
								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(frame);
										frame.setMinimizedState(true);
									}
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						// auto-hide maps to setAutoHide and enabled maps to setUseMonitor,
						// matching the attribute names that saveDesktopXML writes for the action
						// monitor.
						case "actionmonitor":
							try {
								ActionMonitor frame = Main.frame.actionMonitor;
								frame.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								frame.setVisible(e.getAttribute("visible").getBooleanValue());
								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(frame);
										frame.setMinimizedState(true);
									}
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									frame.setLocked(lock);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickRight").getBooleanValue();
									frame.stickRight(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickBottom").getBooleanValue();
									frame.stickBottom(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("auto-hide").getBooleanValue();
									frame.setAutoHide(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("enabled").getBooleanValue();
									frame.setUseMonitor(b);
								}
								catch (Exception ignored)
								{
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										frame.setOnTop(true);
									}
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						// changeDisplay is passed to setChangeDisplay. Like the other boolean
						// options, it keeps the monitor's current value when absent.
						case "statusmonitor":
							try {
								BatStatusMonitor frame = Main.frame.statusMonitor;
								frame.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								frame.setVisible(e.getAttribute("visible").getBooleanValue());
								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(frame);
										frame.setMinimizedState(true);
									}
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									frame.setLocked(lock);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickRight").getBooleanValue();
									frame.stickRight(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickBottom").getBooleanValue();
									frame.stickBottom(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("changeDisplay").getBooleanValue();
									frame.setChangeDisplay(b);
								}
								catch (Exception ignored)
								{
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										frame.setOnTop(true);
									}
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						// Works like the party viewport. A new clone at the saved scale is
						// registered with addClone before it is positioned, and a missing scale
						// skips the clone entirely.
						case "statusmonitorclone":
							try {
								float scale = e.getAttribute("scale").getFloatValue();
								BatStatusMonitorClone clone = new BatStatusMonitorClone(Main.frame.statusMonitor, scale);
								Main.frame.statusMonitor.addClone(clone);
								clone.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								clone.setVisible(e.getAttribute("visible").getBooleanValue());
								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(clone);
										clone.setMinimizedState(true);
									}
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									clone.setLocked(lock);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean speed = e.getAttribute("speedOverQuality").getBooleanValue();
									clone.setSpeedOverQuality(speed);
								}
								catch (Exception ignored)
								{
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										clone.setOnTop(true);
									}
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						// The grid changes only when gridRows, gridCols and maxShow are all
						// present, with showIcon defaulting to true. Size is applied after
						// setGrid, and each Filter child adds its effect through addFilter. Width
						// and height are required; without them the filter list is not read.
						case "batbuffframe":
							try {
								BatBuffFrame frame = Main.frame.buffFrame;
								frame.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								frame.setVisible(e.getAttribute("visible").getBooleanValue());

								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(frame);
										frame.setMinimizedState(true);
									}
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									frame.setLocked(lock);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickRight").getBooleanValue();
									frame.stickRight(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickBottom").getBooleanValue();
									frame.stickBottom(b);
								}
								catch (Exception ignored)
								{
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										frame.setOnTop(true);
									}
								}
								try
								{
									boolean b = e.getAttribute("showLabel").getBooleanValue();
									frame.setShowLabel(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("showOnUpdate").getBooleanValue();
									frame.setShowOnUpdate(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									frame.showTimer = e.getAttribute("showTimer").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									int rows = e.getAttribute("gridRows").getIntValue();
									int cols = e.getAttribute("gridCols").getIntValue();
									int maxShow = e.getAttribute("maxShow").getIntValue();
									boolean showIcon = true;
									try
									{
										showIcon = e.getAttribute("showIcon").getBooleanValue();
									}
									catch (Exception ignored)
									{
									}
									frame.setGrid(rows, cols, maxShow, showIcon);
								}
								catch (Exception ignored)
								{
								}
								frame.setSize(e.getAttribute("width").getIntValue(), e.getAttribute("height").getIntValue());
								List<?> filterList = e.getContent();
								for (Object filterObject : filterList)
								{
									if (filterObject instanceof Element)
									{
										Element ce = (Element) filterObject;
										if (ce.getName().equalsIgnoreCase("Filter"))
										{
											frame.addFilter(ce.getAttributeValue("effect"));
										}
									}
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						// Builds a new command-line frame for each saved element;
						// readProfileConfiguration disposes the old frames before this runs. The
						// text settings go to the inner commandLine component and keep that
						// component's defaults when absent.
						case "commandlineframe":
							try {
								CommandLineFrame cmd = new CommandLineFrame(Main.frame);
								cmd.setSize(new Dimension(e.getAttribute("width").getIntValue(), e.getAttribute("height").getIntValue()));
								cmd.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								try
								{
									cmd.setAlpha(e.getAttribute("alpha").getBooleanValue());
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
								try
								{
									cmd.setAlphaValue(e.getAttribute("alphaValue").getIntValue());
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									cmd.setLocked(lock);
								}
								catch (Exception ignored)
								{
								}
								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										cmd.setOnTop(true);
									}
								}
								try
								{
									cmd.commandLine.sticky = e.getAttribute("commandline-sticky").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									cmd.commandLine.stickyOnHistory = e.getAttribute("commandline-stickyOnHistory").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									cmd.commandLine.fullLineTabComplete = e.getAttribute("commandline-fullLineTabComplete").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									cmd.commandLine.echo = e.getAttribute("commandline-echo").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									cmd.commandLine.echoColorHEX = e.getAttribute("commandline-echo-color").getValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									String fname = e.getAttributeValue("commandline-font-name");
									int fsize = e.getAttribute("commandline-font-size").getIntValue();

									// The saved font is applied unless it is Courier New at
									// getDefaultFontSize. Style is assigned rather than combined,
									// so a font saved as both bold and italic comes back as
									// Font.ITALIC.
									if (!"Courier New".equals(fname) || fsize != getDefaultFontSize())
									{
										System.out.println("Default font: Courier New does not equal the saved: " + fname);
										int style = Font.PLAIN;
										Attribute bold = e.getAttribute("commandline-font-bold");
										if (bold != null && bold.getBooleanValue())
										{
											style = Font.BOLD;
										}
										Attribute italic = e.getAttribute("commandline-font-italic");
										if (italic != null && italic.getBooleanValue())
										{
											style = Font.ITALIC;
										}
										Font font = new Font(fname, style, fsize);
										cmd.commandLine.setFont(font);
									}
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							} catch (Exception ex) {
								System.out.println(ex);
								ex.printStackTrace();
							}
							break;

						// The title falls back to the name attribute, which is the one
						// saveDesktopXML writes, so saved windows come back titled with their
						// component name.
						case "channelwindow":
							try {
								String title = e.getAttributeValue("title") != null ? e.getAttributeValue("title") : e.getAttributeValue("name");

								ChannelWindow window = new ChannelWindow(Main.frame, new Dimension(
										e.getAttribute("width").getIntValue(),
										e.getAttribute("height").getIntValue()),
										title,
										true, true, true, true);

								window.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								try {
									window.setAlpha(e.getAttribute("alpha").getBooleanValue());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								try
								{
									window.logCommands = e.getAttribute("logCommands").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									window.alertOnlyOnce = e.getAttribute("alertOnlyOnce").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try {
									window.setAlphaValue(e.getAttribute("alphaValue").getIntValue());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								try
								{
									boolean lock = e.getAttribute("lock").getBooleanValue();
									window.setLocked(lock);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickRight").getBooleanValue();
									window.stickRight(b);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									boolean b = e.getAttribute("stickBottom").getBooleanValue();
									window.stickBottom(b);
								}
								catch (Exception ignored)
								{
								}

								Attribute top = e.getAttribute("alwaysOnTop");
								if (top != null)
								{
									boolean onTop = top.getBooleanValue();
									if (onTop)
									{
										window.setOnTop(true);
									}
								}

								try {
									// The commandline attribute toggles the input panel. A missing
									// attribute prints the trace and leaves the panel as it was
									// built.
									window.cmdPanel.setVisible(e.getAttribute("commandline").getBooleanValue());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								// Command-line and prompt fonts follow the same rule as the
								// command-line frame, comparing against Courier New and Consolas
								// respectively.
								try
								{
									String fname = e.getAttributeValue("commandline-font-name");
									int fsize = e.getAttribute("commandline-font-size").getIntValue();

									if (!"Courier New".equals(fname) || fsize != getDefaultFontSize())
									{
										System.out.println("Default font: Courier New does not equal the saved: " + fname);
										int style = Font.PLAIN;
										Attribute bold = e.getAttribute("commandline-font-bold");
										if (bold != null && bold.getBooleanValue())
										{
											style = Font.BOLD;
										}
										Attribute italic = e.getAttribute("commandline-font-italic");
										if (italic != null && italic.getBooleanValue())
										{
											style = Font.ITALIC;
										}
										Font font = new Font(fname, style, fsize);
										window.commandline.setFont(font);
									}
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
								try
								{
									String fname = e.getAttributeValue("prompt-font-name");
									int fsize = e.getAttribute("prompt-font-size").getIntValue();
									if (!"Consolas".equals(fname) || fsize != getDefaultFontSize())
									{
										System.out.println("Default font: Consolas does not equal the saved: " + fname);
										int style = Font.PLAIN;
										Attribute bold = e.getAttribute("prompt-font-bold");
										if (bold != null && bold.getBooleanValue())
										{
											style = Font.BOLD;
										}
										Attribute italic = e.getAttribute("prompt-font-italic");
										if (italic != null && italic.getBooleanValue())
										{
											style = Font.ITALIC;
										}
										Font font = new Font(fname, style, fsize);
										window.prompt.setFont(font);
									}
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
								try
								{
									boolean standalone = e.getAttribute("prompt-standalone").getBooleanValue();
									window.setPromptStandalone(standalone);
								}
								catch (Exception ignored)
								{
								}
								try
								{
									window.antialiasing = e.getAttribute("antialiasing").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									window.speedOverQuality = e.getAttribute("speedOverQuality").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									window.commandline.sticky = e.getAttribute("commandline-sticky").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									window.commandline.stickyOnHistory = e.getAttribute("commandline-stickyOnHistory").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									window.commandline.fullLineTabComplete = e.getAttribute("commandline-fullLineTabComplete").
											getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									window.commandline.echo = e.getAttribute("commandline-echo").getBooleanValue();
								}
								catch (Exception ignored)
								{
								}
								try
								{
									window.commandline.echoColorHEX = e.getAttribute("commandline-echo-color").getValue();
								}
								catch (Exception ignored)
								{
								}
								// Only a saved border=false changes anything: the content pane's
								// border is then removed, while true keeps the border the window
								// was built with.
								try
								{
									boolean border = e.getAttribute("border").getBooleanValue();
									if (!border)
									{
										JPanel panel = (JPanel) window.getContentPane();
										panel.setBorder(null);
									}
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
								// Each ChannelPanel child becomes a tab, and its channels are
								// added in document order. A channel named generic or newbie
								// retitles the window to GenericWindow or NewbieWindow; with both
								// present, the later one wins.
								List<?> panelList = e.getContent();
								for (Object panelObject : panelList)
								{
									if (panelObject instanceof Element)
									{
										Element ce = (Element) panelObject;
										if (ce.getName().equalsIgnoreCase("ChannelPanel"))
										{
											System.out.println("----- CREATING NEW PANEL (" + ce.getAttributeValue("name") + ") FROM CONFIG -----");
											ChannelPanel panel = new ChannelPanel(ce.getAttributeValue("name"));
											try
											{
												String fname = ce.getAttributeValue("font-name");
												int fsize = ce.getAttribute("font-size").getIntValue();
												// Panel fonts follow the Consolas rule, using the
												// font-bold and font-italic attributes. If applying
												// the font fails, the panel keeps its default font.
												if (!"Consolas".equals(fname) || fsize != getDefaultFontSize())
												{
													System.out.println("Default font: Consolas does not equal the saved: " + fname);
													int style = Font.PLAIN;
													Attribute bold = ce.getAttribute("font-bold");
													if (bold != null && bold.getBooleanValue())
													{
														style = Font.BOLD;
													}
													Attribute italic = ce.getAttribute("font-italic");
													if (italic != null && italic.getBooleanValue())
													{
														style = Font.ITALIC;
													}
													Font font = new Font(fname, style, fsize);
													panel.textPane.setFont(font);
												}
											}
											catch (Exception ex)
											{
												System.out.println("Failed setting saved font...");
												ex.printStackTrace();
											}
											try
											{
												panel.setSplitScrollback(ce.getAttribute("splitScroll").getBooleanValue());
											}
											catch (Exception ignored)
											{
											}
											try
											{
												panel.setScrollbackSize(ce.getAttribute("scrollbackSize").getIntValue());
											}
											catch (Exception ignored)
											{
											}
											try
											{
												panel.ansiLogging = ce.getAttribute("ansiLogging").getBooleanValue();
											}
											catch (Exception ignored)
											{
											}
											try
											{
												panel.setDividerLoc(ce.getAttribute("split-loc").getIntValue());
											}
											catch (Exception ignored)
											{
											}
											// autoLog falls back to false when absent, and logging
											// is started only once the flag is known to be true. A
											// failure to start logging is swallowed, so the panel
											// is still added to the window.
											try
											{
												panel.autoLog = ce.getAttribute("autoLog").getBooleanValue();
											}
											catch (Exception ex)
											{
												panel.autoLog = false;
											}
											try
											{
												if (panel.autoLog)
												{
													panel.startAutoLog();
												}
											}
											catch (Exception ignored)
											{
											}
											try
											{
												panel.setScrollbar(ce.getAttribute("scrollbar").getBooleanValue());
											}
											catch (Exception ignored)
											{
											}
											List<?> channelList = ce.getContent();
											for (Object channelObject : channelList)
											{
												if (channelObject instanceof Element)
												{
													Element channel = (Element) channelObject;
													if (channel.getName().equalsIgnoreCase("Channel"))
													{
														panel.addChannel(channel.getAttributeValue("name"));
														if (channel.getAttributeValue("name").equals("generic"))
														{
															window.setTitle("GenericWindow");
														}
														if (channel.getAttributeValue("name").equals("newbie"))
														{
															window.setTitle("NewbieWindow");
														}
													}
												}
											}
											window.addChannelPane(panel);
										}
									}
								}
								// The window is shown and its first tab selected before the
								// minimized check; a minimized window is then hidden again and
								// registered with the menu bar.
								window.setVisible(true);
								if (window.tabPane.getTabCount() > 0)
								{
									window.tabPane.setSelectedIndex(0);
								}
								Attribute min = e.getAttribute("minimized");
								if (min != null)
								{
									boolean minimized = min.getBooleanValue();
									if (minimized)
									{
										Main.frame.menuBar.setMinimizedFrame(window);
										window.setMinimizedState(true);
										window.setVisible(false);
									}
								}
								// Prompt visibility is applied last, and the command panel is
								// revalidated so that its layout reflects the change.
								try {
									window.promptPanel.setVisible(e.getAttribute("showPrompt").getBooleanValue());
									window.cmdPanel.validate();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							} catch (Exception ex) {
								System.out.println("Error during loading ChannelWindow");
								ex.printStackTrace();
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * The default size is the FontSizes base for the screen class plus the current global font
	 * setting; a base of 12 with a setting of 2 gives 14. In readDesktop, a saved font of the
	 * default family at this size counts as unchanged.
	 */
	private int getDefaultFontSize() {
		int globalFontControlFrameFontSize = Main.frame.globalFontControlFrame.getFontSize();
		int bigScreenSize = FontSizes.BIG_SCREEN.getSize() + globalFontControlFrameFontSize;
		int defaultSize = FontSizes.DEFAULT.getSize() + globalFontControlFrameFontSize;
		return isBigScreen() ? bigScreenSize : defaultSize;
	}

	/**
	 * Scans config.xml for a configVersion element, matched case-insensitively, and stores its v
	 * attribute as a float in Main.CONFIG_VERSION, so v="2.5" gives 2.5f. A missing v becomes the
	 * text "null" through String.valueOf, fails to parse, is printed, and leaves the previous
	 * value. With several such elements, the last valid one wins.
	 */
	public void readConfigVersion()
	{
		Element root = configXML.getRootElement();
		if (root != null)
		{
			List<?> list = root.getContent();

			for (Object o : list) {
				if (o instanceof Element) {
					Element e = (Element) o;
					if (e.getName().equalsIgnoreCase("configVersion")) {
						try {
							Main.CONFIG_VERSION = Float.parseFloat(String.valueOf(e.getAttributeValue("v")));
							System.out.println("CONFIG_VERSION = " + Main.CONFIG_VERSION);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the private scale field of the default screen device by reflection. The result is true
	 * only when that field exists and holds Integer 2. When the device class has no such field, or
	 * access to it is refused, the exception is printed and false is returned.
	 */
	public static boolean isRetina()
	{

		boolean isRetina = false;
		GraphicsDevice graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		try
		{
			Field field = graphicsDevice.getClass().getDeclaredField("scale");
			field.setAccessible(true);
			Object scale = field.get(graphicsDevice);
			if (scale instanceof Integer && ((Integer) scale).intValue() == 2)
			{
				isRetina = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isRetina;
	}

	/**
	 * Dispatches the children of config.xml by lower-cased name. saveConfigXML writes several of
	 * these settings only when they are true, so an absent element leaves the corresponding field
	 * at its current value rather than resetting it.
	 */
	public void readConfig()
	{
		Element root = configXML.getRootElement();
		if (root != null)
		{
			List<?> list = root.getContent();

			for (Object o : list) {
				if (o instanceof Element) {
					Element e = (Element) o;
					String elementName = e.getName().toLowerCase();
					switch (elementName) {

						case "configVersion":
							try {
								Main.CONFIG_VERSION = Float.parseFloat(String.valueOf(e.getAttributeValue("v")));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;

						case "showmenuatcursor":
							try {
								Main.frame.showMenuAtCursor = e.getAttribute("show").getBooleanValue();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;

						case "battooltipmanager":
							try {
								BatTooltipManager.getInstance().enabled = e.getAttribute("enabled").getBooleanValue();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;

						case "autoplaybacklog":
							try {
								Main.autoPlaybackLog = e.getAttribute("on").getBooleanValue();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;

						case "autoallwindowlog":
							try {
								Main.autoAllWindowLog = e.getAttribute("on").getBooleanValue();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;

						case "autoallwindowansilog":
							try {
								Main.autoAllWindowAnsiLog = e.getAttribute("on").getBooleanValue();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;

						// Each RememberLogin element adds one login. mudId defaults to 1 when
						// absent, and the stored password is passed through
						// SimpleDecryption.decrypt. The save box is ticked whenever a password
						// attribute exists, so the next save writes passwords again.
						case "rememberlogin":
							String character = e.getAttributeValue("character");
							String password = SimpleDecryption.decrypt(e.getAttributeValue("password"));
							Integer mudId = Integer.valueOf(1);
							String idvalue = e.getAttributeValue("mudId");
							if (null != idvalue)
							{
								mudId = new Integer(idvalue);
							}
							MudLogin mudlogin = new MudLogin(mudId, character, password);
							Main.addLogin(mudlogin);
							Main.loginFrame.fixFocus();
							Main.loginFrame.saveBox.setSelected(e.getAttribute("password") != null);
							break;

						case "eula":
							try {
								Main.frame.eula = e.getAttribute("accepted").getBooleanValue();
							} catch (Exception ex) {
								ex.printStackTrace();

							}
							break;

						case "nocolor":
							try {
								Main.frame.noColor = e.getAttribute("color").getBooleanValue();
							} catch (Exception ex) {
								ex.printStackTrace();

							}
							break;

						case "intro":
							try {
								Main.frame.intro = e.getAttribute("viewed").getBooleanValue();
							} catch (Exception ex) {
								ex.printStackTrace();

							}
							break;

						case "newswindow":
							try {
								Main.frame.newsWindowDisable = e.getAttribute("disable").getBooleanValue();
								Main.frame.newsAlphaWindowDisable = e.getAttribute("disableAlpha").getBooleanValue();
							} catch (Exception ex) {
								ex.printStackTrace();

							}
							break;
						// Only an explicit running="false" acts here: it stops the ping and clears
						// Main.ping. saveConfigXML writes this element only in that state.
						case "networkmonitor":
							if (e.getAttributeValue("running").equals("false"))
							{
								Main.net.stopPing();
								Main.ping = false;
							}
							break;

						// Only hidden="false" acts here, by calling hideTaskbar(false); any other
						// value leaves the taskbar as it is.
						case "taskbar":
							if (e.getAttributeValue("hidden").equals("false"))
							{
								Main.frame.hideTaskbar(false);
							}
							break;

						// The delimiter string goes straight to TriggerManager, and the log line
						// reads it back from the manager's delim field.
						case "regexpdelim":
							TriggerManager.getInstance().setDelim(e.getAttributeValue("character"));
							System.out.println("Setting RegexpDelim to: " + TriggerManager.getInstance().delim);
							break;

						// The volume is set on the sound control frame, which is then refreshed,
						// and is also passed to SoundManager so that playback uses it.
						case "mastervolume":
							// Set Master Volume
							float volume = Float.parseFloat(e.getAttributeValue("volume"));
							Main.frame.soundControlFrame.setInitVolume(volume);
							Main.frame.soundControlFrame.update();
							SoundManager.getInstance().updateVolume(volume);
							break;

						// Handles the font size the same way as the Font case in readDesktop.
						case "font":
							int fontsize = Integer.parseInt(e.getAttributeValue("size"));
							Main.frame.globalFontControlFrame.setFontSize(fontsize);
							Main.frame.globalFontControlFrame.update();
							break;
					}
				}
			}
		}
	}

	/**
	 * Replaces each action-button frame rather than updating it. The old frame is hidden and
	 * disposed, then a new ActionButtonFrame is made for style HORIZONTAL and an
	 * ActionButtonFrameVertical for any other style. Without a style attribute, set 1 becomes
	 * horizontal and set 2 vertical. Each ActionButton child fills slot id with its icon attribute
	 * and uses its element text as the action; a bad button is skipped on its own.
	 */
	public void readActionButtons()
	{
		Element root = actionButtonsXML.getRootElement();
		if (root != null)
		{
			List<?> list = root.getContent();

			for (Object o : list) {
				if (o instanceof Element) {
					Element e = (Element) o;
					String elementName = e.getName().toLowerCase();
					switch (elementName) {

						case "actionbuttons1":
							try {
								Main.actionButtons1.setVisible(false);
								Main.actionButtons1.dispose();
								try {
									if (e.getAttribute("style").getValue().equals("HORIZONTAL")) {
										Main.actionButtons1 = new ActionButtonFrame();
									} else {
										Main.actionButtons1 = new ActionButtonFrameVertical();
									}
								} catch (Exception ex) {
									Main.actionButtons1 = new ActionButtonFrame();
								}
								try {
									Main.actionButtons1.setLocation(
											e.getAttribute("x").getIntValue(),
											e.getAttribute("y").getIntValue());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								try {
									Main.actionButtons1.setVisible(e.getAttribute("visible").getBooleanValue());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								try {
									Main.actionButtons1.setOnTop(e.getAttribute("ontop").getBooleanValue());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								List<?> buttons = e.getContent();
								for (Object buttonO : buttons) {
									if (buttonO instanceof Element) {
										Element buttonE = (Element) buttonO;
										if (buttonE.getName().equalsIgnoreCase("ActionButton")) {
											try {
												int id = buttonE.getAttribute("id").getIntValue();
												String icon = buttonE.getAttributeValue("icon");
												String action = buttonE.getValue();
												Main.actionButtons1.setButton(id, icon, action);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								}
							} catch (Exception exception) {
								exception.printStackTrace();
							}
							break;

						case "actionbuttons2":
							try {
								Main.actionButtons2.setVisible(false);
								Main.actionButtons2.dispose();
								try
								{
									if (e.getAttribute("style").getValue().equals("HORIZONTAL"))
									{
										Main.actionButtons2 = new ActionButtonFrame();
									}
									else
									{
										Main.actionButtons2 = new ActionButtonFrameVertical();
									}
								}
								catch (Exception ex) {
									Main.actionButtons2 = new ActionButtonFrameVertical();
								}
								try
								{
									Main.actionButtons2.setLocation(e.getAttribute("x").getIntValue(), e.getAttribute("y").getIntValue());
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
								try
								{
									Main.actionButtons2.setVisible(e.getAttribute("visible").getBooleanValue());
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
								try
								{
									Main.actionButtons2.setOnTop(e.getAttribute("ontop").getBooleanValue());
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
								List<?> buttons = e.getContent();
								for (Object buttonO : buttons)
								{
									if (buttonO instanceof Element)
									{
										Element buttonE = (Element) buttonO;
										if (buttonE.getName().equalsIgnoreCase("ActionButton"))
										{
											try
											{
												int id = buttonE.getAttribute("id").getIntValue();
												String icon = buttonE.getAttributeValue("icon");
												String action = buttonE.getValue();
												Main.actionButtons2.setButton(id, icon, action);
											}
											catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								}
							} catch (Exception exception) {
								exception.printStackTrace();
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * keystroke elements hold string forms accepted by KeyStroke.getKeyStroke, such as "control
	 * DELETE". On platforms other than Mac OS X, a keys value starting with BLOCK_QUOTE is instead
	 * rebuilt as VK_UNDEFINED with the stored integer modifiers, the form saveKeybindingXML writes
	 * for such keys. hotkey elements build a HotKey from keycode and mask, and the keycode is
	 * narrowed to a byte, so 200 becomes -56. Each element's text is the command bound through
	 * GlobalHotkeyManager.
	 */
	public void readKeyBinding()
	{
		Element root = keybindingXML.getRootElement();
		if (root != null)
		{
			List<?> list = root.getContent();

			for (Object o : list) {
				if (o instanceof Element) {
					Element e = (Element) o;
					String elementName = e.getName().toLowerCase();
					switch (elementName) {

						case "keystroke":
							try {
								KeyStroke stroke;
								if (!Main.IS_MAC_OS_X && e.getAttributeValue("keys").startsWith("BLOCK_QUOTE")) {
									stroke = KeyStroke.getKeyStroke(KeyEvent.VK_UNDEFINED, Integer.parseInt(e.getAttributeValue("modifiers")));
								} else {
									stroke = KeyStroke.getKeyStroke(e.getAttributeValue("keys"));
								}
								KeyBindAction action = new KeyBindAction(e.getValue());
								GlobalHotkeyManager.getInstance().addKeyBindAction(stroke, action);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;

						case "hotkey":
							try {
								HotKey key = new HotKey(
										(byte) e.getAttribute("keycode").getIntValue(),
										e.getAttribute("mask").getIntValue());
								KeyBindAction action = new KeyBindAction(e.getValue());
								GlobalHotkeyManager.getInstance().addSpecKeyBindAction(key, action);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Returns early when a failed parse has left macroXML null. Otherwise the name and body
	 * attributes of each Macro element are registered with MacroManager.
	 */
	public void readMacro()
	{
		if (macroXML == null)
		{
			return;
		}
		Element root = macroXML.getRootElement();
		if (root != null)
		{
			List<?> list = root.getContent();

			for (Object o : list) {
				if (o instanceof Element) {
					Element e = (Element) o;
					String elementName = e.getName().toLowerCase();
					switch (elementName) {

						case "macro":
							try {
								Macro macro = new Macro(e.getAttributeValue("name"), e.getAttributeValue("body"));
								MacroManager.getInstance().assignMacro(macro);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * TriggerManagerSettings flags are parsed with Boolean.parseBoolean, so an absent value or
	 * anything other than "true" gives false. Each Trigger needs regexp and command child elements
	 * and an integer hiliteStyle, or it is skipped, and priority defaults to 0. Hilite children
	 * become the colour array in document order, so two Hilite elements fill colors[0] and
	 * colors[1].
	 */
	public void readTrigger()
	{
		Element root = triggerXML.getRootElement();
		if (root != null)
		{
			List<?> list = root.getContent();

			for (Object o : list) {
				if (o instanceof Element) {
					Element e = (Element) o;
					String elementName = e.getName().toLowerCase();
					switch (elementName) {

						case "triggermanagersettings":
							try {

								boolean onlyVisible = Boolean.parseBoolean(e.getAttributeValue("onlyVisibleWindows"));
								TriggerManager.getInstance().setOnlyTriggerInVisibleWindows(onlyVisible);

								boolean debug = Boolean.parseBoolean(e.getAttributeValue("debug"));
								TriggerManager.getInstance().setDebug(debug);

							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;

						case "trigger":
							try {
								String name = e.getAttributeValue("name");
								Element regexpElement = e.getChild("regexp");
								Element commandElement = e.getChild("command");
								String regexp = regexpElement.getValue();
								String command = commandElement.getValue();
								boolean gag = Boolean.parseBoolean(e.getAttributeValue("gag"));
								boolean hiliteAll = Boolean.parseBoolean(e.getAttributeValue("hiliteAll"));
								boolean hiliteMatch = Boolean.parseBoolean(e.getAttributeValue("hiliteMatch"));
								int hiliteStyle = Integer.parseInt(e.getAttributeValue("hiliteStyle"));
								int priority = 0;
								try
								{
									priority = Integer.parseInt(e.getAttributeValue("priority"));
								}
								catch (Exception ignored)
								{
								}
								boolean active = true;
								try
								{
									active = Boolean.parseBoolean(e.getAttributeValue("active"));
								}
								catch (Exception ignored)
								{
								}
								List<Element> hilites = e.getChildren("Hilite");
								Color[] colors = new Color[hilites.size()];
								Iterator<Element> hiliteIterator = hilites.iterator();
								int c = 0;
								while (hiliteIterator.hasNext())
								{
									Element hiliteElement = hiliteIterator.next();
									int red = Integer.parseInt(hiliteElement.getAttributeValue("red"));
									int green = Integer.parseInt(hiliteElement.getAttributeValue("green"));
									int blue = Integer.parseInt(hiliteElement.getAttributeValue("blue"));
									colors[c] = new Color(red, green, blue);
									c++;
								}
								Trigger trigger = new Trigger(name, regexp, command, gag, hiliteAll, hiliteMatch, colors, hiliteStyle);
								trigger.setPriority(priority);
								trigger.setActive(active);
								TriggerManager.getInstance().addTrigger(trigger);

							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Each Alias needs a boolean triggerOnlyAtStartOfCommand attribute. Without it the alias is
	 * skipped, because the exception is thrown before addAlias is reached.
	 */
	public void readAlias()
	{
		if (aliasXML == null)
		{
			return;
		}
		Element root = aliasXML.getRootElement();
		if (root != null)
		{
			List<?> list = root.getContent();

			for (Object o : list) {
				if (o instanceof Element) {
					Element e = (Element) o;
					String elementName = e.getName().toLowerCase();
					switch (elementName) {

						case "alias":
							try {
								BatClientAlias alias = new BatClientAlias(e.getAttributeValue("key"), e.getAttributeValue("command"));
								alias.setTriggerOnlyAtStartOfCommand(
										e.getAttribute("triggerOnlyAtStartOfCommand").getBooleanValue());
								AliasManager.getInstance().addAlias(alias);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * The title and body attributes of each note element become one Note in NoteManager, in
	 * document order.
	 */
	public void readNotes()
	{
		Element root = notesXML.getRootElement();
		if (root != null)
		{
			List<?> list = root.getContent();

			for (Object o : list) {
				if (o instanceof Element) {
					Element e = (Element) o;
					String elementName = e.getName().toLowerCase();
					switch (elementName) {

						case "note":
							try {
								String title = e.getAttributeValue("title");
								String body = e.getAttributeValue("body");
								Note note = new Note();
								note.setTitle(title);
								note.setBody(body);
								NoteManager.getInstance().addNote(note);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds profiles.xml from ProfileManager rather than from profilesXML, taking the default
	 * attribute from the manager's default profile id. The leading newline text node keeps the
	 * root from being empty, so saveXmlToFile accepts the document even when there are no
	 * profiles.
	 */
	public void saveProfileXML() {

		String path = "/conf/profiles.xml";
		ProfileManager profileManager = ProfileManager.getInstance();

		File file = new File(Main.baseDir + path);

		Element root = new Element("Profiles");
		root.setAttribute("default", String.valueOf(profileManager.getDefaultProfile()));
		Element e;

		root.addContent("\n");

		for ( Profile profile : profileManager.getProfiles() ) {

			e = new Element("Profile");
			e.setAttribute("name", profile.getName());
			e.setAttribute("id", String.valueOf(profile.getId()));
			e.setAttribute("description", profile.getDescription());
			root.addContent(e);

			root.addContent("\n");
		}

		Document doc = new Document(root);
		saveXmlToFile(doc, path);
	}

	/**
	 * configVersion records Main.VERSION_NUMBER, the running program's version, which
	 * readConfigVersion later loads into Main.CONFIG_VERSION. AutoPlaybackLog, AutoAllWindowLog,
	 * AutoAllWindowAnsiLog, EULA, NOCOLOR and INTRO are written only when their flag is true, and
	 * NetworkMonitor and SSL only when switched off.
	 */
	public void saveConfigXML()
	{
		String path = "/conf/config.xml";
		File file = new File(Main.baseDir + path);

		Element root = new Element("Config");
		Element e;

		root.addContent("\n");
		e = new Element("configVersion");
		e.setAttribute("v", "" + Main.VERSION_NUMBER);
		root.addContent(e);

		root.addContent("\n");
		e = new Element("showMenuAtCursor");
		e.setAttribute("show", "" + Main.frame.showMenuAtCursor);
		root.addContent(e);

		root.addContent("\n");
		e = new Element("BatTooltipManager");
		e.setAttribute("enabled", "" + BatTooltipManager.getInstance().enabled);
		root.addContent(e);

		if (Main.autoPlaybackLog)
		{
			root.addContent("\n");
			e = new Element("AutoPlaybackLog");
			e.setAttribute("on", "" + Main.autoPlaybackLog);
			root.addContent(e);
		}
		if (Main.autoAllWindowLog)
		{
			root.addContent("\n");
			e = new Element("AutoAllWindowLog");
			e.setAttribute("on", "" + Main.autoAllWindowLog);
			root.addContent(e);
		}

		if (Main.autoAllWindowAnsiLog)
		{
			root.addContent("\n");
			e = new Element("AutoAllWindowAnsiLog");
			e.setAttribute("on", "" + Main.autoAllWindowAnsiLog);
			root.addContent(e);
		}

		// One RememberLogin element is written per stored login. The password, passed through
		// SimpleDecryption.encrypt, is included only while the login frame's save box is ticked,
		// which matches how readConfig sets that box from the attribute's presence.
		for (MudLogin mudLogin : Main.getLogins())
		{
			root.addContent("\n");
			e = new Element("RememberLogin");
			e.setAttribute("character", mudLogin.getCharacter());
			if (Main.loginFrame.saveBox.isSelected())
			{
				e.setAttribute("password", SimpleDecryption.encrypt(mudLogin.getPassword()));
			}
			e.setAttribute("mudId", mudLogin.getMudId().toString());
			root.addContent(e);
		}

		if (Main.frame.eula)
		{
			root.addContent("\n");
			e = new Element("EULA");
			e.setAttribute("accepted", "" + Main.frame.eula);
			root.addContent(e);
		}

		if (Main.frame.noColor)
		{
			root.addContent("\n");
			e = new Element("NOCOLOR");
			e.setAttribute("color", "" + Main.frame.noColor);
			root.addContent(e);
		}
		if (Main.frame.intro)
		{
			root.addContent("\n");
			e = new Element("INTRO");
			e.setAttribute("viewed", "" + Main.frame.intro);
			root.addContent(e);
		}

		if (Main.frame.newsWindowDisable || Main.frame.newsAlphaWindowDisable)
		{
			root.addContent("\n");
			e = new Element("NewsWindow");
			e.setAttribute("disable", "" + Main.frame.newsWindowDisable);
			e.setAttribute("disableAlpha", "" + Main.frame.newsAlphaWindowDisable);
			root.addContent(e);
		}

		if (!Main.ping)
		{
			root.addContent("\n");
			e = new Element("NetworkMonitor");
			e.setAttribute("running", "false");
			root.addContent(e);
		}
		if (!Main.SSL)
		{
			root.addContent("\n");
			e = new Element("SSL");
			e.setAttribute("use", "false");
			root.addContent(e);
		}

		// TaskBar, RegexpDelim, MasterVolume and Font are written on every save, whatever their
		// values.
		root.addContent("\n");
		e = new Element("TaskBar");
		e.setAttribute("hidden", "" + Main.frame.hideTaskbar);
		root.addContent(e);

		root.addContent("\n");
		e = new Element("RegexpDelim");
		e.setAttribute("character", "" + TriggerManager.getInstance().delim);
		root.addContent(e);

		root.addContent("\n");
		e = new Element("MasterVolume");
		e.setAttribute("volume", "" + SoundManager.getInstance().masterVolume);
		root.addContent(e);

		root.addContent("\n");
		e = new Element("Font");
		e.setAttribute("size", String.valueOf(Main.frame.globalFontControlFrame.getFontSize()));
		root.addContent(e);
		root.addContent("\n");

		Document doc = new Document(root);
		saveXmlToFile(doc, path);
	}

	/**
	 * Writes every key in the global input map, cast to KeyBindAction; a binding of another action
	 * type throws ClassCastException, which skips just that key. Outside Mac OS X, keys with
	 * VK_UNDEFINED are stored as BLOCK_QUOTE plus their modifiers, the form readKeyBinding
	 * recognises. The HotKey table follows in the Hashtable's enumeration order. The file goes to
	 * profileToSave's directory, so that field must be set first.
	 */
	public void saveKeybindingXML()
	{
		Element root = new Element("KeyBinding");
		Element e;
		root.addContent("\n");
		InputMap map = GlobalHotkeyManager.getInstance().getInputMap();
		KeyStroke[] keys = map.allKeys();
		for (KeyStroke key : keys) {
			try {
				e = new Element("KeyStroke");
				KeyBindAction action = (KeyBindAction) map.get(key);
				if (!Main.IS_MAC_OS_X && key.getKeyCode() == KeyEvent.VK_UNDEFINED) {
					System.out.println("Keycode 0!");
					e.setAttribute("keys", "BLOCK_QUOTE");
					e.setAttribute("modifiers", "" + key.getModifiers());
				} else {
					e.setAttribute("keys", "" + key.toString());
				}
				e.addContent(action.getCommand());
				root.addContent(e);
				root.addContent("\n");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Hashtable<HotKey,KeyBindAction> table = GlobalHotkeyManager.getInstance().getSpecTable();
		Enumeration<HotKey> keyEnum = table.keys();
		while (keyEnum.hasMoreElements())
		{
			try {
				HotKey ht = keyEnum.nextElement();
				KeyBindAction action = table.get(ht);
				e = new Element("HotKey");
				e.setAttribute("keycode", ""+ht.key);
				e.setAttribute("mask", ""+ht.mask);
				e.addContent(action.getCommand());
				root.addContent(e);
				root.addContent("\n");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Document doc = new Document(root);
		saveXmlToFile(doc, "/conf/" + this.profileToSave.getId() + "/keybinding.xml");
	}

	/**
	 * Each action-button set is written with its style, position, visibility and on-top flag.
	 * Buttons are keyed by array index and slots with a null action are left out, so
	 * readActionButtons refills only the slots that were in use.
	 */
	public void saveActionButtonsXML()
	{
		Element root = new Element("ActionButtonConfig");
		Element e;
		root.addContent("\n");
		ActionButton[] buttons = Main.actionButtons1.getButtons();
		e = new Element("ActionButtons1");
		e.setAttribute("style", "" + Main.actionButtons1.getStyle());
		e.setAttribute("x", "" + Main.actionButtons1.getX());
		e.setAttribute("y", "" + Main.actionButtons1.getY());
		e.setAttribute("visible", "" + Main.actionButtons1.isVisible());
		e.setAttribute("ontop", "" + Main.actionButtons1.isOnTop());
		e.addContent("\n");
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getAction() != null) {
				try {
					Element buttonE = new Element("ActionButton");
					buttonE.setAttribute("id", "" + i);
					buttonE.setAttribute("icon", "" + buttons[i].getTitle());
					buttonE.addContent(buttons[i].getAction());
					e.addContent(buttonE);
					e.addContent("\n");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		root.addContent(e);
		e = new Element("ActionButtons2");
		e.setAttribute("style", "" + Main.actionButtons2.getStyle());
		e.setAttribute("x", "" + Main.actionButtons2.getX());
		e.setAttribute("y", "" + Main.actionButtons2.getY());
		e.setAttribute("visible", "" + Main.actionButtons2.isVisible());
		e.setAttribute("ontop", "" + Main.actionButtons2.isOnTop());
		e.addContent("\n");
		buttons = Main.actionButtons2.getButtons();
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getAction() != null) {
				Element buttonE = new Element("ActionButton");
				buttonE.setAttribute("id", "" + i);
				buttonE.setAttribute("icon", "" + buttons[i].getTitle());
				buttonE.addContent(buttons[i].getAction());
				e.addContent(buttonE);
				e.addContent("\n");
			}
		}
		root.addContent(e);
		Document doc = new Document(root);
		saveXmlToFile(doc, "/conf/" + this.profileToSave.getId() + "/actionbuttons.xml");
	}

	/**
	 * Macros loaded from script files are skipped, so conf/macros.xml receives only the macros
	 * defined in the client.
	 */
	public void saveMacroXML()
	{
		Element root = new Element("Macros");
		Element e;
		root.addContent("\n");
		Set<Map.Entry<String, Macro>> set = MacroManager.getInstance().getMacroEntries();
		for (Map.Entry<String, Macro> entry : set) {
			Macro macro = entry.getValue();
			if (macro.isFromScriptFile)
			{
				continue;
			}
			e = new Element("Macro");
			e.setAttribute("name", macro.getName());
			e.setAttribute("body", macro.getBody());
			root.addContent(e);
			root.addContent("\n");
		}
		Document doc = new Document(root);
		saveXmlToFile(doc, "/conf/macros.xml");
	}

	/**
	 * Script-assigned aliases are left out; the rest are written with their key, command and
	 * start-of-command flag.
	 */
	public void saveAliasXML()
	{
		Element root = new Element("Aliases");
		Element e;
		root.addContent("\n");
		ArrayList<BatClientAlias> aliases = AliasManager.getInstance().getAliases();
		for (BatClientAlias alias : aliases) {
			if (alias.isScriptAssigned())
			{
				continue;
			}
			e = new Element("Alias");
			e.setAttribute("key", "" + alias.getKey());
			e.setAttribute("command", "" + alias.getCommand());
			e.setAttribute("triggerOnlyAtStartOfCommand", "" + alias.isTriggerOnlyAtStartOfCommand());
			root.addContent(e);
			root.addContent("\n");
		}
		Document doc = new Document(root);
		saveXmlToFile(doc, "/conf/aliases.xml");
	}

	/**
	 * The settings element comes first, followed by every trigger not loaded from a script file.
	 * Hilite colour children are written before regexp and command; readTrigger looks children up
	 * by name, so their order does not matter there. The suppress flag is stored under the name
	 * gag.
	 */
	public void saveTriggerXML()
	{
		Element root = new Element("Triggers");
		Element e;
		root.addContent("\n");
		Element se = new Element("TriggerManagerSettings");
		se.setAttribute("onlyVisibleWindows", "" + TriggerManager.getInstance().isOnlyTriggerInVisibleWindows());
		se.setAttribute("debug", "" + TriggerManager.getInstance().isDebug());
		root.addContent(se);

		root.addContent("\n");
		Vector<Trigger> triggers = TriggerManager.getInstance().getTriggers();
		for (Trigger trig : triggers) {
			if(trig.isFromScriptFile())
			{
				continue;
			}
			e = new Element("Trigger");
			e.setAttribute("name", trig.getName());
			e.setAttribute("gag", "" + trig.supress);
			e.setAttribute("hiliteAll", "" + trig.hiliteAll);
			e.setAttribute("hiliteMatch", "" + trig.hiliteMatch);
			e.setAttribute("hiliteStyle", "" + trig.hiliteStyle);
			e.setAttribute("priority", "" + trig.getPriority());
			e.setAttribute("active", "" + trig.isActive());
			Color[] colors = trig.hiliteColors;
			if (colors != null && colors.length > 0)
			{
				for (Color color : colors)
				{
					Element colorElement = new Element("Hilite");
					colorElement.setAttribute("red", "" + color.getRed());
					colorElement.setAttribute("green", "" + color.getGreen());
					colorElement.setAttribute("blue", "" + color.getBlue());
					e.addContent(colorElement);
				}
			}
			Element regexp = new Element("regexp");
			regexp.addContent(trig.getRegexp());
			e.addContent(regexp);
			Element body = new Element("command");
			body.addContent(trig.getCommand());
			e.addContent(body);
			root.addContent(e);
			root.addContent("\n");
		}
		Document doc = new Document(root);
		saveXmlToFile(doc, "/conf/triggers.xml");
	}

	/**
	 * Captures the whole desktop into conf/<profileToSave id>/desktop.xml, using the element and
	 * attribute names that readDesktop handles. While in fullscreen, the pre-fullscreen size is
	 * saved as width and height, so the next load restores the windowed size and the fullscreen
	 * flag then reapplies the mode.
	 */
	public void saveDesktopXML()
	{
		Element root = new Element("Desktop");
		Element e;
		root.addContent("\n");
		root.setAttribute("name", this.profileToSave.getName());

		e = new Element("ClientFrame");
		if (Main.frame.isFullscreen()) {
			e.setAttribute("width", "" + Main.frame.preFullscreenSize.width);
			e.setAttribute("height", "" + Main.frame.preFullscreenSize.height);
		} else {
			e.setAttribute("width", "" + Main.frame.getWidth());
			e.setAttribute("height", "" + Main.frame.getHeight());
		}
		e.setAttribute("fullscreen", "" + Main.frame.isFullscreen());
		e.setAttribute("lightBold", "" + Main.frame.isLightBold());
		e.setAttribute("autoReconnect", "" + Main.frame.autoReconnect);
		e.setAttribute("useWallpaperPush", "" + Main.frame.useWallpaperPush);
		e.setAttribute("dockToDesktopEdges", "" + Main.frame.dockToDesktopEdges);

		// Sixteen ANSI colours, one lower-case and one upper-case code for each of eight letters,
		// are saved as separate Ansi children. Each is written in its own try block, so one
		// failure does not lose the rest.
		ANSI ansi = Main.textParser.ansi;
		try {
			e.addContent(newAnsiElement("w", ansi.instance_w));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("W", ansi.instance_W));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("b", ansi.instance_b));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("B", ansi.instance_B));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("g", ansi.instance_g));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("G", ansi.instance_G));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("c", ansi.instance_c));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("C", ansi.instance_C));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("r", ansi.instance_r));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			e.addContent(newAnsiElement("R", ansi.instance_R));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("m", ansi.instance_m));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("M", ansi.instance_M));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("y", ansi.instance_y));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("Y", ansi.instance_Y));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("k", ansi.instance_k));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			e.addContent(newAnsiElement("K", ansi.instance_K));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		e.addContent("\n");
		root.addContent(e);

		root.addContent("\n");
		e = new Element("Font");
		e.setAttribute("size", String.valueOf(Main.frame.globalFontControlFrame.getFontSize()));
		root.addContent(e);

		// The wallpaper element appears only for a custom wallpaper; without one, readDesktop's
		// DesktopWallpaper case does not run.
		if (Main.frame.customWallpaper != null) {
			root.addContent("\n");
			e = new Element("DesktopWallpaper");
			e.setAttribute("image", Main.frame.customWallpaper);
			e.setAttribute("brightness", "" + Main.frame.wallpaperBrightness);
			root.addContent(e);
		}

		root.addContent("\n");
		e = new Element("DesktopColor");
		Color color = Main.frame.desktop.getBackground();
		e.setAttribute("red", "" + color.getRed());
		e.setAttribute("green", "" + color.getGreen());
		e.setAttribute("blue", "" + color.getBlue());
		root.addContent(e);

		root.addContent("\n");
		e = new Element("MapFrame");
		MapFrame frame = Main.frame.mapFrame;
		e.setAttribute("width", "" + frame.getWidth());
		e.setAttribute("height", "" + frame.getHeight());
		e.setAttribute("x", "" + frame.getX());
		e.setAttribute("y", "" + frame.getY());
		e.setAttribute("visible", "" + frame.isVisible());
		e.setAttribute("font-name", "" + frame.pane.textPane.getFont().getFontName());
		e.setAttribute("font-size", "" + frame.pane.textPane.getFont().getSize());
		e.setAttribute("lock", "" + frame.isLocked());
		e.setAttribute("alpha", "" + frame.getAlpha());
		e.setAttribute("alphaValue", "" + frame.getAlphaValue());
		e.setAttribute("minimized", "" + frame.isMinimizedState());
		e.setAttribute("lock", "" + frame.isLocked());
		e.setAttribute("alwaysOnTop", "" + frame.isOnTop());
		e.setAttribute("plainUI", "" + frame.isPlainUI());
		e.setAttribute("stickRight", "" + frame.isStickiedRight());
		e.setAttribute("stickBottom", "" + frame.isStickiedBottom());
		root.addContent(e);
		root.addContent("\n\n");

		e = new Element("BattleFrame");
		BattleFrame bframe = Main.frame.battleFrame;
		e.setAttribute("width", "" + bframe.getWidth());
		e.setAttribute("height", "" + bframe.getHeight());
		e.setAttribute("x", "" + bframe.getX());
		e.setAttribute("y", "" + bframe.getY());
		e.setAttribute("visible", "" + bframe.isVisible());
		e.setAttribute("font-name", "" + bframe.pane.textPane.getFont().getFontName());
		e.setAttribute("font-size", "" + bframe.pane.textPane.getFont().getSize());
		e.setAttribute("lock", "" + bframe.isLocked());
		e.setAttribute("alpha", "" + bframe.getAlpha());
		e.setAttribute("alphaValue", "" + bframe.getAlphaValue());
		e.setAttribute("minimized", "" + bframe.isMinimizedState());
		e.setAttribute("lock", "" + bframe.isLocked());
		e.setAttribute("alwaysOnTop", "" + bframe.isOnTop());
		e.setAttribute("plainUI", "" + bframe.isPlainUI());
		e.setAttribute("scrollbackSize", "" + bframe.pane.getScrollbackSize());
		e.setAttribute("stickRight", "" + bframe.isStickiedRight());
		e.setAttribute("stickBottom", "" + bframe.isStickiedBottom());
		root.addContent(e);
		root.addContent("\n\n");

		e = new Element("PartyFrame");
		BatPartyFrame pframe = Main.frame.partyFrame;
		e.setAttribute("x", "" + pframe.getX());
		e.setAttribute("y", "" + pframe.getY());
		e.setAttribute("visible", "" + pframe.isVisible());
		e.setAttribute("alpha", "" + pframe.getAlpha());
		e.setAttribute("alphaValue", "" + pframe.getAlphaValue());
		e.setAttribute("minimized", "" + pframe.isMinimizedState());
		e.setAttribute("lock", "" + pframe.isLocked());
		e.setAttribute("autoPopup", "" + pframe.autoPopup);
		e.setAttribute("alwaysOnTop", "" + pframe.isOnTop());
		e.setAttribute("stickRight", "" + pframe.isStickiedRight());
		e.setAttribute("stickBottom", "" + pframe.isStickiedBottom());
		root.addContent(e);
		root.addContent("\n\n");

		// One BatPartyFrameViewPort element is written per registered viewport, and readDesktop
		// creates a new viewport for each.
		for (BatPartyFrameViewPort clone : pframe.getViewPorts())
		{
			e = new Element("BatPartyFrameViewPort");
			e.setAttribute("x", "" + clone.getX());
			e.setAttribute("y", "" + clone.getY());
			e.setAttribute("visible", "" + clone.isVisible());
			e.setAttribute("minimized", "" + clone.isMinimizedState());
			e.setAttribute("lock", "" + clone.isLocked());
			e.setAttribute("alwaysOnTop", "" + clone.isOnTop());
			e.setAttribute("speedOverQuality", "" + clone.isSpeedOverQuality());
			e.setAttribute("scale", "" + clone.getScale());
			root.addContent(e);
			root.addContent("\n\n");
		}

		e = new Element("RealmFrame");
		JXMapFrame jframe = Main.frame.realmFrame;
		e.setAttribute("width", "" + jframe.getWidth());
		e.setAttribute("height", "" + jframe.getHeight());
		e.setAttribute("x", "" + jframe.getX());
		e.setAttribute("y", "" + jframe.getY());
		e.setAttribute("visible", "" + jframe.isVisible());
		e.setAttribute("alpha", "" + jframe.getAlpha());
		e.setAttribute("alphaValue", "" + jframe.getAlphaValue());
		e.setAttribute("minimized", "" + jframe.isMinimizedState());
		e.setAttribute("lock", "" + jframe.isLocked());
		e.setAttribute("centerOnMovement", "" + jframe.isCenterOnMovement());
		e.setAttribute("alwaysOnTop", "" + jframe.isOnTop());
		e.setAttribute("zoom", "" + jframe.map.getZoomSlider().getValue());
		// Joins the exclude set with commas and no spaces, so entries a and b become "a,b", the
		// form that the realm frame case in readDesktop splits back.
		StringBuilder excludes = new StringBuilder();
		for (String s : jframe.typeExcludes)
		{
			if (excludes.length() > 0)
			{
				excludes.append(",");
			}
			excludes.append(s);
		}
		e.setAttribute("typeExcludes", excludes.toString());
		root.addContent(e);
		root.addContent("\n\n");

		e = new Element("TriggerManagerFrame");
		TriggerManagerFrame tmframe = Main.frame.triggerManagerFrame;
		e.setAttribute("width", "" + tmframe.getWidth());
		e.setAttribute("height", "" + tmframe.getHeight());
		e.setAttribute("x", "" + tmframe.getX());
		e.setAttribute("y", "" + tmframe.getY());
		e.setAttribute("visible", "" + tmframe.isVisible());
		e.setAttribute("alpha", "" + tmframe.getAlpha());
		e.setAttribute("alphaValue", "" + tmframe.getAlphaValue());
		e.setAttribute("minimized", "" + tmframe.isMinimizedState());
		e.setAttribute("lock", "" + tmframe.isLocked());
		e.setAttribute("alwaysOnTop", "" + tmframe.isOnTop());
		root.addContent(e);
		root.addContent("\n\n");

		e = new Element("NotepadFrame");
		NotepadFrame notepadFrame = Main.frame.notepadFrame;
		e.setAttribute("width", "" + notepadFrame.getWidth());
		e.setAttribute("height", "" + notepadFrame.getHeight());
		e.setAttribute("x", "" + notepadFrame.getX());
		e.setAttribute("y", "" + notepadFrame.getY());
		e.setAttribute("visible", "" + notepadFrame.isVisible());
		e.setAttribute("alpha", "" + notepadFrame.getAlpha());
		e.setAttribute("alphaValue", "" + notepadFrame.getAlphaValue());
		e.setAttribute("minimized", "" + notepadFrame.isMinimizedState());
		e.setAttribute("lock", "" + notepadFrame.isLocked());
		e.setAttribute("alwaysOnTop", "" + notepadFrame.isOnTop());
		root.addContent(e);
		root.addContent("\n\n");

		e = new Element("PartyOOFFrame");
		BatPartyOOFFrame oframe = Main.frame.oofFrame;
		e.setAttribute("x", "" + oframe.getX());
		e.setAttribute("y", "" + oframe.getY());
		e.setAttribute("visible", "" + oframe.isVisible());
		e.setAttribute("alpha", "" + oframe.getAlpha());
		e.setAttribute("alphaValue", "" + oframe.getAlphaValue());
		e.setAttribute("minimized", "" + oframe.isMinimizedState());
		e.setAttribute("autoPopup", "" + oframe.autoPopup);
		e.setAttribute("alwaysOnTop", "" + oframe.isOnTop());
		root.addContent(e);
		root.addContent("\n\n");

		e = new Element("ActionMonitor");
		ActionMonitor am = Main.frame.actionMonitor;
		e.setAttribute("x", "" + am.getX());
		e.setAttribute("y", "" + am.getY());
		e.setAttribute("visible", "" + am.isVisible());
		e.setAttribute("minimized", "" + am.isMinimizedState());
		e.setAttribute("lock", "" + am.isLocked());
		e.setAttribute("alwaysOnTop", "" + am.isOnTop());
		e.setAttribute("auto-hide", "" + am.isAutoHide());
		e.setAttribute("enabled", "" + am.isUseMonitor());
		e.setAttribute("stickRight", "" + am.isStickiedRight());
		e.setAttribute("stickBottom", "" + am.isStickiedBottom());
		root.addContent(e);
		root.addContent("\n\n");

		e = new Element("StatusMonitor");
		BatStatusMonitor monitor = Main.frame.statusMonitor;
		e.setAttribute("x", "" + monitor.getX());
		e.setAttribute("y", "" + monitor.getY());
		e.setAttribute("visible", "" + monitor.isVisible());
		e.setAttribute("minimized", "" + monitor.isMinimizedState());
		e.setAttribute("lock", "" + monitor.isLocked());
		e.setAttribute("alwaysOnTop", "" + monitor.isOnTop());
		e.setAttribute("changeDisplay", "" + monitor.isChangeDisplay());
		e.setAttribute("stickRight", "" + monitor.isStickiedRight());
		e.setAttribute("stickBottom", "" + monitor.isStickiedBottom());
		root.addContent(e);
		root.addContent("\n\n");

		// One StatusMonitorClone element is written per clone, with the scale that readDesktop
		// needs to rebuild it.
		for (BatStatusMonitorClone clone : monitor.getClones())
		{
			e = new Element("StatusMonitorClone");
			e.setAttribute("x", "" + clone.getX());
			e.setAttribute("y", "" + clone.getY());
			e.setAttribute("visible", "" + clone.isVisible());
			e.setAttribute("minimized", "" + clone.isMinimizedState());
			e.setAttribute("lock", "" + clone.isLocked());
			e.setAttribute("alwaysOnTop", "" + clone.isOnTop());
			e.setAttribute("speedOverQuality", "" + clone.isSpeedOverQuality());
			e.setAttribute("scale", "" + clone.getScale());
			root.addContent(e);
			root.addContent("\n\n");
		}

		e = new Element("BatBuffFrame");
		BatBuffFrame buffFrame = Main.frame.buffFrame;
		e.setAttribute("x", "" + buffFrame.getX());
		e.setAttribute("y", "" + buffFrame.getY());
		e.setAttribute("width", "" + buffFrame.getWidth());
		e.setAttribute("height", "" + buffFrame.getHeight());
		e.setAttribute("visible", "" + buffFrame.isVisible());
		e.setAttribute("minimized", "" + buffFrame.isMinimizedState());
		e.setAttribute("lock", "" + buffFrame.isLocked());
		e.setAttribute("alwaysOnTop", "" + buffFrame.isOnTop());
		e.setAttribute("showLabel", "" + buffFrame.isShowLabel());
		e.setAttribute("showOnUpdate", "" + buffFrame.isShowOnUpdate());
		e.setAttribute("gridRows", "" + buffFrame.getGridRows());
		e.setAttribute("gridCols", "" + buffFrame.getGridCols());
		e.setAttribute("maxShow", "" + buffFrame.getMaxShow());
		e.setAttribute("showTimer", "" + buffFrame.showTimer);
		e.setAttribute("showIcon", "" + buffFrame.showIcon);
		e.setAttribute("stickRight", "" + buffFrame.isStickiedRight());
		e.setAttribute("stickBottom", "" + buffFrame.isStickiedBottom());
		// Each filter becomes a Filter child with an effect attribute, which readDesktop passes
		// back to addFilter.
		for (String filter : buffFrame.getFilters())
		{
			Element f = new Element("Filter");
			f.setAttribute("effect", filter);
			e.addContent(f);
			e.addContent("\n");
		}
		root.addContent(e);
		root.addContent("\n\n");

		// Command-line frames and channel windows are found among the desktop pane's internal
		// frames at save time, so a disposed window is no longer listed and is not saved.
		JInternalFrame[] frames = Main.frame.desktop.getAllFrames();
		for (JInternalFrame jInternalFrame : frames)
		{
			if (jInternalFrame instanceof CommandLineFrame)
			{
				CommandLineFrame commandLine = (CommandLineFrame) jInternalFrame;
				e = new Element("CommandLineFrame");
				e.setAttribute("width", "" + commandLine.getWidth());
				e.setAttribute("height", "" + commandLine.getHeight());
				e.setAttribute("x", "" + commandLine.getX());
				e.setAttribute("y", "" + commandLine.getY());

				e.setAttribute("alpha", "" + commandLine.getAlpha());
				e.setAttribute("alphaValue", "" + commandLine.getAlphaValue());
				e.setAttribute("commandline-sticky", "" + commandLine.commandLine.sticky);
				e.setAttribute("commandline-stickyOnHistory", "" + commandLine.commandLine.stickyOnHistory);
				e.setAttribute("commandline-fullLineTabComplete", "" + commandLine.commandLine.fullLineTabComplete);
				e.setAttribute("lock", "" + commandLine.isLocked());
				e.setAttribute("alwaysOnTop", "" + commandLine.isOnTop());
				e.setAttribute("commandline-echo", "" + commandLine.commandLine.echo);
				e.setAttribute("commandline-echo-color", "" + commandLine.commandLine.echoColorHEX);
				e.setAttribute("commandline-font-name", "" + commandLine.commandLine.getFont().getFontName());
				e.setAttribute("commandline-font-italic", "" + commandLine.commandLine.getFont().isItalic());
				e.setAttribute("commandline-font-bold", "" + commandLine.commandLine.getFont().isBold());
				e.setAttribute("commandline-font-size", "" + commandLine.commandLine.getFont().getSize());
				root.addContent(e);
				root.addContent("\n\n");
			}
			else if (jInternalFrame instanceof ChannelWindow)
			{
				ChannelWindow window = (ChannelWindow) jInternalFrame;
				e = new Element("ChannelWindow");
				e.setAttribute("width", "" + window.getWidth());
				e.setAttribute("height", "" + window.getHeight());
				e.setAttribute("x", "" + window.getX());
				e.setAttribute("y", "" + window.getY());
				// The name comes from getName, and readDesktop uses it as the title when no title
				// attribute exists.
				e.setAttribute("name", "" + window.getName());
				e.setAttribute("alpha", "" + window.getAlpha());
				e.setAttribute("alphaValue", "" + window.getAlphaValue());
				e.setAttribute("commandline", "" + window.cmdPanel.isVisible());
				e.setAttribute("showPrompt", "" + window.promptPanel.isVisible());
				e.setAttribute("commandline-sticky", "" + window.commandline.sticky);
				e.setAttribute("commandline-stickyOnHistory", "" + window.commandline.stickyOnHistory);
				e.setAttribute("commandline-fullLineTabComplete", "" + window.commandline.fullLineTabComplete);
				e.setAttribute("lock", "" + window.isLocked());
				e.setAttribute("alwaysOnTop", "" + window.isOnTop());
				e.setAttribute("minimized", "" + window.isMinimizedState());
				e.setAttribute("logCommands", "" + window.logCommands);
				e.setAttribute("alertOnlyOnce", "" + window.alertOnlyOnce);
				e.setAttribute("antialiasing", "" + window.antialiasing);
				e.setAttribute("speedOverQuality", "" + window.speedOverQuality);
				e.setAttribute("stickRight", "" + window.isStickiedRight());
				e.setAttribute("stickBottom", "" + window.isStickiedBottom());
				e.setAttribute("commandline-font-name", "" + window.commandline.getFont().getFontName());
				e.setAttribute("commandline-font-italic", "" + window.commandline.getFont().isItalic());
				e.setAttribute("commandline-font-bold", "" + window.commandline.getFont().isBold());
				e.setAttribute("commandline-font-size", "" + window.commandline.getFont().getSize());
				e.setAttribute("commandline-echo", "" + window.commandline.echo);
				e.setAttribute("commandline-echo-color", "" + window.commandline.echoColorHEX);
				e.setAttribute("prompt-font-name", "" + window.prompt.getFont().getFontName());
				e.setAttribute("prompt-font-italic", "" + window.prompt.getFont().isItalic());
				e.setAttribute("prompt-font-bold", "" + window.prompt.getFont().isBold());
				e.setAttribute("prompt-font-size", "" + window.prompt.getFont().getSize());
				e.setAttribute("prompt-standalone", "" + window.prompt.standalone);
				// border records whether the content pane still has a border; readDesktop removes
				// the border only when this value is false.
				try
				{
					JPanel cp = (JPanel) window.getContentPane();
					if (cp.getBorder() == null)
					{
						e.setAttribute("border", "false");
					}
					else
					{
						e.setAttribute("border", "true");
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				e.addContent("\n");
				// Every tab is cast to ChannelPanel and written with its font, logging, scrollback
				// and split settings, followed by its channels in list order.
				int count = window.tabPane.getTabCount();
				for (int t = 0; t < count; t++)
				{
					ChannelPanel panel = (ChannelPanel) window.tabPane.getComponentAt(t);
					Element p = new Element("ChannelPanel");
					p.setAttribute("name", panel.getName());
					p.setAttribute("font-name", "" + panel.textPane.getFont().getFontName());
					p.setAttribute("autoLog", "" + panel.autoLog);
					p.setAttribute("scrollbackSize", "" + panel.getScrollbackSize());
					p.setAttribute("ansiLogging", "" + panel.ansiLogging);
					p.setAttribute("font-italic", "" + panel.textPane.getFont().isItalic());
					p.setAttribute("font-bold", "" + panel.textPane.getFont().isBold());
					p.setAttribute("scrollbar", "" + panel.isScrollbarVisible());
					p.setAttribute("splitScroll", "" + panel.isSplitScrollback());
					p.setAttribute("font-size", "" + panel.textPane.getFont().getSize());
					p.setAttribute("split-loc", "" + panel.getDividerLoc());
					ArrayList<String> channels = panel.getChannels();
					Iterator<String> it = channels.iterator();
					p.addContent("\n");
					while (it.hasNext()) {
						String channel = it.next();
						Element c = new Element("Channel");
						c.setAttribute("name", channel);
						p.addContent(c);
						p.addContent("\n");
					}
					e.addContent(p);
				}
				root.addContent(e);
				root.addContent("\n\n");
			}
		}
		Document doc = new Document(root);
		saveXmlToFile(doc, "/conf/" + this.profileToSave.getId() + "/desktop.xml");
	}

	/**
	 * Writes every note held by NoteManager to conf/notes.xml under a lower-case notes root, which
	 * loadNotesXML and readNotes expect.
	 */
	public void saveNotesXML()
	{
		Element root = new Element("notes");
		Element e;
		root.addContent("\n");
		List<Note> notes = NoteManager.getInstance().getNotes();
		for (Note note : notes)
		{
			e = new Element("note");
			e.setAttribute("title", note.getTitle());
			e.setAttribute("body", note.getBody());
			root.addContent(e);
			root.addContent("\n");
		}
		Document doc = new Document(root);
		saveXmlToFile(doc, "/conf/notes.xml");
	}

	// Writes to a temp file first and only replaces the real file when the
	// written result is larger than MIN_BYTES_FOR_XML_FILE and parses back
	// with a root element.
	public void saveXmlToFile(Document doc, String filename)
	{
		try
		{
			File actualFile = new File(Main.baseDir + filename);
			// One fixed temp path serves every save. save and saveProfile call the writers one
			// after another, and each finishes its move before the next begins.
			File tempFile = new File(Main.baseDir + "/conf/tempfile.xml");

			tempFile.createNewFile();
			// An empty real file is created when none exists so that canWrite can be checked on
			// it; canWrite is false for a file that does not exist.
			if ( ! actualFile.exists()) {
				actualFile.createNewFile();
			}
			// A root with no content at all is not written, and the real file keeps whatever it
			// held.
			if (actualFile.canWrite() && tempFile.canWrite()
					&& !doc.getRootElement().getContent().isEmpty()
			) {
				FileWriter writer = new FileWriter(tempFile, StandardCharsets.ISO_8859_1);
				xmlOutputter.output(doc, writer);
				writer.flush();
				writer.close();

				long bytes = tempFile.length();

				// For example, a write that stopped part way and left a 10-byte file ends here,
				// leaving both the temp file and the old real file as they are.
				if (bytes > Config.MIN_BYTES_FOR_XML_FILE)
				{
					// The temp file is parsed back; a parse error throws to the catch below, and
					// the real file is kept.
					Document tmpXML = builder.build(tempFile);
					if (tmpXML.hasRootElement())
					{
						// Only at this point is the real file replaced, by moving the temp file
						// over it.
						Files.move(tempFile.toPath(), actualFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the Ansi child that readDesktop's clientframe case reads back: the id plus the 0 to
	 * 255 red, green and blue components of c. A null c throws NullPointerException, which the
	 * callers in saveDesktopXML catch.
	 */
	public Element newAnsiElement(String code, Color c) throws Exception {
		Element e = new Element("Ansi");
		e.setAttribute("id", code);
		e.setAttribute("red", "" + c.getRed());
		e.setAttribute("green", "" + c.getGreen());
		e.setAttribute("blue", "" + c.getBlue());
		return e;
	}

	/**
	 * Saves config and profiles plus the three per-profile files for the given profile, which need
	 * not be the current one; macros, triggers, aliases and notes are not written here. The
	 * desktop, action buttons and keybindings written are the live ones on screen, stored under
	 * this profile's id.
	 */
	public void saveProfile(Profile profile) {

		this.profileToSave = profile;

		saveConfigXML();
		saveProfileXML();
		saveDesktopXML();
		saveActionButtonsXML();
		saveKeybindingXML();
	}

	/**
	 * Full save for the current profile: every file this class manages is written, with the
	 * per-profile files going to the current profile's directory.
	 */
	public void save() {

		this.profileToSave = ProfileManager.getInstance().currentProfile;

		saveProfileXML();
		saveConfigXML();
		saveDesktopXML();
		saveActionButtonsXML();
		saveKeybindingXML();
		saveMacroXML();
		saveTriggerXML();
		saveAliasXML();
		saveNotesXML();
	}
}
