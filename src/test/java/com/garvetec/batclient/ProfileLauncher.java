// J23: starts the client in a child JVM and prints which profile start-up loaded, then which one /loadprofile loads.
package com.garvetec.batclient;

import com.garvetec.batclient.scripting.CommandParser;
import com.garvetec.batclient.scripting.ProfileManager;

import javax.swing.SwingUtilities;

public class ProfileLauncher {
	public static void main(String[] args) throws Exception {
		try {
			Main.main(new String[0]);
			SwingUtilities.invokeAndWait(ProfileLauncher::report);
			SwingUtilities.invokeAndWait(() -> CommandParser.getInstance().doCommand("/loadprofile 1", null));
			SwingUtilities.invokeAndWait(ProfileLauncher::report);
		} finally {
			System.out.flush();
			Runtime.getRuntime().halt(0);
		}
	}

	static void report() {
		System.out.println("RESULT " + ProfileManager.getInstance().currentProfile.getName() + " " + Main.actionButtons1.getButtons()[0].getAction());
	}
}
