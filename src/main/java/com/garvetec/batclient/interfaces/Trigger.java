package com.garvetec.batclient.interfaces;

/**
 * A trigger as seen by plugins and scripts. Lower priorities are checked first.
 */
public interface Trigger {
	public boolean isActive();
	public void setActive(boolean b);
	public String getName();
	public int getPriority();
	public void setPriority(int order);
	public String getRegexp();
	public String getScriptFileName();
}
