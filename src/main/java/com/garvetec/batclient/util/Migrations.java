/*
 * Upgrades the stored configuration step by step, from the version it records to the running
 * version, by editing the config XML and moving files under the conf directory.
 * checkPendingMigrations sets the shared migratingVersion and calls runMigration until the running
 * version is reached. Each step does its work, writes its own version into configVersion, saves,
 * and then migratingVersion advances. The 1.103 and 1.104 steps expect the configVersion element
 * that the 1.102 step creates.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.scripting.Profile;
import com.garvetec.batclient.scripting.ProfileManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jdom2.Element;

public class Migrations {
    /**
     * Version reached so far; runMigration reads and advances it, and the loops in
     * checkPendingMigrations stop once it is no longer below the running version.
     */
    private static Float migratingVersion;
    
    private static boolean moveFile(String source, String destination, Boolean delete) {
        try {
            // Both names resolve under baseDir plus "/conf/", so "1/desktop.xml" lands in conf/1.
            Path sourcePath = Paths.get(Main.baseDir + "/conf/", source);
            Path destinationPath = Paths.get(Main.baseDir + "/conf/", destination);
            Files.copy(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);
            if (delete) {
                // The source is deleted only after the copy succeeded; a failed delete still
                // returns false even though the copy exists.
                Files.delete(sourcePath);
            }
            return true;
        }
        catch (IOException e) {
                e.printStackTrace();
                return false;
        }
    }
    
    public static void checkPendingMigrations() {
        if (Main.CONFIG_VERSION != null) {
            if (Main.VERSION_NUMBER > Main.CONFIG_VERSION) {
                System.out.println("Running migrations (" + Main.CONFIG_VERSION + ")");
                migratingVersion = Main.CONFIG_VERSION;
                while (migratingVersion < Main.VERSION_NUMBER) {
                    runMigration();
                }
            } else {
                System.out.println("Up to date");
            }
        } else {
            migratingVersion = 1f;
            
            while (migratingVersion < Main.VERSION_NUMBER) {
                runMigration();
            }

            Element root = Main.config.configXML.getRootElement();
            Element e = root.getChild("configVersion");
            Float migratedVersion = Float.parseFloat(String.valueOf(e.getAttributeValue("v")));
            // Float.equals compares the values, so this only reports whether the saved version
            // matches the last step reached.
            if (migratedVersion.equals(migratingVersion)) {
                System.out.println("Migrations up to date");
            }
        }
    }
    
    private static void runMigration() {
        // The checks are not exclusive: starting at or below 1.101, one call runs all four steps
        // in order, 1.102 through 1.105. The later tests compare exact float literals, so a stored
        // version matches only when it equals that literal, such as 1.103f.
        if (migratingVersion <= 1.101f) {
            runMigrationTo1102();
            migratingVersion = 1.102f;
        }
        
        if (migratingVersion == 1.102f) {
            runMigrationTo1103();
            migratingVersion = 1.103f;
        }
        
        if (migratingVersion == 1.103f) {
            runMigrationTo1104();
            migratingVersion = 1.104f;
        }
        
        if (migratingVersion == 1.104f) {
            runMigrationTo1105();
            migratingVersion = 1.105f;
        }
    }
    
    private static void runMigrationTo1102() {
        System.out.println("Running migrations to v 1.102");
        Element root = Main.config.configXML.getRootElement();

        if (root != null) {
            if (root.getChild("MasterVolume") == null) {
                Element e = new Element("MasterVolume");
                e.setAttribute("volume","50.0");
                root.addContent(e);
                // The newline text after the element keeps each added element on its own line in
                // the saved file.
                root.addContent("\n");
            }
            
            Element cv = root.getChild("configVersion");
            if (cv == null) {
                Element e = new Element("configVersion");
                e.setAttribute("v","1.102");
                root.addContent(e);
                root.addContent("\n");
            } else {
                cv.setAttribute("v","1.102");
            }
            
            Main.config.saveXmlToFile(Main.config.configXML,"/conf/config.xml");
        }
    }
    
    private static void runMigrationTo1103() {
        System.out.println("Running migrations to v 1.103");
        new File(Main.baseDir + "/conf/1").mkdir();
        List<String> filesToCopy = Arrays.asList("actionbuttons.xml","desktop.xml");
        for (String file : filesToCopy) {
            // moveFile's result is ignored here, so a missing file only prints a stack trace and
            // the step carries on.
            moveFile(file,"1/" + file,true);
        }
        
        Element root = Main.config.configXML.getRootElement();
        if (root != null) {
            Element cv = root.getChild("configVersion");
            // Assumes configVersion exists; the 1.102 step adds it whenever root is present.
            cv.setAttribute("v","1.103");
            Main.config.saveXmlToFile(Main.config.configXML,"/conf/config.xml");   
        }
        Main.config.saveProfileXML();
    }
    
    private static void runMigrationTo1104() {
        System.out.println("Running migrations to v 1.104");
        List<String> filesToCopy = Collections.singletonList("keybinding.xml");
        ArrayList<Profile> currentProfiles = ProfileManager.getInstance().getProfileArray();
        for (String file : filesToCopy) {
            boolean copied = true;
            for (Profile profile : currentProfiles) {
                // Each profile gets its own copy in a folder named by its id, and &= keeps copied
                // true only if every copy succeeded; with no profiles the loop is skipped and
                // copied stays true.
                copied &= moveFile(file,profile.getId() + "/" + file,false);
            }
            
            // The file is kept unless every profile got its copy.
            try {
                if (copied) Files.delete(Paths.get(Main.baseDir + "/conf/", file));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Element root = Main.config.configXML.getRootElement();
        if (root != null) {
            Element cv = root.getChild("configVersion");
            cv.setAttribute("v","1.104");
            Main.config.saveXmlToFile(Main.config.configXML,"/conf/config.xml");   
        }
        Main.config.saveProfileXML();
    }
    
    private static void runMigrationTo1105() {
        System.out.println("Running migrations to v 1.105");
        Element root = Main.config.configXML.getRootElement();

        if (root != null) {
            if (root.getChild("Font") == null) {
                Element e = new Element("Font");
                // The Font element is added only when none exists, so an existing setting is left
                // untouched.
                e.setAttribute("size","0");
                root.addContent(e);
                root.addContent("\n");
            }
            
            Element cv = root.getChild("configVersion");
            if (cv == null) {
                Element e = new Element("configVersion");
                e.setAttribute("v","1.105");
                root.addContent(e);
                root.addContent("\n");
            } else {
                cv.setAttribute("v","1.105");
            }
            
            Main.config.saveXmlToFile(Main.config.configXML,"/conf/config.xml");
        }
    }
}
