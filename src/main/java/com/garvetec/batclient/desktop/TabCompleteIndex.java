/*
 * Holds two int positions, the first set at construction, and an initially empty string-to-string
 * map.
 */
package com.garvetec.batclient.desktop;

import java.util.HashMap;

public class TabCompleteIndex {

	int findIndex = 0;
	int currentIndex = 0;
	HashMap<String, String> history = new HashMap<String, String>();

	public TabCompleteIndex(int findIndex) {
		this.findIndex = findIndex;
	}
}
