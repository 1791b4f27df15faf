package com.garvetec.batclient.interfaces;

/**
 * Aliases for plugins and scripts. assignAlias flags the alias as script-assigned, so it is not
 * saved.
 */
public interface AliasManager {
	public void assignAlias(String key, String command);
	public BatClientAlias createAlias(String key, String command);
	public BatClientAlias getAlias(String key);
	public void removeAlias(String key);
}
