/*
 * Serializable record of a profile's name, description and id, with checks against
 * ProfileManager's default id and current profile. Constructors that choose their own id take it
 * from the manager, then move its highest-id counter to one past the largest id in its list.
 */
package com.garvetec.batclient.scripting;

import java.io.Serializable;

public class Profile implements Serializable,
		com.garvetec.batclient.interfaces.Profile {
	private String name;
	private String description;
	private int id;

	private ProfileManager profileManager;

	public Profile(String name, int id) {
		super();
		this.name = name;
		this.id = id;
		this.profileManager = ProfileManager.getInstance();
	}
	
	public Profile(Profile p) {
		// With the counter at 7 and listed ids up to 4, the copy gets id 8 and the counter is set
		// to 5.
		this(p.getName() + " Duplicate", ProfileManager.getInstance().getHighestProfileId() +1, p.getDescription());	
		profileManager.setHighestProfileId( profileManager.findHighestProfileId() +1 );	
	}

	public Profile(String name) {
		// With listed ids 1 and 4, the new profile gets id 5 and the counter is set to 5, since
		// this profile is not yet in the list.
		this(name, ProfileManager.getInstance().findHighestProfileId() + 1);
		// increase highest profile id
		profileManager.setHighestProfileId(profileManager
				.findHighestProfileId() + 1);

	}

	public Profile(String name, int id, String description) {
		super();
		this.name = name;
		this.id = id;
		this.description = description;
		this.profileManager = ProfileManager.getInstance();
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean isDefault() {
		return (this.id == profileManager.defaultProfile);
	}

	@Override
	public boolean isActive() {
		return profileManager.currentProfile.getId() == getId();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

}
