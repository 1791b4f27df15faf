/*
 * File chooser filter that lists folders and files whose names end in ".txt".
 */
package com.garvetec.batclient.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class TXTFilter extends FileFilter {

	public String getDescription() {
		return "Txt files";
	}

	public boolean accept(File file) {
		// Folders pass so the chooser can browse into them; the suffix check is case-sensitive.
		return (file.isDirectory() || (file.getName().endsWith(".txt")));
	}

}
