package com.garvetec.batclient.interfaces;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Triggers for plugins and scripts. Triggers made through newTrigger and newMatchHilite are marked
 * as from a script file, so they are not saved and are removed on reload.
 */
public interface TriggerManager {
	public Trigger newTrigger(String name, String regexp, String body, boolean gag, boolean hiliteAll, boolean hiliteMatch, Color[] hiliteColors, int hiliteStyle);
	public Trigger newTrigger(int order, String name, String regexp, String body, boolean gag, boolean hiliteAll, boolean hiliteMatch, Color[] hiliteColors, int hiliteStyle);
	public Trigger newTrigger(int order, String scriptName, String name, String regexp, String body, boolean gag, boolean hiliteAll, boolean hiliteMatch, Color[] hiliteColors, int hiliteStyle);
	public Trigger newTrigger(String name, String regexp, String body);
	public Trigger newTrigger(int order, String name, String regexp, String body);
	public Trigger newMatchHilite(String name, String regexp, Color[] colors, int fontStyle);
	public ArrayList<Trigger> getTriggerArray();
	public void createHilite(String input);
	public void createTrigger(String input, boolean gag);
	public void removeTrigger(Trigger trigger);
	public void removeTrigger(String name);
	public void reorderTriggers();
}
