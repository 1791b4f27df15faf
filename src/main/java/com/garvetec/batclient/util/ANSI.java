/*
 * Maps ANSI SGR colour and style codes onto a mutable ANSIData, using a palette held per instance.
 * The static colours give the defaults, and the constructor copies them into the instance_ fields.
 * parseChainedAnsi splits a chained parameter string such as "1;31" and sends each number in turn
 * to switchAnsi, which updates the foreground, background and style flags. setAnsi lets the user
 * change a palette slot, which then affects every later code that reads it. colorToHex turns a
 * colour into a six-digit hex string.
 */
package com.garvetec.batclient.util;

import java.awt.Color;
import java.io.Serializable;
import java.util.StringTokenizer;

// ANSI colour palette and SGR code handling
public class ANSI implements Serializable
{
	static final long serialVersionUID = -6405582240928711935L;
	/**
	 * Escape character (code 27) that starts ANSI control sequences.
	 */
	public static char ESC=(char)27;
    /**
     * Default palette, one letter per colour: lowercase is normal intensity and uppercase is
     * bright; k is black and K dark grey. These only seed the instance fields and are never
     * changed by setAnsi.
     */
    public static final Color b = new Color(0,0,127 );
    public static final Color B = new Color(0,0,255 );
    public static final Color g = new Color(0,127, 0 );
    public static final Color G = new Color(0,255, 0 );
    public static final Color c = new Color(0,127, 127 );
    public static final Color C = new Color(0,255, 255 );
    public static final Color r = new Color(127,0, 0 );
    public static final Color R = new Color(255,0, 0 );
    public static final Color m = new Color(127, 0, 127 );
    public static final Color M = new Color( 225,0, 255 );
    public static final Color y = new Color(127, 127, 0 );
    public static final Color Y = new Color( 255,255, 0 );
    public static final Color k = Color.black;
    public static final Color K = new Color( 63, 63, 63 );
    public static final Color w = new Color( 195, 195, 195 );
    public static final Color W = new Color( 255, 255, 255 );
    public static final Color black = java.awt.Color.BLACK;
    public Color bg;

    /**
     * Working palette read by switchAnsi. instance_bg is the default background that codes 0 and
     * 49 restore, and the letter fields are the slots that setAnsi replaces.
     */
    public   Color instance_bg;
    public  Color instance_b ;
    public  Color instance_B ;
    public  Color instance_g ;
    public  Color instance_G ;
    public  Color instance_c ;
    public  Color instance_C ;
    public  Color instance_r ;
    public  Color instance_R ;
    public  Color instance_m ;
    public  Color instance_M ;
    public  Color instance_y ;
    public  Color instance_Y ;
    public  Color instance_k ;
    public  Color instance_K ;
    public  Color instance_w ;
    public  Color instance_W ;






    /**
     * Applies each semicolon-separated number in code to data, from left to right, so later codes
     * build on the state set by earlier ones.
     */
    public  void parseChainedAnsi(boolean lightBold, String code, ANSIData data)
    {
        StringTokenizer st = new StringTokenizer( code, ";" );
        // StringTokenizer skips empty tokens, so both "" and ";" come here as a reset, and "1;;31"
        // gives just two codes.
        if( !st.hasMoreTokens() )
        {
            // reset code (\033[m)
            switchAnsi(lightBold,0, data);
            return;
        }
        String token = "";
        while( st.hasMoreTokens() )
        {
            token = st.nextToken();
            try
            {
                // Order matters because bold is read when a colour code runs: "1;31" gives bright
                // R, while "31;1" leaves the normal r colour and only sets the flag.
                int c = Integer.parseInt( token );
                switchAnsi(lightBold, c, data );

            } catch( Exception e )
            {
                // A non-numeric token resets data and ends the chain, which undoes the codes
                // before it and skips the ones after it: "1;x;31" ends as plain default text.
                System.out.println( e );
                e.printStackTrace();
                switchAnsi(lightBold, 0 , data);

                return;
            }
        }

    }
    /**
     * Each channel must be in 0–255, or the Color constructor throws IllegalArgumentException.
     */
    public  void setAnsi( String code, int r, int g, int b )
    {
        Color c = new Color(r, g, b );
        setAnsi(code,c);
    }

    public  void setAnsi( String code, Color c )
    {
        // Only the first character picks the slot, and case matters: "R" sets the bright red slot
        // and "r" the normal one. A letter outside the sixteen cases changes nothing, and the
        // string must hold at least one character.
        char ch = code.charAt( 0 );
        switch(ch)
        {
            case 'B': instance_B = c;
                break;
            case 'C': instance_C = c;
                break;
            case 'G': instance_G = c;
                break;
            case 'K': instance_K = c;
                break;
            case 'M': instance_M = c;
                break;
            case 'R': instance_R = c;
                break;
            case 'W': instance_W = c;
                break;
            case 'Y': instance_Y = c;
                break;
            case 'b': instance_b = c;
                break;
            case 'c': instance_c = c;
                break;
            case 'g': instance_g = c;
                break;
            case 'k': instance_k = c;
                break;
            case 'm': instance_m = c;
                break;
            case 'r': instance_r = c;
                break;
            case 'w': instance_w = c;
                break;
            case 'y': instance_y = c;
                break;
        };
    }

    /**
     * Applies one SGR code to data. Any code without a case here, such as 38 or 90, leaves data
     * unchanged.
     */
    public  void switchAnsi(boolean lightBold, int code, ANSIData data)
    {
        Color swap = null;
        switch(code)
        {
            // Reset also clears reverse while it restores both colours, so a swap made by code 7
            // is dropped without being undone. The italic and reset fields of data are not
            // touched.
            case 0:// Reset
                data.fg = instance_w;
                data.bg = instance_bg;
                data.bold = false;
                data.underline = false;
                data.reverse = false;
                data.flash = false;
                break;
            // Returning here has the same effect as break, because nothing follows the switch.
            case 1: // HighLight
                data.bold = true;
                return;
            case 22: // Normal intensity
                data.bold = false;
                break;
            case 4: // Underscore.
                data.underline = true;
                break;
            case 24: // Underline off
                data.underline = false;
                break;
            // Codes 7 and 27 swap fg and bg only when they change data.reverse, so a repeated 7, or a
            // 27 after a reset, leaves the colours alone.
            case 27: // Reverse off
                if (!data.reverse)
                    break;
                data.reverse = false;
                swap = data.fg;
                data.fg = data.bg;
                data.bg = swap;
                break;
            case 7: // Reverse
                if (data.reverse)
                    break;
                data.reverse = true;
                swap = data.fg;
                data.fg = data.bg;
                data.bg = swap;
                break;
            case 5: // blink
                data.flash = true;
                break;
            // Foreground codes 30–37 take the bright palette slot when bold is set and the normal
            // one otherwise, using the bold value at the moment the code is applied.
            case 30:
                if( data.bold == false )
                    data.fg = instance_k;
                else if( data.bold )
                    data.fg = instance_K;
                break;
            case 31:
                if( data.bold == false )
                    data.fg = instance_r;
                else if( data.bold )
                    data.fg = instance_R;
                break;
            case 32:
                if( data.bold == false )
                    data.fg = instance_g;
                else if( data.bold)
                    data.fg = instance_G;
                break;
            case 33:
                if( data.bold == false )
                    data.fg = instance_y;
                else if( data.bold )
                    data.fg = instance_Y;
                break;
            case 34:
                if( data.bold == false )
                    data.fg = instance_b;
                else if( data.bold )
                    data.fg = instance_B;
                break;
            case 35:  // Magenta
                if(data.bold == false )
                    data.fg = instance_m;
                else if( data.bold )
                    data.fg = instance_M;
                break;
            // Background codes 40–47 always use the normal-intensity slot, whatever the bold flag.
            case 40: //black background
                data.bg = instance_k;
                break;
            case 41:
                data.bg = instance_r;
                break;
            case 42:
                data.bg = instance_g;
                break;
            case 43:
                data.bg = instance_y;
                break;
            case 44:
                data.bg = instance_b;
                break;
            case 45: // Magenta background
                data.bg = instance_m;
                break;
            // Returns to the default background rather than to any palette colour.
            case 49:
                data.bg = instance_bg;
                break;
            case 46:
                data.bg =  instance_c;
                break;
            case 47:
                data.bg =  instance_w;
                break;
            case 36:   // Cyan
                if(data.bold == false )
                    data.fg= instance_c;
                else if( data.bold )
                    data.fg= instance_C;
                break;
            case 37:  // White
                if(data.bold == false )
                    data.fg= instance_w;
                else if( data.bold )
                    data.fg= instance_W;
                break;
        }
    }


    /**
     * Gives six uppercase hex digits RRGGBB with no prefix, and alpha is ignored. For example red
     * 200 gives the nibbles 12 and 8, which become "C8".
     */
    public static String colorToHex( Color col )
    {
         int r = col.getRed();
         int g = col.getGreen();
         int b = col.getBlue();
         // Each channel is split into its high and low nibble, each in 0–15.
         int ints[] = { r / 16, r % 16, g / 16, g % 16, b / 16, b % 16 };
         byte hex[] = new byte[6];

         // map each nibble to its ASCII hex digit
         for( int i=0; i < 6; i++)
        {

          // Adding 7 jumps the gap between '9' (57) and 'A' (65): nibble 10 becomes 17, then 17 +
          // 48 = 65, which is 'A'.
          if( ints[i] > 9 ) ints[i] += 7;
      
          // 48 is ASCII '0', so nibble 0–9 maps to '0'–'9'.
          ints[i] += 48;

          hex[i] = (byte) ints[i];
        }
         return new String(hex);
    }


    /**
     * Starts every palette slot at its static default and sets the reset background from bg.
     */
    public ANSI( Color fg, Color bg )
    {
           instance_bg = bg;
           instance_b = b;
           instance_r = r;
           instance_m = m;
           instance_y = y;
           instance_k = k;
           instance_c = c;
           instance_w = w;

           instance_g = g;
           instance_B = B;
           instance_R = R;
           instance_M = M;
           instance_Y = Y;
           instance_K = K;
           instance_C = C;
           instance_W = W;
           instance_G = G;
    }
}
