package com.garvetec.batclient.interfaces;

/**
 * A plugin that sees every command before alias expansion. Returning null leaves the command
 * unchanged; any other value replaces it.
 */
public interface BatClientPluginCommandTrigger {
	public String trigger(String command);
}
