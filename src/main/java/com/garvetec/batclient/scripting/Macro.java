package com.garvetec.batclient.scripting;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named list of ';'-separated commands, run by typing "/name args". The name is kept with its
 * leading "/", which is added when missing, because every lookup uses "/name".
 */
public class Macro implements Serializable {

	private String name;
	private String body;
	public boolean isFromScriptFile;

	public Macro(String name, String body) {
		this(name, body, false);
	}

	public Macro(String name, String body, boolean isFromScriptFile) {
		if( !name.startsWith("/") ) {
			name = "/" + name;
		}
		this.name = name;
		this.body = body;
		this.isFromScriptFile = isFromScriptFile;
	}

	public String getName() {
		return name;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Runs each part of the body in order, as Trigger.execute does, with the same vars for all.
	 */
	public void run(ArrayList<String> vars) {
		String[] cmds = body.split(";");
		if( cmds.length < 1 || cmds[0].length() < 1 ) {
			return;
		}
		for( String cmd : cmds ) {
			CommandParser.getInstance().doCommand(cmd, vars);
		}
	}

	@Override
	public String toString() {
		return name + " = " + body;
	}
}
