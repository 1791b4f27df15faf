/*
 * Stores named string variables in one shared map and calls the ChangeListeners registered for a
 * name each time that name is set. parseVars replaces @name references in text with values from
 * get. get answers "partyleader" and names like "party_12" from Main.frame.partyFrame instead of
 * the map, and names with no value read back as the text "null".
 */
package com.garvetec.batclient.scripting;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.interfaces.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GlobalManager implements Global {

	private static final GlobalManager instance = new GlobalManager();
	private HashMap<String, String> map;
	/**
	 * Matches "@" followed by zero or more word characters; group 1 is the name without the "@".
	 */
	Pattern varPattern = Pattern.compile("@(\\w*)");
	/**
	 * Listeners are kept per name and may be registered before the name has any value.
	 */
	HashMap<String, ArrayList<ChangeListener>> listenerMap;
	
	private GlobalManager() {
		map = new HashMap<String, String>();
		listenerMap = new HashMap<String, ArrayList<ChangeListener>>();
	}
	
	public static GlobalManager getInstance() {
		return instance;
	}

	@Override
	public void addChangeListener(String variableName, ChangeListener listener) {
		ArrayList<ChangeListener> list = listenerMap.get(variableName);
		if( list == null ) {
			list = new ArrayList<ChangeListener>();
			list.add(listener);
			listenerMap.put( variableName, list );
		} else {
			list.add(listener);
		}
	}
	
	@Override
	public void removeAllChangeListeners(String variableName) {
		ArrayList<ChangeListener>list = listenerMap.get(variableName);
		if( list != null ) {
			listenerMap.remove( variableName );
		}
	}

	@Override
	public void removeChangeListener(String variableName, ChangeListener listener) {
		ArrayList<ChangeListener>list = listenerMap.get(variableName);
		if( list != null ) {
			list.remove(listener);
		}
	}

	/**
	 * Listeners run on the caller's thread, in registration order, after every set, even when the
	 * value is unchanged; the event's source is this manager, not the name.
	 */
	@Override
	public void set(String name, String value) {
		if( map.get(name) != null ) {
			map.remove(name);
		}
		map.put(name, value);
		ArrayList<ChangeListener> listeners = listenerMap.get(name);
		if( listeners != null ) {
			ChangeEvent event = new ChangeEvent(this);
			for( ChangeListener listener : listeners ) {
				listener.stateChanged( event );
			}
		}
	}
	
	public void varList() {
		Iterator<Map.Entry<String,String>> i = map.entrySet().iterator();
		StringBuffer buf = new StringBuffer();
		buf.append("Defined global variables:\n----------------------------\n");
		while( i.hasNext() ) {
			Map.Entry<String,String> e = i.next();
			buf.append( e.getKey() + " = " +  e.getValue() + "\n" );
		}
		Main.frame.printText( "general", buf.toString(), false);
	}
	
	public String parseVars(String input) {
		String result = input;
		ArrayList<String> vars = TriggerManager.parseVariables(varPattern, input);
		if( vars != null && vars.size() > 0 ) {
			for( String var : vars ) {
				System.out.println("var: " + var);
				String replace = get(var);
				if( !replace.equals("null") ) {
					result = result.replaceFirst("@"+var, Matcher.quoteReplacement(replace));
				}
			}
		}
		return result;
	}

	@Override
	public String get(String name) {
		if( name.equalsIgnoreCase("partyleader") ) {
			return Main.frame.partyFrame.leaderName;
		} else if( name.matches("party_\\d\\d+")) {
			int x = Integer.parseInt(name.substring(6, 7));
			int y = Integer.parseInt(name.substring(7));
			return Main.frame.partyFrame.getMemberAt(y, x);
		} else {
			String var = map.get(name);
			if (var == null) {
				return "null";
			} else {
				return var;
			}
		}
	}
	
}
