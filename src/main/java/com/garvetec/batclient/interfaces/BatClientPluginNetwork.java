package com.garvetec.batclient.interfaces;

/**
 * A plugin that is told after each connect attempt and on each disconnect.
 */
public interface BatClientPluginNetwork {
	public void connect();
	public void disconnect();
}
