/*
 * Value pairing a byte-sized code with a modifier mask, used as the lookup key for special key
 * bindings in a Hashtable.
 */
package com.garvetec.batclient.util;

import javax.swing.KeyStroke;

public class HotKey
{
    byte key;
    int mask;

    public HotKey(byte key, int mask)
    {
        this.key = key;
        this.mask = mask;
    }

    public HotKey(KeyStroke stroke)
    {
        key = (byte) stroke.getKeyCode();
        mask = stroke.getModifiers();
    }

    public boolean equals(HotKey hotKey)
    {
        if (key == hotKey.key && mask == hotKey.mask)
            return true;
        return false;
    }

    public boolean equals(Object object)
    {
        if (object instanceof HotKey)
            return equals((HotKey) object);
        return false;
    }

    public String toString()
    {
        return "[key:" + key + " mask:" + mask + "]";
    }

    public int hashCode()
    {
        // Equal keys give equal sums; key 5 with mask 3 collides with key 3 with mask 5.
        return key + mask;
    }
}
