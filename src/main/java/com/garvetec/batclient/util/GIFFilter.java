/*
 * Lets a file chooser show folders, so they can be browsed, and files ending in ".gif",
 * case-sensitively.
 */
package com.garvetec.batclient.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class GIFFilter extends FileFilter {

	public String getDescription() {
		return "Gif files";
	}

	public boolean accept(File file) {
		return (file.isDirectory() || (file.getName().endsWith(".gif")));
	}

}
