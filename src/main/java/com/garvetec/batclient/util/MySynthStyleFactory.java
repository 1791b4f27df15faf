/*
 * Wraps another Synth style factory and returns its styles unchanged. Styles for internal frames
 * and their title panes are first wrapped in a TranslucentSynthStyle.
 */
package com.garvetec.batclient.util;

import javax.swing.JComponent;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.plaf.synth.SynthStyleFactory;

public class MySynthStyleFactory extends SynthStyleFactory
{
    private SynthStyleFactory wrappedFactory;

    public MySynthStyleFactory(SynthStyleFactory factory)
    {
        wrappedFactory = factory;
    }

    @Override
    public SynthStyle getStyle(JComponent c, Region id)
    {
        SynthStyle s = wrappedFactory.getStyle(c, id);
        if ((id == Region.INTERNAL_FRAME_TITLE_PANE)
             || (id == Region.INTERNAL_FRAME))
        {
            s = new TranslucentSynthStyle(s);
            // Prints on every such request.
            System.out.println("SETTING TRANS STYLE");
        }
        return s;
    }
}
