/*
 * Holds macros in one shared map keyed by macro name and handles typed lines that define, list and
 * remove them, reporting to Main.frame. getMacro, unassignMacro and removeMacro add a leading "/"
 * to a name that lacks one, so they find only macros whose stored name starts with "/".
 * removeBootupMacros drops every macro flagged isFromScriptFile.
 */
package com.garvetec.batclient.scripting;

import com.garvetec.batclient.Main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MacroManager implements Serializable, com.garvetec.batclient.interfaces.MacroManager {

	private static final MacroManager instance = new MacroManager();
	
	private HashMap<String, Macro> map;
	
	private MacroManager() {
		map = new HashMap<String, Macro>();
	}
	
	public static MacroManager getInstance() {
		return instance;
	}
	
	/**
	 * Matches are gathered first and removed afterwards, since removing from the map while
	 * iterating its entry set would throw ConcurrentModificationException.
	 */
	public void removeBootupMacros() {
		Set<Map.Entry<String,Macro>> set = map.entrySet();
		Iterator<Map.Entry<String,Macro>> i = set.iterator();
		ArrayList<Macro> remMacros = new ArrayList<Macro>();
		while( i.hasNext() ) {
			Map.Entry<String,Macro> entry = i.next();
			Macro macro = entry.getValue();
			if( macro.isFromScriptFile ) {
				remMacros.add(macro);
			}
		}
		for( Macro macro : remMacros ) {
			map.remove( macro.getName() );
		}
	}
	
	/**
	 * Parsed like an alias line: "/macro heal = cast x" gives name "heal" and body "cast x". A
	 * missing "=" or name throws, and the invalid-definition message is printed.
	 */
	public void createMacro(String input) {
		try {
			String[] split = input.split("=", 2);
			String[] presplit = split[0].trim().split(" ", 2);
			String name = presplit[1].trim();
			String body = split[1].trim();
		
			Macro macro = new Macro( name, body );
			Macro old = getMacro( name );
			if( old != null ) {
				unassignMacro( name );
			}
			assignMacro( macro );
			Main.frame.printText("generic", "Created new macro.\n", false);
		} catch( Exception e ) {
			Main.frame.printText("generic", "Invalid /macro definition.\n", false);
		}
	}
	
	public void listMacros() {
		StringBuffer buf = new StringBuffer();
		buf.append( "Defined macros:\n----------------------------\n" );
		Set<Map.Entry<String,Macro>> set = map.entrySet();
		Iterator<Map.Entry<String,Macro>> i = set.iterator();
		ArrayList<Macro> sorted = new ArrayList<Macro>();
		while( i.hasNext() ) {
			Map.Entry<String,Macro> entry = i.next();
			Macro macro = entry.getValue();
			boolean added = false;
			// Insertion sort by String.compareTo, which is case-sensitive, so "/Zap" is listed
			// before "/attack".
			for( int j = 0; j < sorted.size() && !added; j++ ) {
				Macro m = sorted.get(j);
				if( macro.getName().compareTo(m.getName()) < 0 ) {
					sorted.add(j, macro);
					added = true;
				}			
			}
			if( !added ) {
				sorted.add(macro);
			}
		}
		for( Macro m : sorted ) {
			buf.append( m.toString() + "\n" );
		}
		Main.frame.printText("general", buf.toString(), false);		
	}
	
	public void assignMacro(Macro macro) {
		if( map.get(macro.getName()) != null ) {
			map.remove(macro.getName());
		}
		map.put( macro.getName(), macro );
	}
	
	@Override
	public void unassignMacro(String name) {
		if( !name.startsWith("/") ) {
			name = "/" + name;
		}
		map.remove( name );
	}
	
	/**
	 * Input without a space after the command word throws and is ignored without any message.
	 */
	public void removeMacro(String input) {
		try {
			String[] split = input.split(" ", 2);
			String name = split[1].trim();
			if( !name.startsWith("/") ) {
				name = "/" + name;
			}
			if( getMacro(name) == null ) {
				Main.frame.printText("generic", "No such macro exists.\n", false);
			} else {
				unassignMacro( name );
				Main.frame.printText("generic", "Macro " + name + " removed.\n", false);
			}		
		} catch( Exception e ) {
		}
	}
	
	/**
	 * Returns the map's live entry set, so removals made through it change the stored macros.
	 */
	public Set<Map.Entry<String,Macro>> getMacroEntries() {
		return map.entrySet();
	}

	public Macro getMacro(String name) {
		if( !name.startsWith("/") ) {
			name = "/" + name;
		}
		return map.get( name );
	}
	
	@Override
	public void newMacro(String name, String body) {
		assignMacro(new Macro(name, body, true));
	}
}
