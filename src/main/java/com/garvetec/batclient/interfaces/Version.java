/*
 * Holds the client's version string in a public static field that any code can read or reassign.
 */
package com.garvetec.batclient.interfaces;

public abstract class Version {

	public static String currentVersion = "1.0";
	
}
