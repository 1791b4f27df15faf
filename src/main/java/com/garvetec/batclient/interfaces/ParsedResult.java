/*
 * Holds a line of text both as originally given and in stripped form, with a list of attribute
 * ranges over the stripped text. getAttributedString turns the ranges into an AttributedString on
 * first request and caches it, so the attributes should be complete before that call.
 */
package com.garvetec.batclient.interfaces;

import java.text.AttributedCharacterIterator.Attribute;
import java.text.AttributedString;
import java.util.ArrayList;

public class ParsedResult {
	String strippedText;
	String originalText;
	ArrayList<ParsedAttribute> attributes;
	AttributedString attributedString;

	public ParsedResult(String text) {
		this.strippedText = text;
		// With one string, both forms are the same text and the list starts empty.
		this.originalText = text;
		this.attributes = new ArrayList<>();
	}

	public ParsedResult(String originalText, String strippedText,
			ArrayList<ParsedAttribute> attributes) {
		super();
		this.strippedText = strippedText;
		this.originalText = originalText;
		this.attributes = attributes;
	}

	public String getOriginalText() {
		return originalText;
	}

	public void setOriginalText(String originalText) {
		this.originalText = originalText;
	}

	public void addAttribute(Attribute attribute, Object value, int beginIndex,
			int endIndex) {
		attributes
				.add(new ParsedAttribute(attribute, value, beginIndex, endIndex));
	}
	
	public void addAttribute(Attribute attribute, Object value) {
		// The range covers the stripped text's length at call time, so strippedText must already
		// be set.
		attributes
				.add(new ParsedAttribute(attribute, value, 0, strippedText.length()));
	}
	
	/**
	 * Splits each attribute with the same key that fully covers the range. Example: an existing
	 * range 0..10 and a highlight at 3..6 give 0..3, 6..10 and 3..6. Other attributes are kept
	 * unchanged.
	 */
	public void addHiliteAttribute(Attribute attribute, Object value, int beginIndex,
			int endIndex) {
		ArrayList<ParsedAttribute> newAttrs = new ArrayList<>();
		for (ParsedAttribute attr:attributes){
			// Only same-key ranges that contain the whole new range are split. If none does, the
			// highlight is not added at all; if two do, it is added twice.
			if (attr.getAttribute().equals(attribute)&&attr.start<=beginIndex&&attr.end>=endIndex){
				// When the old range starts at beginIndex or ends at endIndex, the piece made here
				// is empty, and buildAttributedString skips it.
				newAttrs.add(new ParsedAttribute(attr.attribute,attr.value,attr.start,beginIndex));
				newAttrs.add(new ParsedAttribute(attr.attribute,attr.value,endIndex,attr.end));
				newAttrs.add(new ParsedAttribute(attribute,value,beginIndex,endIndex));
			} else {
				newAttrs.add(attr);
			}
		}
		this.attributes=newAttrs;
	}


	public ArrayList<ParsedAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList<ParsedAttribute> attributes) {
		this.attributes = attributes;
	}

	public String getStrippedText() {
		return strippedText;
	}

	public void setStrippedText(String strippedText) {
		this.strippedText = strippedText;
	}

	/**
	 * The cache is never reset, so attributes or text changed after the first call do not show in
	 * the returned string.
	 */
	public AttributedString getAttributedString() {
		if (attributedString == null) {
			buildAttributedString();
		}
		return attributedString;
	}

	private void buildAttributedString() {
		attributedString = new AttributedString(strippedText);
		// An empty string cannot carry attributes, so every range is skipped.
		if (strippedText.length() < 1) {
			return;
		}
		for (ParsedAttribute pa : getAttributes()) {
			try {
				if (pa.getStart() == pa.getEnd()) {
					continue;
				}
				// Attributes are applied in list order, so where two ranges with the same key
				// overlap, the later one wins.
				attributedString.addAttribute(pa.getAttribute(), pa.getValue(),
						pa.getStart(), pa.getEnd());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
