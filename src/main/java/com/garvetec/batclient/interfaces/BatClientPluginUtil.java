package com.garvetec.batclient.interfaces;

/**
 * A plugin that is told when the client exits, before the config is saved.
 */
public interface BatClientPluginUtil {
	public void clientExit();
}
