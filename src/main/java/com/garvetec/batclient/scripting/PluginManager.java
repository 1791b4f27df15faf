/*
 * Loads plugins from jar files under the plugins directory, creating an object of each class that
 * implements BatClientPlugin and keeping it in a list. Each plugin is handed this manager, the
 * shared global, macro and trigger managers, Main.net and Main.frame through init, and loadPlugin
 * runs after that. Data can then be routed to plugins by class name, and protocol messages are
 * relayed to registered ActionListeners.
 */
package com.garvetec.batclient.scripting;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.interfaces.BatClientPlugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class PluginManager implements com.garvetec.batclient.interfaces.PluginManager {
	private static PluginManager instance = new PluginManager();
	/**
	 * Built once, when the class loads, from the value of Main.baseDir at that moment.
	 */
	public static String baseDir = Main.baseDir + "/plugins/";

	ArrayList<BatClientPlugin> plugins = new ArrayList<BatClientPlugin>();
	ArrayList<ActionListener> protocolListeners = new ArrayList<ActionListener>();

	@Override
	public void processPlugin(String pluginName, Object data) {
		for (BatClientPlugin plugin : plugins) {
			// Compares the full class name ignoring case, and every matching plugin gets the data.
			if (plugin.getClass().getName().equalsIgnoreCase(pluginName)) {
				plugin.process(data);
			}
		}
	}

	public void load() {
		System.out.println("Loading plugins...");
		File dir = new File(baseDir);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			ClassLoader classLoader = getClass().getClassLoader();
			for (File file : files) {
				try {
					if (!file.isDirectory()) {
						JarFile jf = null;
						try {
							jf = new JarFile(file);
						} catch (IOException ioe) {
							System.out.println("Not a Jar file: "
									+ file.getName());
							continue;
						}

						List<URL> urls = new ArrayList<URL>(5);

						urls.add(file.toURI().toURL());

						System.out.println("Jar: " + jf.getName());
						Manifest mf = jf.getManifest();
						if (mf != null) {
							System.out.println("Found manifest");
							// Attribute lookup ignores case, so "Class-Path" matches. Its entries
							// are split on whitespace and resolved beside the jar, so "lib/a.jar"
							// becomes plugins/lib/a.jar.
							String cp = mf.getMainAttributes().getValue(
									"class-path");
							if (cp != null) {
								System.out.println("Found cp: " + cp);
								for (String cpe : cp.split("\\s+")) {
									File lib = new File(file.getParentFile(),
											cpe);
									System.out.println("lib: " + lib.getPath());
									urls.add(lib.toURI().toURL());
								}
							}
						}

						// One loader per jar, with the client's loader as parent so that plugin
						// classes resolve the client's interfaces.
						URLClassLoader urlc = new URLClassLoader(urls.toArray(new URL[urls.size()]), classLoader);
						
						// The entry names are copied so the jar can be closed before any class loads.
						Enumeration entries = Collections.enumeration(Collections.list(jf.entries()));
						jf.close();
						while (entries.hasMoreElements()) {
							String jarEntry = entries.nextElement().toString();
							System.out.println(jarEntry);
							if (jarEntry.endsWith(".class")) {
								System.out.println(jarEntry + " is a class file");
								// Turns an entry name into a class name: "com/x/Foo.class" becomes
								// "com.x.Foo". Every class in the jar is loaded, and an exception
								// from loadClass ends the scan of this jar at the outer handler.
								jarEntry = jarEntry.replace('/', '.');
								jarEntry = jarEntry.substring(0, jarEntry.length() - 6);
								System.out.println("is now: " + jarEntry);
								
								Class c = urlc.loadClass(jarEntry);
								
								Object o = null;
								try {
									// Needs an accessible no-argument constructor; on failure o
									// stays null, so the class is skipped.
									o = c.newInstance();
								} catch (Exception ex) {
									System.out.println("Could not create instance from class: " + jarEntry);
								}

								if (o instanceof BatClientPlugin) {
									System.out.println("Adding plugin...");
									BatClientPlugin plugin = (BatClientPlugin) o;
									addPlugin(plugin);
									plugin.loadPlugin();
								}
							}
						}
					}
				} catch (Exception e) {
					// skip it;
					e.printStackTrace();
				}
			}
		}
		System.out.println("Finished loading plugins...");
	}

	@Override
	public ArrayList<BatClientPlugin> getPlugins() {
		return plugins;
	}

	@Override
	public ArrayList<BatClientPlugin> getPlugins(String name) {
		ArrayList<BatClientPlugin> result = new ArrayList<BatClientPlugin>();
		for (BatClientPlugin plugin : plugins) {
			if (plugin.getName().equals(name)) {
				result.add(plugin);
			}
		}
		return result;
	}
	
	@Override
	public void removePlugin(String name) {
		// Removes only the first match and returns at once, so the loop never advances its
		// iterator after the list changes.
		for (BatClientPlugin plugin : plugins) {
			if (plugin.getName().equals(name)) {
				plugins.remove(plugin);
				return;
			}
		}
	}
	
	@Override
	public void addPlugin(BatClientPlugin plugin) {
		plugins.add(plugin);
		plugin.init(this, GlobalManager.getInstance(), MacroManager.getInstance(), Main.net, TriggerManager.getInstance(), Main.frame);
	}

	public static PluginManager getInstance() {
		return instance;
	}

	/**
	 * Each listener gets its own ActionEvent whose command string is the message.
	 */
	public void notifyProtocolListeners(String message) {
		for (ActionListener listener : protocolListeners) {
			ActionEvent e = new ActionEvent(this, 0, message);
			listener.actionPerformed(e);
		}
	}

	@Override
	public void addProtocolListener(ActionListener listener) {
		protocolListeners.add(listener);
	}

	@Override
	public void removeProtocolListener(ActionListener listener) {
		protocolListeners.remove(listener);
	}
}
