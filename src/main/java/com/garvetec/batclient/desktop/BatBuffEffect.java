package com.garvetec.batclient.desktop;

/**
 * One buff or debuff as reported by client code 64: its name and latest timer. A timer of 0 means
 * the effect has expired.
 */
public class BatBuffEffect {
	String name;
	int timer;

	public BatBuffEffect(String name, int timer) {
		this.name = name;
		this.timer = timer;
	}

	public String getName() {
		return name;
	}

	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}
}
