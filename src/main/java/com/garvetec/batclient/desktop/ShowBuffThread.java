/*
 * Shows the buff frame's border for half a second, then hides it, when started as a thread.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;

public class ShowBuffThread extends Thread {

	public void run() {
		// Show the border briefly.
		Main.frame.buffFrame.showBorder(true);

		// Wait
		try {
			sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Main.frame.buffFrame.showBorder(false);
	}
}
