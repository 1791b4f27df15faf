package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

/**
 * A menu item that opens its address in the system browser.
 */
public class BatMenuLinkItem extends BatMenuItem {
	String url;

	public BatMenuLinkItem(String text, String url) {
		super(text);
		this.url = url;
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// If browsing is unsupported or fails, the exception is printed and focus
					// still returns to the command line.
					Desktop.getDesktop().browse(new URL(BatMenuLinkItem.this.url).toURI());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				Main.requestFocusOnLastUsedCommandLine();
			}
		});
	}
}
