/*
 * Holds one map waypoint for JXMapViewer: a geographic position plus a name, type, HTML
 * description, continent, icon and integer x/y coordinates that are also kept as a Point.
 */
package com.garvetec.batclient.googlemap;

import java.awt.Image;
import java.awt.Point;

import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.Waypoint;

public class Marker implements Waypoint {
	String name;
	String type;
	String html;
	String continent;
	Image icon;
	int x, y;
	Point xmlPoint;
	public boolean fromWeb;
	private GeoPosition position;

	public Marker(GeoPosition geo, String name, String type, String html,
			String continent, Image icon, int x, int y, boolean fromWeb) {
		super();
		this.type = type;
		this.name = name;
		this.icon = icon;
		this.html = html;
		this.continent = continent;
		this.x = x;
		this.y = y;
		// xmlPoint is built once from the constructor's x and y, and nothing in this class updates
		// it later.
		this.xmlPoint = new Point(x, y);
		this.fromWeb = fromWeb;
		setPosition(geo);
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getToolTip() {
		// html goes in unescaped, so Swing renders its markup in the tooltip; a null html or
		// continent shows as the text null.
		String tooltip = "<html>" + html + "<br>Continent: " + continent
				+ "</html>";
		return tooltip;
	}

	public String getContinent() {
		return continent;
	}

	public void setContinent(String continent) {
		this.continent = continent;
	}

	/**
	 * This is the Waypoint method a map renderer reads, and setPosition replaces what it returns.
	 */
	@Override
	public GeoPosition getPosition() {
		return position;
	}

	public void setPosition(GeoPosition position) {
		this.position = position;
	}
}
