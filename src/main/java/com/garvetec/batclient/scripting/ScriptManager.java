/*
 * Finds .bcs files under the scripts directory, compiles each into a Script and keeps it in a map
 * keyed by its SCRIPT_NAME, which the lookup, listing and bootup methods read. load discards the
 * map and walks the directory tree. loadScript drops a script whose SCRIPT_ON is false, binds
 * shared managers as interpreter variables and stores the script. bootup only reaches scripts
 * already in the map, so it has to follow load.
 */
package com.garvetec.batclient.scripting;

import bsh.EvalError;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.desktop.ScriptFrame;
import com.garvetec.batclient.sound.SoundManager;
import com.garvetec.batclient.util.BatTooltipManager;
import com.garvetec.batclient.util.FileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public class ScriptManager {

    /**
     * Built once at class initialization from Main.baseDir, so a later change to Main.baseDir does
     * not move it.
     */
    public static String baseDir = Main.baseDir + "/scripts/";

    /**
     * Keyed by each script's SCRIPT_NAME, not its file name; load replaces the whole map instead
     * of clearing it.
     */
    private HashMap<String, Script> map = new HashMap<>();

    private static ScriptManager instance = new ScriptManager();

    private ScriptManager() {

    }

    public static ScriptManager getInstance() {
        return instance;
    }

    public Script getScript(String name) {
        return map.get(name);
    }

    public void listScripts() {
        StringBuffer buf = new StringBuffer();
        buf.append("Defined scripts:\n");
        buf.append("----------------------------\n");

        Set<Map.Entry<String, Script>> set = map.entrySet();
        Iterator<Map.Entry<String, Script>> i = set.iterator();
        while (i.hasNext()) {
            Map.Entry<String, Script> entry = i.next();
            Script script = entry.getValue();
            // Entries come out in HashMap order, so the listing order is unspecified.
            buf.append("$" + script.getName() + "   " + script.getDescription() + "\n");
        }
        Main.frame.printText("generic", buf.toString(), false);
    }

    public void load(boolean showDialog, ScriptFrame frame) {
        if (frame != null) {
            frame.setCursor(Main.waitCursor);
        }
        Main.frame.printText("generic", "Reloading scripts started:\n", false);

        // clean up script generated triggers & macros
        TriggerManager.getInstance().removeBootupTriggers();
        MacroManager.getInstance().removeBootupMacros();

        // The reset happens before the directory check, so scripts deleted from disk disappear,
        // and a missing directory leaves the map empty.
        map = new HashMap<>();
        File scriptDir = new File(baseDir);
        if (!scriptDir.exists()) {
            System.out.println("ERROR script directory does not exist.");
            // The wait cursor set above must be put back on this early return too, or the frame
            // keeps it.
            if (frame != null) {
                frame.setCursor(Main.defCursor);
            }
            return;
        }

        loadDir(scriptDir);
        // The dialog needs the frame as its parent, so a call with showDialog true but no frame
        // reloads silently.
        if (showDialog && frame != null) {
            JOptionPane.showInternalMessageDialog(frame, "Scripts reloaded.");
        }
        if (frame != null) {
            frame.setCursor(Main.defCursor);
        }
    }

    public void load() {
        load(false, null);
    }

    public Iterator<Map.Entry<String, Script>> getScriptsIterator() {
        return map.entrySet().iterator();
    }

    public void bootup() {
        Set<Map.Entry<String, Script>> set = map.entrySet();
        Iterator<Map.Entry<String, Script>> i = set.iterator();
        boolean scriptPrompt = false;

        Main.frame.printText("generic", "Booting scripts started:\n", false);

        while (i.hasNext()) {
            Map.Entry<String, Script> entry = i.next();
            Script script = entry.getValue();
            // Scripts without a bootup method are skipped without any output line.
            if (script.hasMethod("bootup")) {
                String msg = "  " + script.getName() + " ok!\n";

                try {
                    // net is bound only here; the other four repeat loadScript's bindings with
                    // whatever the getters return at boot time.
                    script.getInterpreter().set("net", Main.net);
                    script.getInterpreter().set("pluginManager", PluginManager.getInstance());
                    script.getInterpreter().set("aliasManager", AliasManager.getInstance());
                    script.getInterpreter().set("soundPlayer", SoundManager.getInstance());
                    script.getInterpreter().set("tooltipManager", BatTooltipManager.getInstance());
                    script.getInterpreter().eval("bootup()");
                    Main.frame.printText("generic", msg);
                } catch (EvalError ee) {
                    Main.frame.printText("generic", "Failed executing bootup() on script " + script.getName() + "\n");
                    ee.printStackTrace();
                    Main.frame.printText("bug", "" + ee + "\n");
                }
            }
        }
        Main.frame.printText("generic", "Booting scripts finished.\n", false);
    }

    /**
     * Returns the scripts defining a method with exactly this name, in map order; the result is an
     * empty list, not null, when none do.
     */
    public ArrayList<Script> getScripts(String method) {
        ArrayList<Script> list = new ArrayList<>();
        Set<Map.Entry<String, Script>> set = map.entrySet();
        Iterator<Map.Entry<String, Script>> i = set.iterator();

        while (i.hasNext()) {
            Map.Entry<String, Script> entry = i.next();
            Script script = entry.getValue();
            if (script.hasMethod(method)) {
                list.add(script);
            }
        }
        return list;
    }

    private void loadDir(File dir) {
        // listFiles returns null when dir is not a directory or cannot be read; that case loads
        // nothing.
        File files[] = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                loadDir(file);
            } else {
                // The suffix check is case-sensitive, so a file ending in ".BCS" is ignored.
                if (file.getName().endsWith(".bcs")) {
                    loadScript(file);
                }
            }
        }
    }

    public void loadScript(File file) {
        loadScript(file, false);
    }

    public void loadScript(File file, boolean overwrite) {
        try {
            Main.frame.printText("general", "Loading script file: " + file.getName() + "\n");

            String code = FileHandler.loadString(file);
            Script script = new Script(file, code);
            // The whole file is evaluated before SCRIPT_ON or SCRIPT_NAME is read, so its
            // top-level statements run even for a script that is then excluded.
            script.compile(); // compile script

            // check if script is ON
            try {
                if (script.getVariable("SCRIPT_ON") != null) {
                    boolean on = ((Boolean) (script.getInterpreter().eval("SCRIPT_ON"))).booleanValue();
                    if (on == false) {
                        Main.frame.printText("general", "SCRIPT_ON=false. Excluded from loading.\n");
                        return;
                    }
                }
            } catch (Exception e) {
                // a missing or non-boolean SCRIPT_ON means the script is loaded
            }

            // set interpreter config for script
            script.getInterpreter().set("directory", file.getParentFile());
            script.getInterpreter().set("triggerManager", TriggerManager.getInstance());
            script.getInterpreter().set("clientGUI", Main.frame);
            script.getInterpreter().set("gvars", GlobalManager.getInstance());
            script.getInterpreter().set("macroManager", MacroManager.getInstance());
            script.getInterpreter().set("pluginManager", PluginManager.getInstance());
            script.getInterpreter().set("aliasManager", AliasManager.getInstance());
            script.getInterpreter().set("soundPlayer", SoundManager.getInstance());
            script.getInterpreter().set("tooltipManager", BatTooltipManager.getInstance());

            // A non-String SCRIPT_NAME throws ClassCastException, which the outer catch reports as
            // a load exception.
            String name = (String) script.getInterpreter().eval("SCRIPT_NAME");
            if (name == null) {
                Main.frame.printText("general", "No SCRIPT_NAME defined for script in file: " + file.getName() + "\n");
                return;
            }

            // Example: two files both set SCRIPT_NAME to "x". The first one loaded keeps the slot
            // unless overwrite is true, in which case the later file replaces it. During load,
            // which file comes first depends on listFiles order.
            if (map.get(name) != null) {
                if (!overwrite) {
                    Main.frame.printText("general", "Duplicate script not loaded: " + name + " from file: " + file.getName() + "\n");
                    return;
                } else {
                    // replace with new script
                    map.remove(name);
                    map.put(name, script);
                }
            } else {
                map.put(name, script);
            }
            // The name is set only once the script is stored, so every script in the map has one;
            // excluded and rejected scripts return earlier without it.
            script.setName(name);
        } catch (Exception e) {
            Main.frame.printText("general", "Exception when loading script file: " + file.getName() + "\n");
            Main.frame.printText("bug", e + "\n");
            e.printStackTrace();
        }
    }
}
