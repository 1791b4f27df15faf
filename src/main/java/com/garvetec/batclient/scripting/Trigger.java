/*
 * Holds one trigger: a regular expression compiled into a Pattern, highlight options, and a
 * command string split on semicolons. execute passes the resulting commands one by one to
 * CommandParser together with the match variables. The constructor and setRegexp keep regexp and
 * pattern in step, and the constructor and setCommand do the same for command and cmds.
 */
package com.garvetec.batclient.scripting;

import com.garvetec.batclient.util.ANSI;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class Trigger implements Serializable, com.garvetec.batclient.interfaces.Trigger {

    private String name;
    private String regexp;
    private String command;
    private String cmds[]; //array of commands
    public boolean supress; //supress matched lines?
    public boolean hiliteAll; //hilite entire line?
    public boolean hiliteMatch; //hilite match pattern?
    public int hiliteStyle;
    /**
     * Index 0 also serves as the whole-line color and as the fallback for null entries.
     */
    public Color hiliteColors[]; // Hilite colors, indexed by match position
    /**
     * Starts at 0; only setPriority changes it.
     */
    int priority;
    Pattern pattern;
    boolean active;
    boolean isFromScriptFile;
    String scriptFileName;

    public Trigger(String name, String regex, String command, boolean supress,
            boolean hiliteAll, boolean hiliteMatch, Color hiliteColors[], int hiliteStyle) {
        this.name = name;
        this.regexp = regex;
        this.command = command;
        this.priority = 0;
        this.supress = supress;
        this.active = true;
        // Example: "say hi;;smile" splits into "say hi", "" and "smile"; an empty piece between
        // semicolons is kept, while trailing empty pieces are dropped by split.
        cmds = command.split(";");
        this.hiliteAll = hiliteAll;
        this.hiliteMatch = hiliteMatch;
        this.hiliteColors = hiliteColors;
        this.hiliteStyle = hiliteStyle;
        this.isFromScriptFile = false;
        this.scriptFileName = "";
        // Compiled eagerly, so an invalid regex makes the constructor throw
        // PatternSyntaxException.
        pattern = Pattern.compile(regexp);
    }

    public Trigger() {
        this("", "", "", false, false, false, new Color[0], Font.PLAIN);
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void setActive(boolean b) {
        this.active = b;
    }

    public boolean isFromScriptFile() {
        return this.isFromScriptFile;
    }

    public void setIsFromScriptFile(boolean value) {
        this.isFromScriptFile = value;
    }

    public String getCommand() {
        return this.command;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    @Override
    public void setPriority(int order) {
        this.priority = order;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public void setCommand(String command) {
        this.command = command;
        // Re-splits with the same rules as the constructor, so execute sees the new commands.
        cmds = command.split(";"); // split into individual commands
    }

    public Color getHiliteAllColor() {
        // An empty color array falls back to red.
        if (hiliteColors.length < 1) {
            return Color.RED;
        }
        return hiliteColors[0];
    }

    /**
     * Example with colors [A, null, C]: pos 5 is past the end and gets the last entry C, pos 1 is
     * null and gets the first entry A, and pos 2 gets C. When the needed first entry is itself
     * null, the result is red.
     */
    public Color getHiliteColor(int pos) {

        if (pos >= hiliteColors.length) {
            if (hiliteColors == null || hiliteColors.length < 1 || hiliteColors[0] == null) {
                return Color.red;
            }
            return hiliteColors[hiliteColors.length - 1];
        }

        if (hiliteColors[pos] == null) {
            if (hiliteColors == null || hiliteColors.length < 1 || hiliteColors[0] == null) {
                return Color.red;
            }
            return hiliteColors[0];
        }

        return hiliteColors[pos];
    }

    @Override
    public String getRegexp() {
        return this.regexp;
    }

    public void setRegexp(String regexp) {
        // A bad regex throws before regexp is assigned, so both keep their earlier values.
        pattern = Pattern.compile(regexp);
        this.regexp = regexp;
    }

    public void execute(ArrayList<String> vars) {
        // An empty command, as in the no-argument constructor, splits into a single empty string,
        // so this check returns without calling the parser.
        if (cmds == null || cmds.length < 1 || cmds[0].length() < 1) {
            return;
        }
        // Commands run in array order, each receiving the same vars list.
        for (int i = 0; i < cmds.length; i++) {
            CommandParser.getInstance().doCommand(cmds[i], vars);
        }
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("-------------------------------------\n");
        buf.append("Name: ").append(name).append("\n");
        // The supress flag is printed under the label Gag.
        buf.append("Gag: ").append(supress).append("\n");
        buf.append("Hilite all: ").append(hiliteAll).append("\n");
        buf.append("Hilite match: ").append(hiliteMatch).append("\n");
        buf.append("Regexp: ").append(regexp).append("\n");
        buf.append("Colors: ");
        if (hiliteColors != null) {
            for (Color color : hiliteColors) {
                buf.append(ANSI.colorToHex(color));
                buf.append(" ");
            }
        }
        buf.append("\n");
        buf.append("Body: ").append(command).append("\n");

        return buf.toString();
    }

    @Override
    public String getScriptFileName() {
        return this.scriptFileName;
    }

    public void setScriptFileName(String scriptFileName) {
        this.scriptFileName = scriptFileName;
    }

    public boolean isHiliteAll() {
        return hiliteAll;
    }

    public void setHiliteAll(boolean hiliteAll) {
        this.hiliteAll = hiliteAll;
    }

    public Color[] getHiliteColors() {
        return hiliteColors;
    }

    public void setHiliteColors(Color[] hiliteColors) {
        this.hiliteColors = hiliteColors;
    }

    public boolean isHiliteMatch() {
        return hiliteMatch;
    }

    public void setHiliteMatch(boolean hiliteMatch) {
        this.hiliteMatch = hiliteMatch;
    }

    public int getHiliteStyle() {
        return hiliteStyle;
    }

    public void setHiliteStyle(int hiliteStyle) {
        this.hiliteStyle = hiliteStyle;
    }

    public boolean isSupress() {
        return supress;
    }

    public void setSupress(boolean supress) {
        this.supress = supress;
    }

    public void setName(String name) {
        this.name = name;
    }
}
