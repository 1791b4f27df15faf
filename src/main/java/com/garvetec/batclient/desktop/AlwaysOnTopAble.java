package com.garvetec.batclient.desktop;

/**
 * A frame that can be kept above the others; implementers use the palette layer for on top and
 * the default layer otherwise.
 */
public interface AlwaysOnTopAble {

	public boolean isOnTop();

	public void setOnTop(boolean onTop);
}
