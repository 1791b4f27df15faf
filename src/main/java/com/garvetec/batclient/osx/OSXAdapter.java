package com.garvetec.batclient.osx;

import java.awt.Desktop;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.lang.reflect.Method;

/**
 * Registers a method as the application's quit handler (menu Quit, Cmd-Q). The method returns
 * whether the quit may go on.
 */
public class OSXAdapter {

	public static void setQuitHandler(final Object target, final Method handler) {
		Desktop.getDesktop().setQuitHandler(new QuitHandler() {
			@Override
			public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
				Object result = Boolean.TRUE;
				try {
					result = handler.invoke(target, (Object[]) null);
				} catch (Exception ex) {
					System.err.println("OSXAdapter could not invoke the quit handler:");
					ex.printStackTrace();
				}
				if (Boolean.FALSE.equals(result)) {
					response.cancelQuit();
				} else {
					response.performQuit();
				}
			}
		});
	}
}
