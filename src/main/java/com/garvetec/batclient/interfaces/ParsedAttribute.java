package com.garvetec.batclient.interfaces;

import java.text.AttributedCharacterIterator.Attribute;

/**
 * One attribute over [start, end) of the stripped text. An end of 0 means the run is still open.
 */
public class ParsedAttribute {
	Attribute attribute;
	Object value;
	int start;
	int end;

	public ParsedAttribute(Attribute attribute, Object value, int start, int end) {
		this.attribute = attribute;
		this.value = value;
		this.start = start;
		this.end = end;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
