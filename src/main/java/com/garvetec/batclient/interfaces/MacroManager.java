package com.garvetec.batclient.interfaces;

/**
 * Macros for plugins and scripts. newMacro makes a script macro, which is not saved.
 */
public interface MacroManager {
	public void unassignMacro(String name);
	public void newMacro(String name, String body);
}
