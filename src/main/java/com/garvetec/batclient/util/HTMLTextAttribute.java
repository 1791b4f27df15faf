/*
 * Text attribute, always named "html", that carries a URL string; the shared htmlAttribute
 * instance uses "html" as its URL too.
 */
package com.garvetec.batclient.util;

import java.text.AttributedCharacterIterator;

public class HTMLTextAttribute extends AttributedCharacterIterator.Attribute
{
    String url;
    public static final HTMLTextAttribute htmlAttribute =
            new HTMLTextAttribute("html");
    public static final Object attribute = new String("html");

    public HTMLTextAttribute(String url)
    {
        super("html");
        this.url = url;
    }

    public String getURL()
    {
        return url;
    }

}
