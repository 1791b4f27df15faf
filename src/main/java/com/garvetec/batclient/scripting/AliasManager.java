/*
 * Keeps user aliases in one shared map keyed by alias key, and rewrites outgoing command text by
 * putting each alias's command in place of whole-word occurrences of its key. Typed definitions
 * and removals are parsed from a line of text and reported through Main.frame. The interface
 * methods add, fetch and remove entries of the same map directly. Aliases set through
 * assignAlias(key, command) are also flagged as script-assigned.
 */
package com.garvetec.batclient.scripting;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.interfaces.BatClientAlias;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliasManager implements com.garvetec.batclient.interfaces.AliasManager {
     
	HashMap<String,BatClientAlias> map = new HashMap<String,BatClientAlias>();
    
    private static AliasManager instance = new AliasManager();
    
    private AliasManager() {
    	
    }
    
    public static AliasManager getInstance() {
    	return instance;
    }
    
    /**
     * Prints a whole-word replacement on a fixed sample: "port" and ".port." become "shipyard",
     * while "ported" and "oport" stay unchanged because no word boundary lies inside them.
     */
    public static void main(String[] args) {
    	new AliasManager();
    	String base = "say I ported Batclient port. oport .port. to C";
    	String regex = "port";
    	String replacement = "shipyard";
        System.out.println(base.replaceAll("\\b" + regex + "\\b", replacement));
    }
    
    /**
     * Aliases are applied one after another in HashMap iteration order, which is unspecified. A
     * later alias can therefore rewrite text that an earlier alias produced. The key is quoted, so
     * it matches as plain text between word boundaries. The replacement is quoted, so $ and \ in
     * the command are copied literally.
     */
    public String replaceAliasesInCommand(String command) {
    	Iterator<Map.Entry<String,BatClientAlias>> i = map.entrySet().iterator();		
		while(i.hasNext()) {
			Map.Entry<String,BatClientAlias> entry = i.next();
			BatClientAlias a = entry.getValue();
			// The key must begin the command, and then only its first whole-word match is
			// replaced, so with key "k" the text "k k" becomes the command followed by " k".
			if( a.isTriggerOnlyAtStartOfCommand() ) {
				if (command.startsWith(a.getKey())) {
					command = command.replaceFirst("\\b" + Pattern.quote(a.getKey()) + "\\b", Matcher.quoteReplacement(a.getCommand()));
				}
			} else {
				// Every whole-word occurrence is replaced, wherever it appears.
				command = command.replaceAll("\\b" + Pattern.quote(a.getKey()) + "\\b", Matcher.quoteReplacement(a.getCommand()));
			}
			
		}
		return command;
    }
    
    /**
     * Copies the map's values into a new list in map iteration order; the list can be changed
     * freely, but the aliases in it are the stored objects.
     */
    public ArrayList<BatClientAlias> getAliases() {
        	ArrayList<BatClientAlias> result = new ArrayList<BatClientAlias>();
        	Iterator<Map.Entry<String,BatClientAlias>> i = map.entrySet().iterator();		
    		while(i.hasNext()) {
        		Map.Entry<String,BatClientAlias> entry = i.next();
        		BatClientAlias a = entry.getValue();
        		result.add(a);        		
        	}
        	return result;
    }
  
    /**
     * Splits at the first "=" and takes the key as everything after the first space on the left,
     * so "/alias gg = get all" gives key "gg" and command "get all", and any later "=" stays in
     * the command. Input without "=" or without a space before the key throws on index 1, and the
     * usage message is printed instead. An alias with the same key is replaced.
     */
    public void assignAlias(String input) {
    	try {
	    	String[] split = input.split("=", 2);
	    	String[] presplit = split[0].trim().split(" ", 2);
	    	String key = presplit[1].trim();
	    	String command = split[1].trim();
	    
	    	BatClientAlias alias = new BatClientAlias( key, command );
	    	addAlias( alias );
	    	Main.frame.printText("generic", "Created new alias.\n", false);
    	} catch( Exception e ) {
    		Main.frame.printText("generic", "Invalid /alias definition. (syntax: /alias key=command)\n", false);
    	}
    }
    
    /**
     * The name is everything after the first space; input with no space throws and is ignored
     * without any message.
     */
    public void unassignAlias(String input) {
    	try {
	    	String[] split = input.split(" ", 2);
	    	String name = split[1].trim();		    	
	    	if( getAlias(name) == null ) {
	    		Main.frame.printText("generic", "No such alias exists: " + name + "\n", false);
	    	} else {
	    		map.remove( name );
	    		Main.frame.printText("generic", "Alias " + name + " removed.\n", false);
	    	}
    	} catch( Exception e ) {
    	}
    }
    
    public void listAliases() {
		Iterator<Map.Entry<String,BatClientAlias>> i = map.entrySet().iterator();
		StringBuffer buf = new StringBuffer();
		buf.append("Defined aliases:\n");
		buf.append("--------------------------\n");
		while( i.hasNext() ) {
			Map.Entry<String,BatClientAlias> entry = i.next();
			BatClientAlias a = entry.getValue();
			buf.append(a.getKey()).append(" = ").append(a.getCommand()).append("\n");
		}
		Main.frame.printText("generic", buf.toString());
    }
    

	public void addAlias(BatClientAlias alias) {
		BatClientAlias a = map.get(alias.getKey());
		if( a != null ) {
			map.remove(alias.getKey());
		}
		map.put(alias.getKey(), alias);
	}

	
	public void addAlias(String key, String command) {
		BatClientAlias a = map.get(key);		
		if( a != null ) {
			map.remove(key);
		}
		map.put( key, new BatClientAlias(key, command));
	}
	
	@Override
	public void assignAlias(String key, String command) {
		this.addAlias(key, command);
		BatClientAlias alias = this.getAlias(key);
		alias.setScriptAssigned(true);
	}
	
	@Override
	public BatClientAlias createAlias(String key, String command) {
		return new BatClientAlias(key, command);
	}
	
	@Override
	public BatClientAlias getAlias(String key) {
		return map.get(key);
	}
	
	@Override
	public void removeAlias(String key) { 
		map.remove(key);
	}

}
