/*
 * A styled document that queues strings, each with a private copy of its attributes, and appends
 * all of them at the document's end, in order, when processBatchUpdates runs. size counts the
 * characters still queued.
 */
package com.garvetec.batclient.desktop;

import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class BatTextDocumentV197 extends DefaultStyledDocument implements BatBatchDocument {
	private ArrayList<String> strings = null;
	private ArrayList<AttributeSet> attrs = null;
	private int size;

	public BatTextDocumentV197() {
		super();
		strings = new ArrayList<String>();
		attrs = new ArrayList<AttributeSet>();
		size = 0;
	}

	public void appendBatchString(String str, AttributeSet attributes) {
		if (attributes != null)
			attributes = attributes.copyAttributes();
		size += str.length();
		strings.add(str);
		attrs.add(attributes);
	}

	/**
	 * Queues nothing, so line breaks reach this document only inside appended strings.
	 */
	public void appendBatchLineFeed(AttributeSet attributes) {
	}

	public int getBatchSize() {
		return size;
	}

	public void processBatchUpdates(int offs) throws BadLocationException {
		for (int i = 0; i < strings.size(); i++) {
			String s = strings.get(i);
			AttributeSet a = attrs.get(i);
			// The offset passed in is replaced, so each string goes at the current end, after the
			// one before it.
			offs = getLength();
			if (offs < 0)
				offs = 0;
			insertString(offs, s, a);
		}
		size = 0;
		strings.clear();
		attrs.clear();
	}

	public int getNumberOfBatches() {
		return strings.size();
	}

}
