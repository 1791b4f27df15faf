/*
 * Wraps one script's source text and its own BeanShell interpreter. compile evaluates the source
 * into that interpreter, and hasMethod and getVariable then query the definitions it left behind,
 * so they find nothing useful until compile has run.
 */
package com.garvetec.batclient.scripting;

import bsh.EvalError;
import bsh.Interpreter;

import java.io.File;

public class Script {

	private File file;
	private String name;
	private String code;
	protected bsh.Interpreter interpreter;

	public Script(File file, String code) {
		this.file = file;
		this.code = code;
		this.interpreter = new Interpreter();
	}

	public File getDir() {
		return file.getParentFile();
	}



	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns an empty string when SCRIPT_DESC is not a String; when evaluation fails, getVariable
	 * yields null and that null is returned as is.
	 */
	public String getDescription() {
		try {
			return (String) getVariable("SCRIPT_DESC");
		} catch (Exception e) {
			return "";
		}
	}

	public File getFile() {
		return file;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Matches the method name exactly, regardless of parameter list.
	 */
	public boolean hasMethod(String method) {
		String methods[] = interpreter.getNameSpace().getMethodNames();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].equals(method)) {
				return true;
			}
		}
		return false;
	}

	public void compile() throws EvalError {
		try {
			interpreter.eval(code);
		} catch (EvalError ee) {
			throw ee;
		}
	}


	/**
	 * Evaluates the given name in the script's interpreter.
	 * @param name expression or variable name to evaluate
	 * @return the evaluated value, or null if evaluation fails
	 */
	public Object getVariable(String name) {
		try {
			return interpreter.eval(name);
		} catch (EvalError ee) {
			return null;
		}
	}


	public Interpreter getInterpreter() {
		return this.interpreter;
	}
}
