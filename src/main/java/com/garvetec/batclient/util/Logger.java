/*
 * Appends text messages to one file, flushing each; the constructor reads the file's old content,
 * reopens it for writing and, unless overwriting, writes that content back first. log does nothing
 * while playback mode is on, or once abort has cleared the file and writer.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.Main;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger
{
    public Logger(File file)
    {
        this(file,true);
    }

    public Logger(File file,boolean overwrite)
    {
        this.file = file;
        System.out.println("Creating logger...");
        String content = "";
        try
        {
            System.out.println("Loading content from file...");
            content = FileHandler.readFileAsString(file);
            System.out.println("Finished loading content.");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        try
        {
			// Opening without an append flag truncates the file, which is why its content was read
			// beforehand.
			writer = new FileWriter(file);
			
			//Only append if we aren't manually overwriting.
			if (!overwrite)
			{        
				writer.append(content);
			}
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }

        System.out.println("Logger created.");
    }

    public void log(String message)
    {
        if (file == null)
        {
            return;
        }
        
        if (Main.playbackMode) {
            return;
        }
        
        if (writer == null)
        {
            return;
        }
		try
		{
			// Each line feed becomes a carriage return plus line feed, e.g. "a\nb" is written as
			// "a\r\nb".
			message = message.replaceAll("\n", "\r\n");
			writer.write(message);
			writer.flush();
		}
		catch (IOException e)
		{
            System.out.println("Filwriter failed to write to logfile.");
			// A failed write disables the logger for the rest of its life.
			this.abort();
		}
    }

    public void abort()
    {
    	if (writer != null)
    	{
    		
    		try
    		{
    			writer.close();
    		}
    		catch (IOException e)
    		{
    			System.out.println("Failed to close logfile writer.");
    		}
    		writer = null;
    	}
        file = null;
    }

    public File file;
    FileWriter writer;
}
