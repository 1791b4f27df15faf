/*
 * Takes one line of user input, rewrites it in stages, then either runs it as a client command or
 * passes it on. In doDoCommand order, plugins that are command triggers may rewrite the text,
 * client aliases are expanded, %N markers are filled from the trigger variables, and each script
 * with a processCommand method may rewrite or swallow it. A chain of prefix checks then handles
 * the client's own slash-commands. Any other text is split on "%;" and each piece goes to
 * parseCommand, which expands global variables and sends it to a macro ("/"), a plugin and script
 * ("$"), or the game server. Callers share one instance through getInstance.
 */
package com.garvetec.batclient.scripting;

import bsh.EvalError;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.desktop.BatPartySlot;
import com.garvetec.batclient.desktop.BatPartySlotContainer;
import com.garvetec.batclient.desktop.ChannelPanel;
import com.garvetec.batclient.desktop.ChannelWindow;
import com.garvetec.batclient.desktop.CommandLine;
import com.garvetec.batclient.desktop.QuitMenu;
import com.garvetec.batclient.desktop.ScriptFrame;
import com.garvetec.batclient.desktop.TaskbarMinimizable;
import com.garvetec.batclient.interfaces.BatClientPlugin;
import com.garvetec.batclient.interfaces.BatClientPluginCommandTrigger;
import com.garvetec.batclient.sound.SoundManager;
import com.garvetec.batclient.util.KeyBindAction;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.SwingUtilities;

/**
 * Has no fields apart from the shared instance, so results depend only on the managers and Main
 * state it reads and updates.
 */
public class CommandParser {
	/**
	 * Created when the class loads. The private constructor below means this is the only instance.
	 */
	private static CommandParser instance = new CommandParser();
	
	private CommandParser() {
		
	}
	
	/**
	 * Entry point for a typed or generated command. vars holds the values of a trigger's capture
	 * groups and may be null when the text was typed. Each plugin trigger receives the command as
	 * rewritten by the plugins before it. A null result, or an exception, which is only logged,
	 * leaves the text unchanged for the next plugin.
	 */
	public void doCommand(String cmd, ArrayList<String> vars) {
		BatClientPluginCommandTrigger pluginTrigger = null;
		ArrayList<BatClientPlugin> plugins = PluginManager.getInstance().getPlugins();
		
		for (BatClientPlugin plugin : plugins) {
			if (plugin instanceof BatClientPluginCommandTrigger) {
				pluginTrigger = (BatClientPluginCommandTrigger) plugin;
				String pluginResult = null;
				try {
					pluginResult = pluginTrigger.trigger(cmd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (pluginResult == null) {
					continue;
				} else {
					cmd = pluginResult;
				}
			}
		}
		
		//replace client-side aliases
		if (!cmd.startsWith("/unalias") && !cmd.startsWith("/alias")) {
			// Skipped for /alias and /unalias, so defining or removing an alias cannot rewrite the
			// alias name or body being entered.
			cmd = AliasManager.getInstance().replaceAliasesInCommand(cmd);
		}
			
		// vars.get(0) is handled by the last pass, so "%0" gets the value at index 0. For a macro
		// built in parseCommand, that value is the whole argument string.
		if (vars != null && vars.size()>0) {
			for (int i=vars.size()-1; i>=0; i--) {
				// Each pass is a plain text replace, so "$" and "\" in a value are copied as they
				// are. Higher indexes run first, so with eleven vars "%10" is replaced before the
				// i=1 pass could read it as %1 followed by "0". A trigger group that took no part
				// is null and counts as empty.
				cmd = cmd.replace("%"+i, vars.get(i) == null ? "" : vars.get(i));
			}
		}

		//run any scripts through processCommand
		Iterator<Map.Entry<String, Script>> iterator = ScriptManager.getInstance().getScriptsIterator();
		// Scripts form a chain in iterator order. Each one receives the current text as "command",
		// and its return value becomes the input for the next. A null return ends doCommand, so
		// nothing later runs. An EvalError is reported, the text stays as it was, and the loop
		// moves on to the next script.
		while (iterator.hasNext()) {
			Map.Entry<String, Script> entry = iterator.next();
			Script script = entry.getValue();
			if (script.hasMethod("processCommand")) {
				try {
					script.getInterpreter().set("command", cmd);
					String result = (String)script.getInterpreter().eval("processCommand()");
					if (result != null) {
						cmd = result;
					} else {
						//this script gagged the command
						return;
					}
				} catch (EvalError ee) {
					Main.frame.printText("general", "Failed executing processCommand() on script " + script.getName() + "\n");
					ee.printStackTrace();
					Main.frame.printText("bug", ""+ee+"\n");
				}
			}
		}

		// The first matching branch wins. Matching uses startsWith, so arguments may follow the
		// name, and a name that begins with another name must be tested first. For example,
		// /triglist, /trigtest, /trigenable, /trigdisable and /triggermanager all come before the
		// plain "/trig" branch, and /aliaslist comes before /alias.
		if (cmd.startsWith("/triglist")) {
			TriggerManager.getInstance().listTriggers();
		} else if (cmd.startsWith("/clearallactionbuttons")) {
			Main.actionButtons1.clearAll();
			Main.actionButtons2.clearAll();
		} else if (cmd.startsWith("/taskbarShow") || cmd.startsWith("/taskbarshow")) {
			Main.frame.hideTaskbar(false);
		} else if (cmd.startsWith("/taskbarHide") || cmd.startsWith("/taskbarhide")) {
			Main.frame.hideTaskbar(true);
		} else if (cmd.startsWith("/bell") || cmd.startsWith("/beep")) {
			Toolkit.getDefaultToolkit().beep();
		} else if (cmd.startsWith("/echo")) {
			// Index 6 skips "/echo " and its space, so "/echo hi" prints "hi".
			Main.frame.printText("general", cmd.substring(6) + "\n");
		} else if (cmd.startsWith("/trigtest")) {
			TriggerManager.getInstance().trigtest(cmd);
		} else if (cmd.startsWith("/regexpdelim")) {
			// replaceFirst takes a regular expression, but this literal has no special characters.
			// Only the first "/regexpdelim " is removed, and the rest is passed on as the
			// delimiter.
			cmd = cmd.replaceFirst("/regexpdelim ", "");
			TriggerManager.getInstance().setDelim(cmd);
		} else if (cmd.startsWith("/trigenable")) {
			cmd = cmd.replaceFirst("/trigenable ", "");
			TriggerManager.getInstance().enableTriggers(cmd);
		} else if (cmd.startsWith("/trigdisable")) {
			cmd = cmd.replaceFirst("/trigdisable ", "");
			TriggerManager.getInstance().disableTriggers(cmd);
		} else if (cmd.startsWith("/PartyWindow") || cmd.startsWith("/partywindow")) {
			// The window toggles below all go through toggleFrame, which keeps the menu bar's list
			// of minimized frames in step.
			toggleFrame(Main.frame.partyFrame);
		} else if (cmd.startsWith("/OOFWindow") || cmd.startsWith("/oofwindow")) {
			toggleFrame(Main.frame.oofFrame);
		} else if (cmd.startsWith("/MapWindow") || cmd.startsWith("/mapwindow")) {
			toggleFrame(Main.frame.mapFrame);
		} else if (cmd.startsWith("/RealmMapWindow") || cmd.startsWith("/realmmapwindow")) {
			toggleFrame(Main.frame.realmFrame);
		} else if (cmd.startsWith("/BattleWindow") || cmd.startsWith("/battlewindow")) {
			toggleFrame(Main.frame.battleFrame);
		} else if (cmd.startsWith("/KeybindingWindow") || cmd.startsWith("/keybindingwindow")) {
			toggleFrame(Main.frame.keybindFrame);
		} else if (cmd.startsWith("/ActionButtons1") || cmd.startsWith("/actionbuttons1") || cmd.startsWith("/HorizontalActionButtons")) {
			Main.actionButtons1.setVisible(!Main.actionButtons1.isVisible());
		} else if (cmd.startsWith("/ActionButtons2") || cmd.startsWith("/actionbuttons2") || cmd.startsWith("/VerticalActionButtons")) {
			Main.actionButtons2.setVisible(!Main.actionButtons2.isVisible());
		} else if (cmd.startsWith("/LoginWindow") || cmd.startsWith("/loginwindow")) {
			Main.loginFrame.setVisible(!Main.loginFrame.isVisible());
		} else if (cmd.startsWith("/ScriptWindow") || cmd.startsWith("/scriptwindow")) {
			// A new ScriptFrame is built on each use instead of reusing an existing one.
			// setSelected can throw, so a failure is only logged and the frame stays open.
			ScriptFrame frame = new ScriptFrame(Main.frame);
			frame.setVisible(true);
			frame.toFront();
			try {
				frame.setSelected(true);
			} catch (Exception ex ) { ex.printStackTrace(); }
		} else if (cmd.startsWith("/PartyTarget") || cmd.startsWith("/partytarget")) {
			// partyTarget reads the slot number from index 12, just after the 12-character
			// "/PartyTarget" or "/partytarget".
			partyTarget(cmd);
		} else if (cmd.startsWith("/partyTarget") || cmd.startsWith("/partytarget")) {
			partyTarget(cmd);
		} else if (cmd.startsWith("/TriggerManager") || cmd.startsWith("/triggermanager")) {
			Main.frame.triggerManagerFrame.setVisible(!Main.frame.triggerManagerFrame.isVisible());
		} else if (cmd.startsWith("/trig")) {
			// Registers a normal trigger. The /gag branch below passes true instead, through the
			// same createTrigger call.
			TriggerManager.getInstance().createTrigger(cmd, false);
		} else if (cmd.startsWith("/hilite")) {
			TriggerManager.getInstance().createHilite(cmd);
		} else if (cmd.startsWith("/set")) {
			// The limit of 2 splits only at the first "=", so the value may contain "=". For "/set
			// myvar=a=b", split[0] is "/set myvar" and the value is "a=b". The word after "/set "
			// becomes the name. If there is no "=" or no name, indexing fails and the usage
			// message is printed.
			String[] split = cmd.split("=", 2);
			String name;
			try {
				String[] preSplit = split[0].split(" ");;
				name = preSplit[1].trim();
				String value = split[1].trim();
				GlobalManager.getInstance().set(name, value);
				Main.frame.printText("general", "Variable " + name + " set to " + value + "\n", false);
			} catch (Exception e) {
				Main.frame.printText("general", "Error setting variable... format: /set name=value\n", false);
				e.printStackTrace();
			}
		} else if (cmd.startsWith("/varlist")) {
			GlobalManager.getInstance().varList();
		} else if (cmd.startsWith("/gag")) {
			TriggerManager.getInstance().createTrigger(cmd, true);
		} else if (cmd.startsWith("/untrig")) {
			TriggerManager.getInstance().untrig(cmd);
		} else if (cmd.startsWith("/macrolist")) {
			MacroManager.getInstance().listMacros();
		} else if (cmd.startsWith("/macro ")) {
			// The trailing space in "/macro " keeps /macrolist, tested first, and other longer
			// names from creating a macro.
			MacroManager.getInstance().createMacro(cmd);
		} else if (cmd.startsWith("/unmacro")) {
			MacroManager.getInstance().removeMacro(cmd);
		} else if (cmd.startsWith("/aliaslist") || cmd.startsWith("/listalias") || cmd.startsWith("/listaliases")) {
			AliasManager.getInstance().listAliases();
		} else if (cmd.equals("/alias")) {
			AliasManager.getInstance().listAliases();
		} else if (cmd.startsWith("/alias")) {
			AliasManager.getInstance().assignAlias(cmd);
		} else if (cmd.startsWith("/unalias")) {
			AliasManager.getInstance().unassignAlias(cmd);
		} else if (cmd.startsWith("/scriptlist")) {
			ScriptManager.getInstance().listScripts();
		} else if (cmd.startsWith("/scriptreload")) {
			Main.frame.printText("general", "Reloading scripts started:\n", false);
			// ScriptManager.load runs later on the Swing event thread, after the current event has
			// finished. The "started" line therefore always appears before the reload work and the
			// "finished" line.
			Runnable reloader = new Runnable() {
				@Override
				public void run() {
					ScriptManager.getInstance().load();
					Main.frame.printText("general", "Reloading scripts finished:\n", false);
				}
			};
			SwingUtilities.invokeLater(reloader);
		} else if (cmd.startsWith("/scriptbootup")) {
			ScriptManager.getInstance().bootup();
		} else if (cmd.startsWith("/commands") || cmd.startsWith("/help") || cmd.startsWith("/list")) {
			listCommands();
		} else if (cmd.startsWith("/menu")) {
			// If a quit menu is currently shown, it is hidden. Otherwise a new QuitMenu is
			// constructed.
			QuitMenu quitMenu = KeyBindAction.quitMenu;
			if ((quitMenu != null) && quitMenu.isVisible())
			{
				quitMenu.setVisible(false);
			}
			else
			{
				quitMenu = new QuitMenu();
			}
		} else if (cmd.startsWith("/buffertop")) {
			// Acts on the selected panel of the window that owns the most recently used command
			// line. A panel in scroll-back mode uses its scroll-back methods. With no window or no
			// selected panel, nothing happens.
			CommandLine cmdLine = Main.getLastUsedCommandLine();
			ChannelWindow win = cmdLine.getWindow();
			if (win != null)
			{
				ChannelPanel panel = win.getSelectedChannelPanel();
				if (panel != null) {
					if (panel.isScrollBack()) {
						panel.scrollBackToTop();
					} else {
						panel.scrollToTop();
					}
				}
			}
		} else if (cmd.startsWith("/bufferbottom")) {
			// Same lookup as /buffertop, but it goes to the bottom of the panel or of its
			// scroll-back.
			CommandLine cmdLine = Main.getLastUsedCommandLine();
			ChannelWindow win = cmdLine.getWindow();
			if (win != null)
			{
				ChannelPanel panel = win.getSelectedChannelPanel();
				if (panel != null) {
					if (panel.isScrollBack()) {
						panel.scrollBackToBottom();
					} else {
						panel.scrollToBottom();
					}
				}
			}
		} else if (cmd.startsWith("/BossArrive") || cmd.startsWith("/bossarrive")) {
			Main.bossArrive();
		} else if (cmd.startsWith("/BossDepart") || cmd.startsWith("/bossdepart")) {
			Main.bossDepart();
		} else if (cmd.startsWith("/BossSwitch") || cmd.startsWith("/bossswitch")) {
			// The boss frame's visibility decides the action: if it is visible, depart; otherwise
			// arrive.
			if (Main.bossFrame.isVisible()) {
				Main.bossDepart();
			} else {
				Main.bossArrive();
			}
		} else if (cmd.startsWith("/playfx=")) {
			// Everything after "=" is passed unchanged as the sound path. The sound branches below
			// use the same pattern.
			String soundPath = cmd.replaceFirst("/playfx=", "");
			SoundManager.getInstance().playFX(soundPath);
		} else if (cmd.startsWith("/playmusic=")) {
			String soundPath = cmd.replaceFirst("/playmusic=", "");
			SoundManager.getInstance().playMusic(soundPath, false);
		} else if (cmd.startsWith("/playloop=")) {
			String soundPath = cmd.replaceFirst("/playloop=", "");
			SoundManager.getInstance().playMusic(soundPath, true);
		} else if (cmd.startsWith("/stopmusic")) {
			SoundManager.getInstance().stopMusic();
		} else if (cmd.startsWith("/stopsound=")) {
			String soundPath = cmd.replaceFirst("/stopsound=", "");
			SoundManager.getInstance().stopSound(soundPath);
		} else if (cmd.startsWith("/grep")) {
			// Only "/grep" is removed, so "/grep level" passes " level", with its leading space,
			// to performGrep. Matching lines are printed back into the panel they were searched
			// in, which is found by name.
			String grep = cmd.replaceFirst("/grep", "");
			CommandLine cmdLine = Main.getLastUsedCommandLine();
			ChannelWindow win = cmdLine.getWindow();
			String[] greppedHistory = null;
			if (win != null)
			{
				ChannelPanel panel = win.getSelectedChannelPanel();
				if (panel != null) {
					greppedHistory = panel.textPane.performGrep(grep);
					String panelName = panel.getName();
					if (greppedHistory.length > 0) {
						for (String s : greppedHistory) {
							Main.frame.printText(panelName, s + "\n");
						}
					} else {
						Main.frame.printText(panelName, "Grep found no results\n");
					}
				}
			}
		} else if (cmd.startsWith("/saveConfig")) {
			Main.config.save();
			Main.frame.printText("generic", "Config saved\n",true, false);
		} else if (cmd.toLowerCase(Locale.ROOT).startsWith("/profilesmanager" ) || cmd.toLowerCase(Locale.ROOT).startsWith("/profilemanager")) {
			Main.frame.profilesManagerFrame.setVisible(! Main.frame.profilesManagerFrame.isVisible());
		} else if (cmd.toLowerCase(Locale.ROOT).startsWith("/saveprofile" ) ) {
			ProfileManager profileManager = ProfileManager.getInstance();
			// An existing profile with this name is saved again. For any other name, a new Profile
			// is constructed with it.
			String name = cmd.replaceFirst("/saveprofile ", "");
			Profile oldProfile = profileManager.getProfile(name);
			if (oldProfile != null) {
				profileManager.saveProfile(oldProfile);
			} else {
				new Profile(name);
			}

			if (name.equals( "" ) ) {
				Main.frame.printText("generic", "Invalid profile name\n",true, false);
			}

			// Refreshes the profiles manager only while it is shown, so an open list reflects the
			// saved profile.
			if (Main.frame.profilesManagerFrame.isVisible()) {
				Main.frame. profilesManagerFrame. update();
			}
		} else if (cmd.toLowerCase(Locale.ROOT).startsWith("/loadprofile" ) ) {
			// A positive number loads by id. Anything that fails to parse, or parses to zero or
			// less, is treated as a name. "/loadprofile 3" uses id 3, while "/loadprofile main"
			// leaves profileId at 0 and loads "main".
			String name = cmd.replaceFirst("/loadprofile ", "");
			int profileId = 0;
			try {
				profileId = Integer.parseInt(name);
			} catch (NumberFormatException e) {
				// not a number, load by name
			}
			if (profileId > 0) {
				ProfileManager.getInstance().useProfile(profileId);
			} else {
				ProfileManager.getInstance().useProfile(name);
			}
			if (Main.frame.profilesManagerFrame.isVisible()) {
				Main.frame. profilesManagerFrame. update();
			}
		} else if (cmd.toLowerCase(Locale.ROOT).startsWith("/notepad")) {
			Main.frame.notepadFrame.setVisible(! Main.frame.notepadFrame.isVisible());
		} else {
			// "%;" separates several commands on one line. "say hi%;smile" becomes "say hi" and
			// "smile", and each is parsed in order with the same vars.
			String[]split = cmd.split("%;");

			for (int i=0; i<split.length; i++) {
				parseCommand(split[i], vars);
			}
		}
	}
	
	/**
	 * The help text is fixed and separate from the dispatch chain in doCommand, so a new or
	 * renamed command also needs a line here. The current global variables are listed after the
	 * help.
	 */
	public void listCommands() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("Available client-side commands: (Don't forget to check out keybindings, too)\n\n");
		sb.append("/actionbuttons1              Opens action buttons 1 (horizontal bar)\n");
		sb.append("/actionbuttons2              Opens action buttons 2 (vertical bar)\n");
		sb.append("/alias [name]=[replace]      Create a new client-side alias\n");
		sb.append("                             example: /alias hel=say Hello!\n");
		sb.append("/aliaslist                   Lists all of your current client-side aliases\n");
		sb.append("/battlewindow                Toggle visibility of battle window\n");
		sb.append("/beep                        Triggers the defined bell sound\n");
		sb.append("/bell                        Triggers the defined bell sound\n");
		sb.append("/bossarrive                  Opens an office like window\n");
		sb.append("/bossdepart                  Closes the office like window\n");
		sb.append("/bossswitch                  Perfect for when the boss appears in your office!\n");
		sb.append("/buffertop                   Scrolls frame of last used commandline to top\n");
		sb.append("/bufferbottom                Scrolls frame of last used commandline to bottom\n");
		sb.append("/commands                    Shows available (/)slash-commands\n");
		sb.append("/clearallactionbuttons       Clears all action button bars and their contents\n");
		sb.append("/clearsearch                 Removes all search highlights\n");
		sb.append("/clc                         Clear last used commandline\n");
		sb.append("/cls [window]                Clears all text from a window, generic if left empty\n");
		sb.append("/echo [arg]                  Echoes an arg into generic channel\n");
		sb.append("/gag [name] 'regexp' [body]  Create a gag trigger\n");
		sb.append("/grep [text]                 Grep string of text from window output buffer\n");
		sb.append("/grep -E \"regexp\"          Print all window lines containing the given regexp\n");
		sb.append("                             example: /grep -E \"level|money\" to print all lines\n");
		sb.append("                             containing either word\n");
		sb.append("/horizontalactionbuttons     Toggle visibility of horizontal action button bar\n");
		sb.append("/hilite [name] 'pattern'     [all|match plain|bold|italic] [#FFFFFF]\n");
		sb.append("/help                        Shows available (/)slash-commands\n");
		sb.append("/keybindingwindow            Toggle visibility of keybinding window\n");
		sb.append("/list                        Shows available (/)slash-commands\n");
		sb.append("/loadprofile id|name         Load profile ID number or name\n");
		sb.append("/loginwindow                 Toggle visibility of login window\n");
		sb.append("/macro [name]=[command]      Create a client-side macro\n");
		sb.append("/macrolist                   Lists all current client-side macros\n");
		sb.append("/mapwindow                   Toggle visibility of local map window\n");
		sb.append("/menu                        Open the main menu (pressing ESC works too)\n");
		sb.append("/notepad                     Open the notepad window\n");
		sb.append("/oofwindow                   Toggle visibility of OOF window\n");
		sb.append("/partywindow                 Toggle visibility of party window\n");
		sb.append("/partytarget[arg]            Select party target global variable.\n");
		sb.append("                             example: /PartyTarget5   to select slot 5.\n");
		sb.append("                             Slots:   1  2  3\n");
		sb.append("                                      4  5  6\n");
		sb.append("                                      7  8  9\n");
		sb.append("/playfx=URL                  Play sound file, URL can be file:/ or http://\n");
		sb.append("/playloop=URL                Play sound file in loop from URL\n");
		sb.append("/playmusic=URL               Play sound file, URL can be file:/ or http://\n");
		sb.append("/playmusic=URL               Play sound file, loops the file until stopped\n");
		sb.append("/profilemanager              Toggle Profile manager window\n");
		sb.append("/realmmapwindow              Toggle visibility of Realm map window\n");
		sb.append("/regexpdelim [arg]           Sets arg as regexp delimiter for triggers\n");
		sb.append("/saveConfig                  Saves client config (in generic profile)\n");
		sb.append("/saveprofile ID|name         Save profile under ID number or name\n");
		sb.append("/scriptbootup                Call the bootup() method on all scripts\n");
		sb.append("/scriptlist                  Lists all current scripts\n");
		sb.append("/scriptreload                Reload all scripts from file\n");
		sb.append("/scriptwindow                Toggle visibility of script window\n");
		sb.append("/search [text]               Search current window buffer, highlights occurrences\n");
		sb.append("/set [name]=[value]          Sets a global variable\n");
		sb.append("                             example: /set myvar=true\n");
		sb.append("/stopmusic                   Stops currently playing music\n");
		sb.append("/stopsound=URL               Stops a specific sound file from playing\n");
		sb.append("/taskbarshow                 Shows the bottom Microsoft Windows-style taskbar\n");
		sb.append("/taskbarhide                 Hides the bottom taskbar\n");
		sb.append("/triggermanager              Toggle visibility of trigger manager window\n");
		sb.append("/trig [name] 'regexp' [body] Create a new client-side trigger\n");
		sb.append("/trigdisable [arg]           Disables all triggers with names starting w/ arg\n");
		sb.append("/trigenable [arg]            Enables all triggers with names starting w/ arg\n");
		sb.append("/triglist                    Lists all created client-side triggers\n");
		sb.append("/trigtest [arg]              Test all active triggers against arg\n");
		sb.append("/unalias [name]              Remove a client-side alias\n");
		sb.append("/unmacro [name]              Remove a client-side macro\n");
		sb.append("/untrig [name]               Remove a client-side trigger\n");
		sb.append("/varlist                     Lists all current global variables\n");
		sb.append("/verticalactionbuttons       Toggle visibility of vertical action button bar\n");
		sb.append("\n");
		sb.append("Client special variables:\n");
		sb.append("\n");
		sb.append("@partyTarget                 The current selected party target\n");
		sb.append("@partyLeader                 Select the current party leader\n");
		sb.append("@latestTarget                The last selected target name\n");
		sb.append("@selectedTarget              The current selected target\n");
		sb.append("\n");
		
		Main.frame.printText("generic", sb.toString());
		GlobalManager.getInstance().varList();
	}
	
	/**
	 * Handles one piece of a split command. Global variables are expanded before any routing, so a
	 * macro name, script name or server command can all come from a variable.
	 */
	private void parseCommand(String cmd, ArrayList<String> vars) {
		cmd = GlobalManager.getInstance().parseVars(cmd);
		
		Matcher.quoteReplacement(cmd);
		
		if (cmd.startsWith("/")) {
			String[] split = cmd.split(" ", 2);
			// The first word, including its "/", is looked up as a macro. If it is not found, a
			// message is printed and nothing is sent to the server.
			Macro macro = MacroManager.getInstance().getMacro(split[0]);
			if (macro != null) {
				if ((split.length>=2) && (split[1] != null)) {
					// vars passed in from a trigger go to the macro unchanged. Arguments typed
					// after the name are used only when no vars were passed in.
					if (vars != null) {
						macro.run(vars);
					} else {
						// Index 0 holds the whole argument text and the following indexes hold
						// each space-separated word. "/heal bob now" gives ["bob now", "bob",
						// "now"], so %0, %1 and %2 refer to them.
						vars = new ArrayList<String>();
						String[] words = split[1].split(" ");
						vars.add(split[1]);
						for (String s : words) {
							vars.add(s);
						}
						macro.run(vars);
					}
				} else {
					macro.run(vars);
				}
			} else {
				Main.frame.printText("general", "No such macro exist: " + cmd + "\n", false);
			}
		} else if (cmd.startsWith("$")) {
			//run a script...
			String[] split = cmd.split(" ", 2);
			String method = null;
			// The token after "$" is the plugin name as written. A dot after the first character
			// splits it into script and method: "$foo.bar x" gives plugin "foo.bar", script "foo"
			// and method "bar". A dot at index 0 is not split.
			String scriptName = split[0].substring(1);
			String pluginName = scriptName;
			int index = scriptName.indexOf(".");
			if (index > 0) {
				method = scriptName.substring(index+1);
				scriptName = scriptName.substring(0, index);
			}

			ArrayList plugVars = null;
			if (vars!=null) {
				// The plugin gets a shallow copy, so adding or removing items there does not
				// change the list later handed to the script.
				plugVars = (ArrayList)vars.clone();
			}
			PluginManager.getInstance().processPlugin(pluginName, plugVars);
			
			// Both plugin and script are tried with the same command. A missing script is silently
			// skipped.
			Script script = ScriptManager.getInstance().getScript(scriptName);
			if (script != null) {
				try {
					// These interpreter variables are set before each call, so the called method
					// reads the current vars, connection and argument.
					script.getInterpreter().set("vars", vars);
					script.getInterpreter().set("net", Main.net);
					// Add splitted cmd and argument split[1] if exist to script
					if (split.length >= 2) {
						script.getInterpreter().set("argument", split[1]);
					} else {
						// Set argument to null to clear previous argument state
						script.getInterpreter().set("argument", null);
					}
					// A named method must exist or an error is printed. Without a method name,
					// run() is called only if the script defines it.
					if (method != null) {
						if (script.hasMethod(method)) {
							script.getInterpreter().eval(method + "()");
						} else {
							Main.frame.printText("general", "Script Error. Method " + method + " is not found in script " + scriptName);
						}
					} else if (script.hasMethod("run")) {
						script.getInterpreter().eval("run()");
					}
				} catch (EvalError ee) {
					// Script errors are written to standard output and to the "bug" channel, and
					// parsing stops there.
					System.out.println("" + ee);
					Main.frame.printText("bug", ""+ee);
				}
			}
		} else {
			// Text that is neither a macro nor a script call is sent to the server as it is.
			sendCommand(cmd);
		}
	}
	
	/**
	 * A minimized or closed frame is shown and removed from the menu bar list; a shown frame is
	 * hidden and added to it. Focus then returns to the command line.
	 */
	private void toggleFrame(TaskbarMinimizable frame) {
		// A frame counts as hidden if it is minimized or not visible, so a minimized frame that is
		// still visible is brought back rather than hidden.
		if (frame.isMinimizedState() || !frame.isVisible()) {
			frame.setMinimizedState(false);
			frame.setVisible(true);
			Main.frame.menuBar.removeMinimizedFrame(frame);
		} else {
			frame.setMinimizedState(true);
			frame.setVisible(false);
			Main.frame.menuBar.setMinimizedFrame(frame);
		}
		Main.requestFocusOnLastUsedCommandLine();
	}
	
	/**
	 * Sets the party target from a slot number. Slot numbers start at 1 for the user but are
	 * looked up starting at 0.
	 */
	private void partyTarget(String cmd) {
		String name = null;
		BatPartySlot slot = null;
		BatPartySlotContainer container = null;
		int index = 0;
		
		try {
			// "/partytarget5" yields 5, and the decrement makes it index 4. A missing or
			// non-numeric suffix logs the exception and returns with no state changed.
			index = Integer.parseInt(cmd.substring(12));
			index--;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// Each link in container, slot and player may be null. Any gap leaves name null, and the
		// else branch runs.
		container = Main.frame.partyFrame.getSlotContainer(index);
		
		if (container != null) {slot = container.getSlot();}
		
		if (slot != null) {name = slot.getPlayer();}
		
		if (name != null) {
			// A found player becomes both the party target and the latest target. The status
			// monitor shows the same name.
			GlobalManager.getInstance().set("partyTarget", name);
			GlobalManager.getInstance().set("latestTarget", name);
			System.out.println("PartyTarget is now: " + name );
			Main.frame.statusMonitor.setPartyTarget(name);
		} else {
			System.out.println("No player found for group slot: " + index);
			// Only partyTarget is cleared, and latestTarget keeps its last value. The logged slot
			// number here is the zero-based index.
			GlobalManager.getInstance().set("partyTarget", "");
			Main.frame.statusMonitor.setPartyTarget("");
		}

		// Repaints the party frame whether or not a player was found.
		Main.frame.partyFrame.repaint();
	}

	private void sendCommand(String cmd) {
		// When not connected, a notice is printed and the command is dropped rather than held for
		// later.
		if (!Main.net.isConnected()) {
				Main.frame.printText("generic", "\nNot connected to the game server...\n", false);
		} else {
			Main.net.send(cmd);
		}
	}
	
	/**
	 * Returns the instance created when the class loaded, so every caller shares it.
	 */
	public static CommandParser getInstance() {
		return instance;
	}
}
