package com.garvetec.batclient.util;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.ProgressMonitor;

public abstract class Unzipper {

  /**
   * A convenience method for unzipping zip files.
   *
   * @param file The zip file to unzip.
   * @param parentComponent The parent of the progress monitor.
   * @param outputDir The directory to unzip the contents of the zip file to.
   * @param GUI Whether to show a progress monitor.
   * @exception ZipException A problem with the ZIP.
   * @exception IOException There was a problem accessing the file.
   */
  public static void unzip(File file, Component parentComponent, File outputDir,boolean GUI)
    throws ZipException, IOException
  {
    try (ZipFile zip = new ZipFile(file)) {
      unzip(zip, parentComponent, outputDir,GUI);
    }
  }
  
  
  public static void unzip(File file, int mode, Component parentComponent, File outputDir)
          throws IOException {
      try (ZipFile zip = new ZipFile(file, mode)) {
          unzip(zip, parentComponent, outputDir, true);
      }
  }

  /**
   * A convenience method for unzipping zip files.
   *
   * @param name The name of the zipfile to unzip.
   * @param parentComponent The parent of the progress monitor.
   * @param outputDir The directory to unzip the contents of the zip file to.
   * @exception IOException There was a problem accessing the file.
   */
  public static void unzip(String name, Component parentComponent, File outputDir)
    throws IOException {
    try (ZipFile zip = new ZipFile(name)) {
      unzip(zip, parentComponent, outputDir,true);
    }
  }

  /**
   * Unzips the contents of the specified zip file to the specified output
   * directory.
   *
   * @param zip The zip to unzip.
   * @param parentComponent The parent of the progress monitor.
   * @param outputDir The directory to unzip the contents of the zip file to.
   * @param GUI Whether to show a progress monitor.
   * @exception IOException There was a problem accessing the file.
   */
  public static void unzip(ZipFile zip, Component parentComponent, File outputDir, boolean GUI)
    throws IOException
  {
    if (zip == null) {
      throw new NullPointerException("zip file is null");
    }
    
    int size = zip.size();
    if (size > 0) {
      if (outputDir == null) {
        throw new NullPointerException("outputDir is null");
      }
      if (!outputDir.exists()) {
        outputDir.mkdirs();
      }

      ProgressMonitor monitor = null;
      
      if (GUI)
      {
	      monitor = new ProgressMonitor(parentComponent, "Unpacking " + zip.getName() + "...", "", 0, size);    
	      monitor.setMillisToDecideToPopup(0);
	      monitor.setMillisToPopup(0);
      }
      
      String outputRoot = outputDir.getCanonicalPath() + File.separator;
      Enumeration entries = zip.entries();
      int i = 0;
      while (entries.hasMoreElements()) {
        ZipEntry entry = (ZipEntry)entries.nextElement();
        System.out.println("ZipEntry: " + entry.getName());
        if (monitor != null) {
	        monitor.setNote(entry.getName());
        }

        File file = new File(outputDir, entry.getName());
        // Skip entries that would be written outside the output directory.
        if (!file.getCanonicalPath().startsWith(outputRoot)) {
          continue;
        }
        System.out.println("Unzipping entry to file: " + file.getPath());
        file.getParentFile().mkdirs();
        if (!entry.isDirectory()) {
          InputStream in = null;
          OutputStream out = null;
          try {
            in = new BufferedInputStream(zip.getInputStream(entry));
            out = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[512];
            int n = 0;
            while ((n = in.read(buffer)) > -1) {
              out.write(buffer, 0, n);
            }
            out.flush();
            i++;
            if (monitor != null) {
	            monitor.setProgress(i);
            }
          } finally {
            if (out != null) {
              out.close();
            }
            if (in != null) {
              in.close();
            }
          }
        }
      }
      if (monitor != null) {
	      monitor.close();
      }
    }
  }

  /**
   * Command-line entry point.
   *
   * @param args Command-line arguments.
   */
  public static void main(String[] args)
    throws ZipException, IOException
  {
    if (args.length != 2) {
      System.err.println("Usage: java Unzipper <zip file> <output dir>");
      return;
    }
    unzip(args[0], null, new File(args[1]));
    System.exit(0);
  }
}
