/*
 * Contract for a store of profiles. The store returns its profiles as either an ArrayList or a
 * Vector, supports add, save, remove and reorder, finds a profile by name or id, and keeps a
 * highest-id counter with methods to read, set and increase it. The current profile is chosen
 * either with one of the useProfile overloads or with setDefaultAsCurrent.
 */
package com.garvetec.batclient.interfaces;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Handles com.garvetec.batclient.scripting.Profile, not the Profile interface in this package.
 * useProfile selects a profile by object, name or id.
 */
public interface ProfileManager {

	public abstract ArrayList<com.garvetec.batclient.scripting.Profile> getProfileArray();

	public abstract Vector<com.garvetec.batclient.scripting.Profile> getProfiles();

	public abstract com.garvetec.batclient.scripting.Profile getProfile(String char1);

	public abstract com.garvetec.batclient.scripting.Profile getProfile(int id);

	public abstract void addProfile(com.garvetec.batclient.scripting.Profile newProfile);

	public abstract void saveProfile(com.garvetec.batclient.scripting.Profile newProfile);

	public abstract void removeProfile(com.garvetec.batclient.scripting.Profile profile);

	public abstract void reorderProfiles();

	public abstract int getHighestProfileId();

	public abstract int setHighestProfileId(int newId);

	public abstract int increaseId();

	public abstract void useProfile(com.garvetec.batclient.scripting.Profile profile);

	public abstract void useProfile(String profileName);

	public abstract void useProfile(int profileId);

	public abstract void setDefaultAsCurrent();

}
