/*
 * Lets a file chooser show folders, so they can be browsed, and files ending in ".jpg",
 * case-sensitively.
 */
package com.garvetec.batclient.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JPGFilter extends FileFilter {

	public String getDescription() {
		return "Jpg files";
	}

	public boolean accept(File file) {
		return (file.isDirectory() || (file.getName().endsWith(".jpg")));
	}

}
