/*
 * Holds a player's map marker: name, race, gender, icon, a GeoPosition and integer x, y, z
 * coordinates; setLocation moves it and setImage swaps the icon.
 */
package com.garvetec.batclient.googlemap;

import java.awt.Image;

import org.jxmapviewer.viewer.GeoPosition;

public class PlayerMarker {
	String name;
	String race;
	String gender;
	Image icon;
	GeoPosition geo;
	int x,y,z;

	/**
	 * z is not set here, so it stays 0 until setLocation is called.
	 */
	public PlayerMarker(String name, String race, String gender, Image icon, int x, int y,GeoPosition geo) {
		this.name=name;
		this.race=race;
		this.gender=gender;
		this.geo=geo;
		this.x=x;
		this.y=y;
		this.icon=icon;
	}

	public void setLocation (GeoPosition geo, int x, int y, int z){
		this.geo = geo;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public String getToolTip (){
		return name;
	}

	public void setImage(Image image) {
		this.icon=image;
	}

}
