/*
 * Contract for a named, numbered profile with a description and with default and active flags.
 */
package com.garvetec.batclient.interfaces;

public interface Profile {

	String getName();

	void setName(String name);

	int getId();

	void setId(int id);

	String getDescription();

	void setDescription(String description);

	boolean isDefault();

	boolean isActive();

}
