package com.garvetec.batclient.interfaces;

/**
 * A plugin that sees every incoming line before scripts and triggers. Returning null keeps the
 * line, empty text gags it, anything else replaces it.
 */
public interface BatClientPluginTrigger {
	public ParsedResult trigger(ParsedResult input);
}
