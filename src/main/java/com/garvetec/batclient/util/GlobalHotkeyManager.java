/*
 * One queue instance, pushed onto the system event queue when the class loads, sees every AWT
 * event before normal dispatch. A key event is first checked against a table of HotKey bindings
 * for three particular character codes, then against an InputMap of KeyStroke bindings. When an
 * action is found, it is run and the event is consumed. The fubar and specFubar flags also consume
 * the event that follows a triggered action. Separately, a key event reaching a BatTextPane or
 * JTabbedPane without Ctrl asks for focus to return to the last used command line.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.desktop.BatTextPane;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.InputMap;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class GlobalHotkeyManager extends EventQueue
{
    private static final boolean DEBUG = false;
    private static final GlobalHotkeyManager instance;

    static
    {
        instance = new GlobalHotkeyManager();
        // Pushing replaces the system queue, so dispatchEvent below is called for every event in
        // the application.
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(instance);
    }

    private InputMap map;
    private boolean enable;
    /**
     * fubar is set when an InputMap action fires and is cleared by consuming the next non-special
     * key event, whichever key it is; specFubar works the same way for special keys, and a release
     * of a bound special key also clears it.
     */
    boolean fubar, specFubar;
    Hashtable<HotKey, KeyBindAction> specmap;

    private GlobalHotkeyManager()
    {
        map = new InputMap();
        enable = true;
        fubar = false;
        specFubar = false;
        specmap = new Hashtable<HotKey, KeyBindAction>();
    }

    public static GlobalHotkeyManager getInstance()
    {
        return instance;
    }

    public void setEnabled(boolean enable)
    {
        this.enable = enable;
    }

    public void removeAll()
    {
        // Only the KeyStroke bindings are dropped; entries in specmap stay.
        map = new InputMap();
    }

    public KeyBindAction getKeyBindAction(KeyStroke ks)
    {
        try
        {
            // The cast fails if something other than a KeyBindAction was put in through
            // getInputMap; the trace is then printed and null returned.
            return (KeyBindAction) map.get(ks);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public KeyBindAction getSpecKeyBindAction(HotKey key)
    {
        try
        {
            return specmap.get(key);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public InputMap getInputMap()
    {
        return map;
    }

    public Hashtable getSpecTable()
    {
        return specmap;
    }

    public void addSpecKeyBindAction(HotKey key, KeyBindAction action)
    {
        if (specmap.get(key) != null)
            specmap.remove(key);
        debug("Adding special HotKey: " + key.toString());
        specmap.put(key, action);
    }

    public void removeSpecKeyBinding(HotKey key)
    {
        specmap.remove(key);
    }

    public void addKeyBindAction(KeyStroke key, KeyBindAction action)
    {
        if (map.get(key) != null)
            map.remove(key);
        debug("Adding KeyStroke: " + key.toString());
        map.put(key, action);
    }

    public void removeKeyBinding(KeyStroke key)
    {
        map.remove(key);
    }

    public void debug(String msg)
    {
        if (DEBUG) System.err.println(msg);
    }

    private void dispatchSpec(KeyEvent ke, KeyStroke ks, byte code)
    {
        // The special key is matched by its byte code plus the stroke's modifiers, the two values
        // HotKey's equals and hashCode use.
        HotKey key = new HotKey(code, ks.getModifiers());
        KeyBindAction action = specmap.get(key);
        if (action == null)
        {
            super.dispatchEvent(ke);
        } else
        {
            // the release of a bound special key is only consumed and ends the key stroke
            if (ke.getID() == KeyEvent.KEY_RELEASED)
            {
                ke.consume();
                specFubar = false;
                return;
            }
            // of its press and typed events, every other one is only consumed
            if (specFubar)
            {
                ke.consume();
                specFubar = false;
                return;
            }
            specFubar = true;
            action.actionPerformed(new ActionEvent(ke.getSource(), ke.getID(),
                    "KeyBindAction", ke.getModifiers()));
            ke.consume();
        }
    }

    // Runs bound key actions before the normal event dispatch
    protected void dispatchEvent(AWTEvent event)
    {
        // With enable false no binding runs, but the focus step below and normal dispatch still
        // happen.
        if (event instanceof KeyEvent && enable)
        {
            KeyEvent ke = (KeyEvent) event;
            // For KEY_TYPED the stroke is built from the character, and for press and release from
            // the key code with the release flag, so a binding fires only for the event kind its
            // stroke describes.
            KeyStroke ks = KeyStroke.getKeyStrokeForEvent(ke);
            // The cast keeps the low 8 bits as a signed value, so chars 0x41 and 0x141 both give
            // 65.
            byte code = (byte) ke.getKeyChar();
            if (code == -28 || code == -27 || code == -10)
            {
                dispatchSpec(ke, ks, code);
                return;
            }
            // normally we only want one key press to be processed
            if (fubar)
            {
                ke.consume();
                fubar = false;
                return;
            }
            KeyBindAction action = (KeyBindAction) map.get(ks);
            // A disabled action, such as a KeyBindAction still running its commands, falls through
            // to normal dispatch.
            if (action != null && action.isEnabled())
            {
                action.actionPerformed(
                        new ActionEvent(event.getSource(), event.getID(), "KeyBindAction", ke.getModifiers()));
                fubar = true;
                ke.consume();
                return;
            }
        }

        if (event instanceof KeyEvent && Main.getLastUsedCommandLine() != null)
        {
            KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            Component component = manager.getFocusOwner();
            KeyEvent keyEvent = (KeyEvent) event;
            // Ctrl-held events leave focus where it is; in every case the current event is still
            // dispatched normally afterwards.
            if (!keyEvent.isControlDown() &&
                    (component instanceof BatTextPane || component instanceof JTabbedPane))
                Main.requestFocusOnLastUsedCommandLine();
        }

        super.dispatchEvent(event);
    }

}
