/*
 * connect reports success as a boolean, disconnect takes a reconnect flag, and pinging and the
 * prompt end-newline setting can be switched.
 */
package com.garvetec.batclient.interfaces;

/**
 * The network connection as seen by plugins.
 */
public interface Net {
	public void send(String msg);
	public boolean connect();
	public void disconnect(boolean reconnect);
	public boolean isConnected();
	public String parseBuffer(String buf);
	public void startPing();
	public void stopPing();
	public boolean isPing();
	public void setPromptEndNewline(boolean value);
}
