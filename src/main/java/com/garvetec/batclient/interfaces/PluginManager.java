/*
 * Contract for registering plugins, looking them up and removing them by name, passing data to
 * them through processPlugin, and adding or removing ActionListeners for protocol events.
 */
package com.garvetec.batclient.interfaces;

import java.awt.event.ActionListener;
import java.util.ArrayList;

public interface PluginManager {
	
	public void processPlugin (String str, Object obj);
	
	public void addPlugin (BatClientPlugin plugin);
	
	public ArrayList<BatClientPlugin> getPlugins ();
	
	public ArrayList<BatClientPlugin> getPlugins (String name);
	
	public void removePlugin (String name);
	
	public void addProtocolListener (ActionListener listener);
	
	public void removeProtocolListener (ActionListener listener);

}
