package com.garvetec.batclient.interfaces;

import javax.swing.event.ChangeListener;

/**
 * Global variables: a name to value store with per-name change listeners. get returns "null" for
 * unknown names.
 */
public interface Global {
	public void addChangeListener(String variableName, ChangeListener listener);
	public void removeAllChangeListeners(String variableName);
	public void removeChangeListener(String variableName, ChangeListener listener);
	public void set(String name, String value);
	public String get(String name);
}
