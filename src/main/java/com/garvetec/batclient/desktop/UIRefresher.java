/*
 * Declares one method for components that can reapply their UI look.
 */
package com.garvetec.batclient.desktop;

public interface UIRefresher {

	public void refreshUI();
}
