package com.garvetec.batclient.interfaces;

/**
 * printed: some tab of the window took the message. printedVisible: the selected tab showed it.
 */
public class ChannelPrintResult {

	boolean printed = false;
	boolean printedVisible = false;

	public ChannelPrintResult() {
	}

	public boolean isPrinted() {
		return printed;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	public boolean isPrintedVisible() {
		return printedVisible;
	}

	public void setPrintedVisible(boolean printedVisible) {
		this.printedVisible = printedVisible;
	}
}
