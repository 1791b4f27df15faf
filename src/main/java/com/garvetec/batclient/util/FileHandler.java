/*
 * Static helpers for reading and writing text, and for picking files through Swing dialogs.
 * fetchURLContent and both loadString variants read line by line and end every line with "\n".
 * Line terminators are therefore normalised, and non-empty input always gains a final newline.
 * readFileAsString copies characters unchanged. saveString writes a string out. The two chooser
 * methods show a JFileChooser limited to one BCSFilter and return a File, or null when nothing
 * usable was picked. Text is decoded and encoded with the platform default charset.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.scripting.BCSFilter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public abstract class FileHandler
{


    /**
     * Reads the whole resource as text and ends every line with "\n". On any I/O failure it prints
     * the trace and throws it, so the caller can show the failure.
     */
    public static String fetchURLContent(URL url) throws IOException
    {


        InputStream is = null;
        DataInputStream dis;
        String line;
        StringBuffer sb = new StringBuffer();

        try
        {
            is = url.openStream();       // throws an IOException
            dis = new DataInputStream(new BufferedInputStream(is));

            BufferedReader reader = new BufferedReader(new InputStreamReader(dis));

            // readLine strips "\n", "\r" or "\r\n", so the text "a\r\nb" comes back as "a\nb\n".
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
                sb.append("\n");

            }
        }
        catch (MalformedURLException mue)
        {
            mue.printStackTrace();
            throw mue;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            throw ioe;
        }
        finally
        {
            try
            {
                // is stays null if openStream threw, so the close is guarded; a failure while
                // closing is swallowed so it cannot replace the result or the exception already
                // being thrown.
                if (is != null) is.close();
            }
            catch (IOException ioe)
            {
                // ignored on close
            }
        }

        return sb.toString();
    }


    // Loads text from the stream and returns it as a String.
    // This should keep the line breaks intact.
    public static synchronized String loadString(InputStream is) throws Exception
    {
        try
        {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null)
                sb.append(line + "\n");
            // Closing the reader also closes the stream passed in, so the caller cannot read from
            // it afterwards.
            reader.close();
            return sb.toString();
        } catch (Exception e)
        {
            // Any failure, including a null stream, is printed to standard output and rethrown
            // unchanged.
            System.out.println("" + e);
            throw e;
        }
    }


    /**
     * Same line-by-line reading as the InputStream variant, but it opens the file itself; a
     * missing file raises FileNotFoundException, which is printed and rethrown.
     */
    public static synchronized String loadString(File file) throws Exception
    {
        try
        {
            BufferedReader reader = new BufferedReader(
                    new FileReader(file));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null)
                sb.append(line + "\n");
            reader.close();
            return sb.toString();
        } catch (Exception e)
        {
            System.out.println("" + e);
            throw e;
        }
    }


    /**
     * Copies the file in 1024-char chunks, keeping every line terminator as it is and adding
     * nothing at the end; an empty file gives "". Unlike the synchronized loaders it takes no
     * lock.
     */
    public static String readFileAsString(File file) throws java.io.IOException
    {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(file));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1)
        {
            // Only the first numRead chars of buf are valid, since a read, the last one
            // especially, can return fewer than 1024.
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
            buf = new char[1024];
        }
        reader.close();
        return fileData.toString();
    }

    // Saves the text in string to the given file.
    // Returns true if successful; rethrows the exception
    // if there was a problem.
    public static synchronized boolean saveString(File file, String data) throws Exception
    {
        try
        {
            // FileWriter creates the file or truncates an existing one before anything is written.
            BufferedWriter out = new BufferedWriter(
                    new FileWriter(file));
            out.write(data, 0, data.length());
            out.flush();
            out.close();
            // true is the only value returned; every failure, such as null data or an unwritable
            // path, is printed and rethrown instead.
            return true;
        } catch (Exception e)
        {
            System.out.println("" + e);
            throw e;
        }
    }


    public static File chooseOpenFile(
            JDesktopPane desktop, BCSFilter filter, String dir)
    {
        JFileChooser chooser = new JFileChooser(dir);
        chooser.addChoosableFileFilter(filter);
        // dir is the starting folder; turning off the accept-all filter leaves the BCSFilter as
        // the only filter to choose.
        chooser.setAcceptAllFileFilterUsed(false);

        int returnVal = chooser.showOpenDialog(desktop);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File loadFile = chooser.getSelectedFile();
            // A name typed into the dialog can point at a file that does not exist; that case
            // returns null just like a cancel.
            if (loadFile.exists())
            {
                return loadFile;
            } else
            {
                return null;
            }
        }

        return null;
    }


    public static File chooseSaveFile(
            JDesktopPane desktop, BCSFilter filter, String dir)
    {
        JFileChooser chooser = new JFileChooser(dir);
        chooser.addChoosableFileFilter(filter);
        chooser.setAcceptAllFileFilterUsed(false);
        int returnVal = chooser.showSaveDialog(desktop);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File saveFile = chooser.getSelectedFile();
            // Appends the filter's extension when the name lacks it; with an extension of ".txt",
            // "notes" becomes "notes.txt" while "notes.txt" stays as is.
            if (!saveFile.getName().endsWith(filter.getExtension()))
            {
                saveFile = new File(saveFile.getPath() + filter.getExtension());
            }
            if (saveFile.exists())
            {
                int choice = JOptionPane.showConfirmDialog(desktop,
                        "Do you wish to overwrite existing file '" + saveFile.getName() + "'?",
                        "Confirm save",
                        JOptionPane.YES_NO_OPTION);
                // Anything other than No or closing the dialog counts as agreement, so Yes returns
                // the file and the other two return null.
                if ((choice != JOptionPane.NO_OPTION) && (choice != JOptionPane.CLOSED_OPTION))
                {
                    return saveFile;
                } else
                {
                    return null;
                }
            } else
            {
                return saveFile;
            }
        }
        return null;
    }

}
