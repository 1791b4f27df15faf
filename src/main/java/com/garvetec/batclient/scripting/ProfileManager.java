/*
 * Keeps the list of profiles, the default profile id, the current profile and a counter for the
 * highest id. addProfile and reorderProfiles keep the list in ascending id order. Each useProfile
 * sets currentProfile before calling Main.config.loadProfile(), and saveProfile makes the
 * profile's folder under conf before calling Main.config.saveProfile.
 */
package com.garvetec.batclient.scripting;

import com.garvetec.batclient.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class ProfileManager implements com.garvetec.batclient.interfaces.ProfileManager {
	Vector<Profile> profiles;
	int defaultProfile;
	int highestProfileId = 2;
	/**
	 * Starts as a profile named "default" with id 1 that is not in the list.
	 */
	public Profile currentProfile;

	private static final ProfileManager instance = new ProfileManager();

	// Built once instance is set, so the profile's manager is not null.
	static {
		instance.currentProfile = new Profile("default", 1);
	}

	private ProfileManager() {
		this.profiles = new Vector<Profile>();
	}

	@Override
	public ArrayList<Profile> getProfileArray() {
		return new ArrayList<Profile>(profiles);
	}

	@Override
	public Vector<Profile> getProfiles() {
		return this.profiles;
	}

	@Override
	public Profile getProfile(String name) {
		for (Profile profile : this.profiles) {
			if (profile.getName().equals(name)) {
				return profile;
			}
		}
		return null;
	}

	@Override
	public Profile getProfile(int id) {
		for (Profile profile : this.profiles) {
			if (profile.getId() == id) {
				return profile;
			}
		}
		return null;
	}

	@Override
	public void addProfile(Profile profile) {
		// A profile with the same name is removed first. The new one goes before the first profile
		// with a larger id, so ids [1,3,5] plus id 4 give [1,3,4,5], and equal ids go after the
		// existing ones.
		Profile old = getProfile(profile.getName());
		if (old != null) {
			profiles.remove(old);
			// put at right location
			for (int i = 0; i < this.profiles.size(); i++) {
				if (this.profiles.get(i).getId() > profile.getId()) {
					this.profiles.add(i, profile);
					return;
				}
			}
			if (!this.profiles.contains(profile)) {
				this.profiles.add(profile);
				return;
			}
		} else {
			// put at right location
			for (int i = 0; i < this.profiles.size(); i++) {
				if (this.profiles.get(i).getId() > profile.getId()) {
					this.profiles.add(i, profile);
					return;
				}
			}
			if (!this.profiles.contains(profile)) {
				this.profiles.add(profile);
				return;
			}
		}
		this.profiles.add(profile);
	}

	public void addAndSaveProfile(Profile profile) {
		saveProfile(profile);
		this.addProfile(profile);
	}

	@Override
	public void saveProfile(Profile profile) {
		// mkdir makes only the last folder, so conf under Main.baseDir must exist for it to
		// succeed.
		File dir = new File(Main.baseDir + "/conf/" + profile.getId());
		if (!dir.exists())
			dir.mkdir();
		Main.config.saveProfile(profile);
	}

	public void removeProfile(String name) {
		Profile p = null;
		for (Profile profile : this.profiles) {
			if (profile.getName().equals(name)) {
				p = profile;
				break;
			}
		}
		if (p != null) {
			this.profiles.remove(p);
		}
	}

	@Override
	public void removeProfile(Profile profile) {
		this.profiles.remove(profile);
	}

	@Override
	public void reorderProfiles() {
		// Insertion sort by id into a new Vector, so [5,1,3] becomes [1,3,5]; callers still
		// holding the old Vector from getProfiles keep the old order.
		Vector<Profile> newProfiles = new Vector<Profile>();
		for (Profile p : this.profiles) {
			for (int i = 0; i < newProfiles.size(); i++) {
				if (newProfiles.get(i).getId() > p.getId()) {
					newProfiles.add(i, p);
					break;
				}
			}
			if (!newProfiles.contains(p)) {
				newProfiles.add(p);
			}
		}
		this.profiles = newProfiles;
	}

	@Override
	public int getHighestProfileId() {
		return highestProfileId;
	}

	@Override
	public int setHighestProfileId(int highestProfileId) {
		this.highestProfileId = highestProfileId;
		return this.highestProfileId;
	}

	@Override
	public int increaseId() {
		highestProfileId++;
		return highestProfileId;
	}

	@Override
	public void useProfile(Profile profile) {
		// Takes any profile, even one that is not in the list.
		currentProfile = profile;
		Main.config.loadProfile();
	}

	@Override
	public void useProfile(String profileName) {
		// An unknown name keeps the current profile.
		Profile profile = getProfile(profileName);
		if (profile == null)
			return;
		currentProfile = profile;
		Main.config.loadProfile();
	}

	@Override
	public void useProfile(int profileId) {
		Profile profile = getProfile(profileId);
		if (profile == null)
			return;
		currentProfile = profile;
		Main.config.loadProfile();
	}

	/**
	 * Scans the list and returns 0 when it is empty; the highestProfileId counter plays no part.
	 */
	public int findHighestProfileId() {
		int highestId = 0;
		for (Profile profile : this.profiles) {
			highestId = Math.max(profile.getId(), highestId);
		}
		return highestId;
	}

	@Override
	public void setDefaultAsCurrent() {
		for (Profile p : this.profiles) {
			if (p.getName().equalsIgnoreCase("default")) {
				currentProfile = p;
				defaultProfile = p.getId();
			}
		}
	}

	public void setDefaultProfile(int defaultProfile) {
		this.defaultProfile = defaultProfile;
	}

	public int getDefaultProfile() {
		return defaultProfile;
	}

	public static ProfileManager getInstance() {
		return instance;
	}
}
