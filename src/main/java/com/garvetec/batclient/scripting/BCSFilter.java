/*
 * Swing file chooser filter that always accepts directories, so the user can browse into them, and
 * accepts regular files by their name suffix.
 */
package com.garvetec.batclient.scripting;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class BCSFilter extends FileFilter {
    
        private String description;
        
        private String extension;
        
        public BCSFilter(String description, String extension) {
            this.description = description;
            this.extension = extension;
        }
        
        @Override
        public boolean accept(File file) {
            return (file.isDirectory() ? true : isBCSFile(file));
        }

        @Override
        public String getDescription() {
            return description;
        }
        
        public String getExtension() {
            return extension;
        }
        
        /**
         * The test is a case-sensitive suffix match, so with extension ".bcs" the file "a.BCS" is
         * rejected; paths that are not regular files return false.
         */
        public boolean isBCSFile(File file) {
            if(! file.isFile()) {
                return false;
            } else {
                return file.getName().endsWith(extension);
            }
        }
}
