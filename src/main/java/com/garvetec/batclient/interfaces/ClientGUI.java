/*
 * Gathers what plugins and scripts may call on the main window. They can create desktop windows
 * and client-styled widgets, print plain or attributed text, send commands and query the player
 * name and sound. The print overloads differ in the target, a channel or a named window, and in
 * the flags they take: useTriggers, and catchAll on some channel forms. The other methods reach
 * shared client objects: the tooltip manager, the sound player and the wallpaper.
 */
package com.garvetec.batclient.interfaces;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * The main window as seen by plugins and scripts.
 */
public interface ClientGUI {
	public BatWindow createBatWindow(String name, int x, int y, int width, int height);
	public String getBaseDirectory();
	public BatTooltipManager getBatTooltipManager();
	public SoundPlayer getSoundPlayer();
	public void setWallpaper(String imagePath);
	public void setWallpaper(String imagePath, float brightness);

	public BatScrollPane createScrollPane(Component view);
	public BatScrollPane createScrollPane(Component view, int verticalPolicy, int horizontalPolicy);
	public BatButton createBatButton(String title, ActionListener listener);
	public BatTextArea createBatTextArea();

	/**
	 * The printText and printAttributedString overloads address a channel by name.
	 */
	public void printText(String channel, String msg);
	public void printText(String channel, String msg, boolean useTriggers);
	public void printText(String channel, String msg, boolean useTriggers, boolean catchAll);
	public void printText(String channel, String message, String htmlColorCode);
	public void printAttributedString(String channel, ParsedResult msg);
	public void printAttributedString(String channel, ParsedResult message, boolean useTriggers);
	public void printAttributedString(String channel, ParsedResult message, boolean useTriggers, boolean catchAll);
	/**
	 * The ...ToWindow overloads address a window by its name instead of a channel.
	 */
	public void printTextToWindow(String windowname, String text);
	public void printTextToWindow(String windowname, String msg, boolean useTriggers);
	public void printAttributedStringToWindow(String windowname, ParsedResult msg);
	public void printAttributedStringToWindow(String windowname, ParsedResult text, boolean useTriggers);
	public void printPrompt(String message);
	public void doCommand(String cmd);
	public void doCommand(String cmd, ArrayList<String> vars);
	public void clearChannel(String channel);
	public void cls(String channel);

	public String getPlayerName();
	public boolean soundAvailable();
	public void setActionButton(int type, int button, String title, String action, String customImageURL);
}
