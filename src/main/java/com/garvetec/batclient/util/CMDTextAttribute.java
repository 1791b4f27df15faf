/*
 * Text attribute that carries a command string on a span of attributed text, read back through
 * getCommand. Every instance has the same attribute name, but Attribute equality is by identity,
 * so textAttribute is the shared key instance.
 */
package com.garvetec.batclient.util;

import java.text.AttributedCharacterIterator;

public class CMDTextAttribute extends AttributedCharacterIterator.Attribute 
{
	String cmd;
	public CMDTextAttribute( String cmd )
	{
		super("CMDTextAttribute");
		this.cmd = cmd;
	}
	public String getCommand()
	{
		return cmd;	
	}
	
	public static final Object attribute = new String("command");
	
	public static final CMDTextAttribute textAttribute = new CMDTextAttribute(
		(String) attribute );
}
