/*
 * A styled document that satisfies BatBatchDocument with no-op batch methods: appends and
 * processBatchUpdates change nothing and both counts report zero, so text enters only through the
 * inherited document methods.
 */
package com.garvetec.batclient.desktop;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class BatTextDocumentBuffered extends DefaultStyledDocument implements BatBatchDocument {
	@Override
   public void appendBatchString(String text, AttributeSet attributes) {
	}

	@Override
   public void appendBatchLineFeed(AttributeSet attributes) {
	}

	@Override
   public void processBatchUpdates(int offs) throws BadLocationException {
	}

	@Override
   public int getBatchSize() {
		return 0;
	}

	@Override
   public int getNumberOfBatches() {
		return 0;
	}

}
