/*
 * Contract for a frame that reports whether it is stuck and can be stuck to the right or bottom
 * edge.
 */
package com.garvetec.batclient.interfaces;

public interface StickyFrame {
	public boolean isStickied();
	public boolean isStickiedRight();
	public boolean isStickiedBottom();
	public void stickRight (boolean right);
	public void stickBottom (boolean bottom);
}
