package com.garvetec.batclient.desktop;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * A styled document that buffers appended text and line feeds and inserts them in one go when
 * processBatchUpdates is called.
 */
public interface BatBatchDocument extends StyledDocument {

	public void appendBatchString(String str, AttributeSet attributes);

	public void appendBatchLineFeed(AttributeSet attributes);

	public void processBatchUpdates(int offs) throws BadLocationException;

	public int getBatchSize();

	public int getNumberOfBatches();

}
