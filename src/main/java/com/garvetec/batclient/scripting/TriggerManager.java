/*
 * Keeps one shared, priority-ordered list of triggers and applies them to each incoming line of
 * text. Triggers arrive from script helpers (newTrigger, newMatchHilite) or from the /trig and
 * /hilite commands. All of these go through addTrigger, which replaces any trigger of the same
 * name and keeps the list sorted. checkTriggers passes a ParsedResult through trigger plugins,
 * then through "trigger" scripts, then through each active trigger in list order. Along the way a
 * line can be recoloured, have trigger bodies run on it, or come back as an empty ParsedResult,
 * which callers treat as suppressed.
 */
package com.garvetec.batclient.scripting;

import bsh.EvalError;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.interfaces.BatClientPlugin;
import com.garvetec.batclient.interfaces.BatClientPluginTrigger;
import com.garvetec.batclient.interfaces.ParsedResult;
import com.garvetec.batclient.util.ANSI;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Manages triggers by storing and managing a Vector of Triggers.   
 * Triggers can be added/modified/removed, either manually or via 
 * scripting.
 */
public class TriggerManager implements com.garvetec.batclient.interfaces.TriggerManager {

	/**
	 * Held in ascending priority order by addTrigger. reorderTriggers swaps in a new Vector, so a
	 * reference obtained earlier from getTriggers no longer sees later changes.
	 */
	Vector<Trigger> triggers;
	/**
	 * Built eagerly with the private constructor, so every caller of getInstance shares this one
	 * list.
	 */
	private static TriggerManager instance = new TriggerManager();
	Pattern httpPattern = Pattern.compile(".*(https?://[A-Za-z0-9_./#%&={}?-]*[a-zA-Z0-9/]).*");
	
	/**
	 * For scripting use.  This is a convenience method to enable the creation
	 * of a new trigger from Bsh, Ruby, etc.
	 * @param name name of trigger
	 * @param regexp regular expression for trigger
	 * @param body body
	 * @param gag supress?
	 * @param hiliteAll hilite the entire line?
	 * @param hiliteMatch hilite the matched section?
	 * @param hiliteColors the colors to use
	 * @param hiliteStyle  bold or italic
	 * @return Trigger object
	 */
	@Override
	public com.garvetec.batclient.interfaces.Trigger newTrigger(String name, String regexp, String body, boolean gag, boolean hiliteAll, boolean hiliteMatch, Color[] hiliteColors, int hiliteStyle) {
		Trigger trig = new Trigger(name, regexp, body, gag, hiliteAll, hiliteMatch, hiliteColors, hiliteStyle);
		// The script-file mark is what lets removeBootupTriggers and removeTrigger(String) find
		// this trigger later.
		trig.setIsFromScriptFile(true);
		addTrigger(trig);
		return trig;
	}

	@Override
	public com.garvetec.batclient.interfaces.Trigger newTrigger(int order, String name, String regexp, String body, boolean gag, boolean hiliteAll, boolean hiliteMatch, Color[] hiliteColors, int hiliteStyle) {
		Trigger trig = new Trigger(name, regexp, body, gag, hiliteAll, hiliteMatch, hiliteColors, hiliteStyle);
		trig.setIsFromScriptFile(true);
		// Priority is set before addTrigger because addTrigger reads it to choose the insertion
		// slot.
		trig.setPriority(order);
		addTrigger(trig);
		return trig;
	}

	@Override
	public com.garvetec.batclient.interfaces.Trigger newTrigger(int order, String scriptName, String name, String regexp, String body, boolean gag, boolean hiliteAll, boolean hiliteMatch, Color[] hiliteColors, int hiliteStyle) {
		Trigger trig = new Trigger(name, regexp, body, gag, hiliteAll, hiliteMatch, hiliteColors, hiliteStyle);
		trig.setIsFromScriptFile(true);
		trig.setScriptFileName(scriptName);
		trig.setPriority(order);
		addTrigger(trig);
		return trig;
	}
	
	@Override
	public com.garvetec.batclient.interfaces.Trigger newTrigger(String name, String regexp, String body) {
		return newTrigger(name, regexp, body, false, false, false, null, Font.PLAIN);
	}

	@Override
	public com.garvetec.batclient.interfaces.Trigger newTrigger(int order, String name, String regexp, String body) {
		com.garvetec.batclient.interfaces.Trigger trig = newTrigger(name, regexp, body, false, false, false, null, Font.PLAIN);
		// This runs after addTrigger has already placed the trigger using its constructed
		// priority, so the list position does not reflect order until reorderTriggers re-sorts.
		trig.setPriority(order);
		return trig;
	}
	
	/**
	 * For Bsh use.  Creates a match hilite.
	 * @param name name of trigger
	 * @param regexp regular expression
	 * @param colors set of colors to be used
	 * @param fontStyle Font.ITALIC or Font.BOLD
	 * @return hilite object
	 */
	@Override
	public com.garvetec.batclient.interfaces.Trigger newMatchHilite(String name, String regexp, Color[] colors, int fontStyle) {
		// Empty body with only hiliteMatch set: matched groups are coloured and the line is never
		// gagged.
		return newTrigger(name, regexp, "", false, false, true, colors, fontStyle);		
	}
	
	/**
	 * Returns a copy of the triggers as a list.
	 * @return ArrayList of triggers
	 */
	@Override
	public ArrayList<com.garvetec.batclient.interfaces.Trigger> getTriggerArray() {
		// New list, same Trigger objects. Callers can iterate it while triggers change, but edits
		// to its elements affect the live triggers.
		ArrayList<com.garvetec.batclient.interfaces.Trigger> list = new ArrayList<com.garvetec.batclient.interfaces.Trigger>();
		for (Trigger t : triggers) {
			list.add(t);
		}
		return list;
	}
	
	/**
	 * Returns the live Vector itself, not a copy.
	 */
	public Vector<Trigger> getTriggers() {
		return triggers;
	}
	
	public void removeBootupTriggers() {
		// Removal is done in a second loop because removing during the for-each over the Vector
		// would throw ConcurrentModificationException.
		ArrayList<Trigger> remTrigs = new ArrayList<Trigger>();
		for (Trigger trig : triggers) { 
			if (trig.isFromScriptFile) remTrigs.add(trig);			
		}
		for (Trigger trig : remTrigs) {
			triggers.remove(trig);
		}
	}
	
	/**
	 * Creates a new hilite based on the /hilite command.
	 * @param input user/script input
	 */
	@Override
	public void createHilite(String input) {
		try {
			// Expected form is /hilite name 'regex' mode style colors. For "/hilite hp '(\d+)hp'
			// match bold #FF0000", this gives "/hilite hp ", "(\d+)hp" and " match bold #FF0000".
			// delim goes to String.split, so it is read as a regular expression.
			String [] delimSplit = input.split(delim, 3);
			String [] preSplit = delimSplit[0].split(" ", 2);
			// A missing name throws ArrayIndexOutOfBoundsException, which lands in the catch below
			// as "Invalid /hilite command".
			String name = preSplit[1].trim();
			if (name == null || name.length() < 1) {
				Main.frame.printText("general", "/hilite command requires a name...\n", false);
				return;
			}
			String regexp = delimSplit[1];			
			String body = delimSplit[2];
			body = body.trim();
			String [] bodySplit = body.split(" ", 3);
			boolean all = false;
			boolean match = false;
			// Any first word other than "match" produces a whole-line hilite.
			if (bodySplit[0].equals("match")) {
				match = true;
				all = false;
			} 
			else { 
				all = true;
				match = false;
			}
			// bodySplit needs three words, so style and colours are both required. Colours are
			// comma-separated Color.decode strings such as "#FF0000,0x00FF00". A bad one throws
			// NumberFormatException, which is caught below.
			String [] colorSplit = bodySplit[2].split(",");
			Color [] colors = new Color [colorSplit.length];
			for (int i=0;i<colorSplit.length;i++) {
				colors[i] = Color.decode(colorSplit[i]);
			}

			int style = Font.PLAIN;
			// Any other style word leaves the hilite plain.
			if (bodySplit[1].equals("bold")) style = Font.BOLD;
			else if (bodySplit[1].equals("italic")) style = Font.ITALIC;
			
			// Not marked as from a script file, so removeBootupTriggers keeps command-created
			// hilites.
			Trigger trig = new Trigger(name, regexp, "", false, all, match, colors, style);
			addTrigger(trig);
			Main.frame.triggerManagerFrame.update();
			Main.frame.printText("general", "Added new hilite.\n", false);			
		} catch (Exception e) { 
			e.printStackTrace();
			Main.frame.printText("general", "Invalid /hilite command...\n", false);			
		}
	}

	/**
	 * Default field delimeter
	 */
	public String delim = "'";
	/**
	 * Changes the separator for both createHilite and createTrigger. Regex metacharacters such as
	 * "|" need escaping because split treats the value as a pattern.
	 */
	public void setDelim(String delim) { this.delim = delim; }	
	
	/**
	 * Creates a new trigger based on the /trig command.
	 * @param input the user \ script input
	 * @param gag to supress or not to supress
	 */
	@Override
	public void createTrigger(String input, boolean gag) {
		
		try {
			// Expected form is /trig name 'regex' body. The split limit of 3 keeps any further
			// delimiters inside the body.
			String [] delimSplit = input.split(delim, 3);
			String [] preSplit = delimSplit[0].split(" ", 2);
			String name = preSplit[1].trim();
			String regexp = delimSplit[1];			
			String body = delimSplit[2];
			body = body.trim();
			
			Trigger trig = new Trigger(name, regexp, body, gag, false, false, null, Font.PLAIN);
			addTrigger(trig);
			String msg = "Added trigger: " + name + "\n" +
													"Regexp: " + regexp + "\n" +
													"Body: " + body + "\n";
			Main.frame.printText("general", msg, false);
			Main.frame.triggerManagerFrame.update();
		} catch (Exception e) {
			e.printStackTrace();
			Main.frame.printText("general", "Invalid /trig command...\n", false);			
		}
		
	}

	@Override
	public void removeTrigger(com.garvetec.batclient.interfaces.Trigger trigger) {
		// Removes by equals and does not refresh triggerManagerFrame, unlike the command paths.
		triggers.remove(trigger);
	}
	
	public void enableTriggers(String name) {
		
		for (Trigger trig : triggers) {
			// Prefix match, so "combat" affects both "combat1" and "combatHeal", and an empty name
			// matches every trigger. The message shows the given prefix, not each full name.
			if (trig.getName().startsWith(name)) {
				// Standard ANSI SGR codes: 1;36 is bold cyan, 1;32 is bold green and 0 resets.
				String coloredName = ANSI.ESC + "[1;36m" + name + ANSI.ESC + "[0m";
				String coloredEnable = ANSI.ESC + "[1;32m enabled" + ANSI.ESC + "[0m";

				if (trig.active) {
					Main.frame.printText("general", "Trigger " + coloredName + " is already" +  coloredEnable + ".\n", true);
				}
				else {
					trig.setActive(true);
					Main.frame.printText("general", "Trigger " + coloredName + coloredEnable + ".\n", false);
				}
				
			}
		}
		
	}

	public void disableTriggers(String name) {
		
		for (Trigger trig : triggers) {
			if (trig.getName().startsWith(name)) {
				String coloredName = ANSI.ESC + "[1;36m" + name + ANSI.ESC + "[0m";
				String coloredDisable = ANSI.ESC + "[1;31m disabled" + ANSI.ESC + "[0m";

				if (!trig.active) {
					Main.frame.printText("general", "Trigger " + coloredName + " is already" +  coloredDisable + ".\n", true);
				}
				else {
					trig.setActive(false);
					Main.frame.printText("general", "Trigger " + coloredName + coloredDisable + ".\n", false);
				}
				
			}
		}
		
	}

	/**
	 * Convenience method for removing a script-file Trigger given only its name
	 * @param name name of trigger to remove.
	 */
	@Override
	public void removeTrigger(String name) {
		Trigger t = null;
		for (Trigger trig : triggers) {
			// Exact name, script-file triggers only. Because addTrigger replaces same-named
			// triggers, the first hit is the only one when every addition went through it.
			if (trig.getName().equals(name) && trig.isFromScriptFile) {
				t = trig;
				break;
			}
		}
		if (t != null) {
			triggers.remove(t);
		}		
	}
	
	/**
	 * Handles the /untrig command.
	 * @param output the command line
	 */
	public void untrig(String output) {
		// With no argument, split[1] throws and the catch reports an invalid command. An unknown
		// name prints nothing.
		String [] split = output.split(" ", 2);
		try {
			String name = split[1];
			Trigger t = null;
			for (Trigger trig : triggers) {
				if (trig.getName().equals(name)) {
					t = trig;
					break;
				}
			}
			if (t != null) {
				triggers.remove(t);
				Main.frame.printText("general", "Trigger " + name + " is removed.\n", false);
			}
		} catch (Exception e) {
			Main.frame.printText("general", "Invalid /untrig command.\n", false);
		}
	}
	
	private TriggerManager() {
		triggers = new Vector<Trigger>();
	}
	
	public static TriggerManager getInstance() {
		return instance;
	}

	public void addTrigger(Trigger trig) {
		// A trigger with the same name is dropped first, so names stay unique and a redefinition
		// also moves to its new priority slot.
		Trigger old = getTrigger(trig.getName());
		
		if (old != null) {
			triggers.remove(old);
			for (int i=0;i<triggers.size();i++) {
				if (triggers.get(i).getPriority() > trig.getPriority()) {
					triggers.add(i, trig); 
					return;
				}
			}
			if (!triggers.contains(trig)) triggers.add(trig);
			return;
		}
		
		// Inserts before the first strictly greater priority, so equal priorities keep insertion
		// order. For priorities [1,5,5,9], a new 5 goes to index 3, just before the 9.
		for (int i=0;i<triggers.size();i++) {
			if (triggers.get(i).getPriority() > trig.getPriority()) {
				triggers.add(i, trig); 
				return;
			}
		}
		if (!triggers.contains(trig)) triggers.add(trig);
		
	}

	@Override
	public void reorderTriggers() {
		// Stable insertion sort into a new Vector. For [5a,1,5b], 5a is appended, 1 goes in before
		// it, and 5b finds nothing greater, giving [1,5a,5b].
		Vector<Trigger> newTriggers = new Vector<Trigger>();

		for (Trigger t : triggers) {

			for (int i = 0; i < newTriggers.size(); i++) {
				if (newTriggers.get(i).getPriority() > t.getPriority()) {
					newTriggers.add(i, t);
					break;
				}
			}
			// After a break-insert, contains is true, so only triggers that found no larger
			// priority are appended.
			if (!newTriggers.contains(t))
				newTriggers.add(t);
		}
		triggers = newTriggers;
	}

	
	/**
	 * Convenience method for getting a trigger object by name
	 * @param name the name
	 * @return the trigger, or null if doesn't exist
	 */
	public Trigger getTrigger(String name) {
		// Exact, case-sensitive comparison. Returns the first match or null.
		for (Trigger trig : triggers) {
			if (trig.getName().equals(name)) return trig;
		}
		return null;
	}
	
	/**
	 * Tests triggers against a given string
	 * @param input the user input
	 */
	public void trigtest(String input) {

		try { 
			// Runs the line through textParser and then checkTriggers with debug true, so matching
			// trigger bodies really execute during the test.
			String [] split = input.split(" ", 2);
			if (split.length < 2) {
				Main.frame.printText("general", "You must give an argument to test against.\n");
				return;
			}
			Main.frame.printText("general", "Testing triggers for:\n" + split[1] + "\n----------------------------\n", false);
			ParsedResult result = Main.textParser.parseText(split[1]);
			checkTriggers(result, true);
		} catch (Exception e) {
			e.printStackTrace();
			Main.frame.printText("general", "Exception occurred when testing...\n", false);
		}
		
	}	
	
	/**
	 * Prints all defined triggers.
	 */
	public void listTriggers() {
		StringBuffer buf = new StringBuffer();
		buf.append("Defined triggers:\n----------------------------\n");
		for (Trigger trig : triggers) {
			buf.append(trig.toString());
		}
		Main.frame.printText("general", buf.toString(), false);
	}
	
	/**
	 * toMatchResult takes a snapshot of each match, because the Matcher's own state is overwritten
	 * by the next find.
	 */
	public static ArrayList<MatchResult> parseMatches(Pattern p, String text) {
		
		ArrayList<MatchResult> matchResults = new ArrayList<MatchResult>();
		Matcher m = p.matcher(text);
		
		while (m.find()) {
			
			MatchResult mr = m.toMatchResult();
			matchResults.add(mr);
			
		}
		return matchResults;		
		
	}
	
	/**
	 * Index 0 holds the whole text, not the matched substring; the groups of every match follow in
	 * order. "(\w+) hits (\w+)" on "orc hits you" gives ["orc hits you","orc","you"], and a second
	 * match would add its groups at 3 and 4. Groups that did not take part are null. No match
	 * returns null.
	 */
	public static ArrayList<String> parseVariables(Pattern p, String text) {
		
		try { 

			ArrayList<String> matchList = new ArrayList<String>();
			Matcher m = p.matcher(text);
			while (m.find()) {
				// The full text is added only once, before the first match's groups.
				if (matchList.size() < 1) matchList.add(text);
				MatchResult mr = m.toMatchResult();				
				for (int i=1;i<=mr.groupCount();i++) {
					matchList.add(mr.group(i));
				}
			}
			if (matchList.size() >= 1) return matchList;
			
		} catch (PatternSyntaxException pse) { 
			pse.printStackTrace();
		}
		return null;		
	}
	
	private String stripGarbage(String text) { 
		
		StringBuffer result = new StringBuffer();
		int len = text.length();
		
		int i = 0;
		while (i < len) {
			
			char curChar = text.charAt(i);		
			
			if (curChar == ANSI.ESC) {
				
				// escape sequence. Yank it and carry on!
				if (++i >= len) continue;				
				curChar = text.charAt(i);
				
				if (curChar == '<' && i + 2 < len) { 

					String code = text.substring(i + 1, i + 3);
					if (code.equals("20")) { 
						i += 11;
					} 

					else if (code.equals("21")) { 
						i += 11;
					} 

					else if (code.equals("22")) { 
						i += 3; 
					} 
					
					else if (code.equals("23")) { 
						i += 3; 
					} 

					else if (code.equals("24")) { 
						i += 3;
					} 
					
					else if (code.equals("25")) { 
						i += 3;
					} 

					else if (code.equals("11")) { 
						i += 3;
					} 

					else if (code.equals("31")) { 
						int e = text.indexOf(ANSI.ESC + "|", i + 3);
						if (e >= 0) {
							
							int end = text.indexOf(ANSI.ESC + ">31", i);

							String msg = text.substring(e + 2, end);
							result.append(msg);
							
							i = end + 4;
							
						}
					} 

					else if (code.equals("30")) {
						
						int e = text.indexOf(ANSI.ESC + "|", i + 3);
						if (e >= 0) {
							
							int end = text.indexOf(ANSI.ESC + ">30");

							String msg = text.substring(e + 2, end);
							result.append(msg);
							i = end + 4;							
							
						}
					} 
					
				} 
				
				else if (curChar == '>' && i + 2 < len) { 

					String code = text.substring(i + 1, i + 3);
					if (code.equals("20")) { 
						i += 3;
					} 

					else if (code.equals("21")) { 
						i += 3;
					} 

					else if (code.equals("22")) { 
						i += 3; 
					} 
					
					else if (code.equals("23")) { 
						i += 3; 
					} 

					else if (code.equals("24")) { 
						i += 3;
					} 
					
					else if (code.equals("25")) { 
						i += 3;
					} 

					else if (code.equals("11")) { 
						i += 3;
					} 

					else if (code.equals("05")) { 
						i += 3;
					} 
					
				} else if (curChar == '[') {

					int j = text.indexOf('m', i + 1);
					
					j = (j == -1)? len : j; 
					if (j >= 0 && j > i) i = j + 1;
					else i++;
					
				}				
				
			} else {
				result.append(curChar); 
				i++;
			}
		}
		
		return result.toString();
		
	}

	/**
	 * Carries whether the line matched, the ParsedResult to continue with, and the parseVariables
	 * list for execute.
	 */
	private class HiliteResult {
		boolean match; 
		ParsedResult result;
		ArrayList<String> matchResult;
		public HiliteResult(boolean match, ParsedResult result, ArrayList<String> matchResult) {
		this.match = match;
		this.result = result;
		this.matchResult = matchResult;
		}				
	}

	
	public String getRawString(AttributedString input) {
		StringBuffer result = new StringBuffer();
		AttributedCharacterIterator i = input.getIterator();
		// For an empty AttributedString the iterator starts at DONE, and that character is
		// appended before the loop ends.
		result.append(i.current());
		// next returns CharacterIterator.DONE once past the last character.
		while (i.next() != CharacterIterator.DONE) {
		  result.append(i.current());
		}
		return result.toString();
	}
	
	/**
	 * Plugins, scripts and triggers run in that order. An empty ParsedResult from a plugin or
	 * script returns at once and skips every later stage.
	 */
	public ParsedResult checkTriggers(ParsedResult input, boolean debug) {

		boolean supress = false;
		ParsedResult result = input;
		// raw is taken from the input before plugins or scripts can replace result, so plain and
		// hiliteMatch triggers pass the original stripped text to execute.
		String raw = input.getStrippedText();
		
		StringBuilder debugMsg = new StringBuilder();
		debugMsg.append("\n-------------DEBUG---------------\n");
		debugMsg.append("--- Received:\n");
		
		debugMsg.append("\n-----------------");
		debugMsg.append("\n--- Stripped:\n");
		debugMsg.append(raw);
		debugMsg.append("\n-----------------");
		
		// plugins
		ArrayList<BatClientPlugin> plugins = PluginManager.getInstance().getPlugins();
		for (BatClientPlugin plugin : plugins) {
			if (plugin instanceof BatClientPluginTrigger) {
				BatClientPluginTrigger pluginTrigger =  (BatClientPluginTrigger) plugin;
				ParsedResult pluginResult = null;
				try {
					// A plugin that throws is treated like one returning null, and result is left
					// as it was.
					pluginResult = pluginTrigger.trigger(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (pluginResult == null) continue;
					if (pluginResult.getStrippedText().length() < 1) { return new ParsedResult(""); } else { result = pluginResult; }
			}
		}		
		
		ArrayList<Script> scripts = ScriptManager.getInstance().getScripts("trigger");
		for (Script script : scripts) {
			try {
				
				// Each trigger script receives the current result as "argument", and its trigger()
				// return value replaces it unless null.
				script.getInterpreter().set("argument", result);
				ParsedResult scriptReturn = (ParsedResult) script.getInterpreter().eval("trigger()");
				if (scriptReturn == null) continue;
				if (scriptReturn.getStrippedText().length() >= 1) result = scriptReturn;
					else return new ParsedResult("");
			} catch (EvalError ee) {
				Main.frame.printText("bug", "" + ee, false);
				ee.printStackTrace();
				
			}
		}

		ArrayList<Trigger> trigArray = new ArrayList<Trigger>();
		
		// Snapshot taken under the Vector's own lock, so triggers added or removed by a body
		// during this pass don't disturb the loop.
		synchronized(triggers) {		
			for (Trigger t : triggers) {
				trigArray.add(t);
			}
		}
		
		for (Trigger trigger : trigArray) {

			Pattern p = trigger.getPattern();

			if (p == null) continue;
			if (!trigger.active) continue;
			
			// The debug field drives console output. The debug parameter only adds the hiliteall
			// message in the frame.
			if (this.debug) 
				System.out.println("Testing trigger: " + trigger.getName() + "\n");
			
			if (trigger.hiliteAll) {
				
				// hr.result is a freshly built ParsedResult of the stripped text, so colours
				// earlier triggers put on result are not carried forward. Order in the list
				// decides what survives.
				HiliteResult hr = checkHiliteAll(trigger, result);
				if (hr.match) {
					
					debugMsg.append("\n--- Hiliteall:\n");
					debugMsg.append("\nmatched!");
					debugMsg.append("\n-----------------");
					
					if (debug) Main.frame.printText("general", "hiliteall match!\n\n");
					result = hr.result; 
					trigger.execute(hr.matchResult);
				}
			
			} else if (trigger.hiliteMatch) {
				
				// Colours are applied to result's text, but the execute arguments come from raw.
				if (parseHiliteMatches(trigger, result)) {
					ArrayList<String> matchResult = parseVariables(p, raw);
					trigger.execute(matchResult);
				}
				
			} else {
				
				ArrayList<String> matchResult = parseVariables(p, raw);
				if (matchResult != null) {

					debugMsg.append("\n--- Match:");
					debugMsg.append("\nmatched!");
					debugMsg.append("\n-----------------");

					if (this.debug) {
						System.out.println("match");
					}
					trigger.execute(matchResult); 
					// Gagging is deferred: later triggers still run and execute, and only then is
					// an empty result returned.
					if (trigger.supress) supress = true; 
				}				
			}					
		}
		
		if (this.debug) System.out.println(debugMsg.toString());
		
		if (supress) return new ParsedResult("");
		else return result;
		
	}
	
	private boolean parseHiliteMatches(Trigger trigger, ParsedResult input) {
		
		String raw = input.getStrippedText();		
		Pattern p = trigger.getPattern();
		Matcher m = p.matcher(raw);
		// matchIndex runs across all groups of all matches. "(\d+)/(\d+)" on "hp 10/20 sp 5/9"
		// colours four groups with colour indexes 0 to 3.
		int matchIndex = 0; boolean match = false;
		
		// loop over the matches to test regexp
		while (m.find()) {
			
			MatchResult mr = m.toMatchResult();
			for (int i=1;i<mr.groupCount()+1;i++) {
				mr.group(i);
				int start = mr.start(i);
				int end = mr.end(i);
				
				Color c = trigger.getHiliteColor(matchIndex);
				
				input.addHiliteAttribute(TextAttribute.FOREGROUND, c, start, end);
				matchIndex++;
				match = true;
			}
		}
		return match;
	}
	
	private HiliteResult checkHiliteMatches(Trigger trigger, ParsedResult input) {
		
		Pattern p = trigger.getPattern();
		String raw = input.getStrippedText();
		
		ArrayList<String> matchResult = parseVariables(p, raw);
		if (matchResult != null) {
			
			for (int i=1;i<matchResult.size();i++) {

				String match = matchResult.get(i);
				
				if (match != null) {
					
					System.out.println("match: " + match);
					
					int index = raw.indexOf(match);
					int end = index + match.length() + 1;
					Color c = trigger.getHiliteColor(i - 1);
					input.addAttribute(TextAttribute.FOREGROUND, c, index, end);					
					
				}
			}
		
		}
				
		boolean match = false;
		
		return new HiliteResult(match, input, matchResult);
	}
	
	public HiliteResult checkHiliteAll(Trigger trigger, ParsedResult input) {
		
		Pattern p = trigger.getPattern();
		String raw = input.getStrippedText();
		// find matches anywhere in the line, not the whole line. parseVariables is computed even
		// when nothing matches, in which case it is null.
		Matcher m = p.matcher(raw);
		ArrayList<String> matchResult = parseVariables(p, raw);
		
		if (m.find()) {
			
			// The new result holds only the stripped text with whole-line attributes.
			ParsedResult result = new ParsedResult(raw);
			
			result.addAttribute(TextAttribute.FOREGROUND, trigger.getHiliteAllColor());
			// The style codes are the Font constants createHilite assigns to "bold" and "italic".
			if (trigger.hiliteStyle == Font.BOLD) result.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
			else if (trigger.hiliteStyle == Font.ITALIC) result.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
			
			return new HiliteResult(true, result, matchResult);
		}
		
		return new HiliteResult(false, input, matchResult);
		
	}

	boolean onlyTriggerInVisibleWindows = false;
	
	public boolean isOnlyTriggerInVisibleWindows() {
		return onlyTriggerInVisibleWindows;
	}

	public void setOnlyTriggerInVisibleWindows(boolean onlyTriggerInVisibleWindows) {
		this.onlyTriggerInVisibleWindows = onlyTriggerInVisibleWindows;
	}

	boolean debug = false;
	/**
	 * Turns on the System.out tracing in checkTriggers.
	 */
	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
}
