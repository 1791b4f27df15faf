package com.garvetec.batclient.interfaces;

/**
 * A client-side alias: the key word is replaced by the command text. Script-assigned aliases are
 * not saved.
 */
public class BatClientAlias {

	String key;
	String command;
	boolean triggerOnlyAtStartOfCommand = false;
	boolean scriptAssigned = false;

	public BatClientAlias(String key, String command) {
		this.key = key;
		this.command = command;
	}

	public String getKey() {
		return key;
	}

	public String getCommand() {
		return command;
	}

	public boolean isTriggerOnlyAtStartOfCommand() {
		return triggerOnlyAtStartOfCommand;
	}

	public void setTriggerOnlyAtStartOfCommand(boolean triggerOnlyAtStartOfCommand) {
		this.triggerOnlyAtStartOfCommand = triggerOnlyAtStartOfCommand;
	}

	public boolean isScriptAssigned() {
		return scriptAssigned;
	}

	public void setScriptAssigned(boolean scriptAssigned) {
		this.scriptAssigned = scriptAssigned;
	}
}
