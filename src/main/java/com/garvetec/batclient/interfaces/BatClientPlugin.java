/*
 * Base class for client plugins. init stores the plugin manager, global state, macro manager,
 * network, trigger manager and client GUI, and the getters return them. Subclasses must implement
 * loadPlugin and getName, and may override process, which does nothing by default.
 */
package com.garvetec.batclient.interfaces;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;

public abstract class BatClientPlugin {
	Global global;
	MacroManager macroManager;
	Net net;
	TriggerManager triggerManager;
	ClientGUI clientGUI;
	PluginManager pluginManager;
		
	/**
	 * Until init runs, every field is null, the getters return null and getBaseDirectory throws
	 * NullPointerException.
	 */
	public void init (PluginManager pluginManager, Global global, MacroManager macroManager, Net net, TriggerManager triggerManager, ClientGUI clientGUI){
		this.pluginManager=pluginManager;
		this.global=global;
		this.macroManager=macroManager;
		this.net=net;
		this.triggerManager=triggerManager;
		this.clientGUI=clientGUI;
	}
	
	public String getBaseDirectory(){
		return clientGUI.getBaseDirectory();
	}
	
	public abstract void loadPlugin ();
	
	public abstract String getName ();
	
	public void process (Object data){
	}

	/**
	 * Copies only the characters of the attributed string and drops its attributes. The first
	 * character is read with current() before the loop calls next(). For an empty input, current()
	 * returns DONE at once, so the result is an empty string.
	 */
	public String getRawString(AttributedString input) {
		StringBuffer result = new StringBuffer();
		AttributedCharacterIterator i = input.getIterator();
		if (i.current() != CharacterIterator.DONE)
			result.append(i.current());
		while (i.next() != CharacterIterator.DONE) {
			result.append(i.current());
		}
		return result.toString();
	}
	
	public Global getGlobal() {
		return global;
	}

	public MacroManager getMacroManager() {
		return macroManager;
	}

	public Net getNet() {
		return net;
	}

	public TriggerManager getTriggerManager() {
		return triggerManager;
	}

	public ClientGUI getClientGUI() {
		return clientGUI;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
	

}
