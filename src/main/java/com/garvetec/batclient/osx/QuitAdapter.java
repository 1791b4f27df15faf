package com.garvetec.batclient.osx;

import com.garvetec.batclient.Main;

/**
 * Always returns true after Main.exit(), so a quit request is never refused.
 */
public class QuitAdapter {
    /**
     * Overrides the default quit behaviour. Returns true if it is okay
     * for the application to quit.
     */
    public boolean macquit() {
        Main.exit();
        return true;
    }
}
