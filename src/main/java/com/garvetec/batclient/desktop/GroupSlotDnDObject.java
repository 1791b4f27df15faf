package com.garvetec.batclient.desktop;

/**
 * Carries a single name as the payload of a group-slot drag.
 */
public class GroupSlotDnDObject
{
	String	name;
	
	public GroupSlotDnDObject(String name)
	{
		this.name = name;
	}
}
