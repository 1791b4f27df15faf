/*
 * Holds the current text style (colours and flags) that ANSI.switchAnsi changes in place as codes
 * arrive.
 */
package com.garvetec.batclient.util;

import java.awt.Color;

public class ANSIData
{
    public Color fg;
    public Color bg;
    public boolean flash;
    public boolean bold;
    public boolean reverse;
    public boolean underline;
    public boolean reset;
    public boolean italic;
    /**
     * Starts from plain text: foreground ANSI.w, the given background and every flag false.
     */
    public ANSIData (Color bg )
    {
        this.fg = ANSI.w;
        this.bg = bg;
        this.flash = false;
        this.bold = false;
        this.reverse = false;
        this.underline = false;
        this.reset = false;
        this.italic = false;
    }

    /**
     * italic is not a parameter here and always starts false.
     */
    public ANSIData( Color fg, Color bg, boolean flash, boolean bold, boolean reverse, boolean underline, boolean reset )
    {
        this.fg = fg;
        this.bg = bg;
        this.flash = flash;
        this.bold = bold;
        this.reverse = reverse;
        this.underline = underline;
        this.reset = reset;
        this.italic = false;
    }
}
