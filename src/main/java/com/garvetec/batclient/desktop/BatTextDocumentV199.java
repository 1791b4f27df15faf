/*
 * A styled document that queues ElementSpec records for text runs and paragraph breaks, then
 * applies the whole queue with one DefaultStyledDocument.insert at the document's end. Callers
 * append strings and line feeds in reading order and then call processBatchUpdates.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;

import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;

public class BatTextDocumentV199 extends DefaultStyledDocument implements BatBatchDocument {

    /**
     * A one-character newline buffer shared by every line-feed spec.
     */
    private static final char[] EOL_ARRAY = {'\n'};

    private ArrayList<ElementSpec> batch = null;

    public BatTextDocumentV199() {
        super();
        batch = new ArrayList<ElementSpec>();
    }

    public void appendBatchString(String str, AttributeSet attributes) {
        // Empty strings are reported on the console and not queued.
        if (str.length() < 1) {
            System.out.println("ERROR appending 0 length str");
            return;
        }
        if (attributes != null) {
            attributes = attributes.copyAttributes();
        }
        int offs = getLength() - 1;
        if (offs < 0) {
            offs = 0;
        }

        char[] chars = str.toCharArray();
        ElementSpec e = new ElementSpec(attributes, ElementSpec.ContentType, chars, 0, chars.length);
        batch.add(e);
    }

    public void appendBatchLineFeed(AttributeSet attributes) {
        // The newline content goes first, then an end tag closes the paragraph and a start tag
        // opens the next one.
        ElementSpec e = new ElementSpec(attributes, ElementSpec.ContentType, EOL_ARRAY, 0, 1);
        batch.add(e);
        // The new paragraph takes the first paragraph's attributes, except on macOS, where its
        // start tag carries none.
        Element paragraph = getParagraphElement(0);
        AttributeSet pattr = paragraph.getAttributes();
        batch.add(new ElementSpec(null, ElementSpec.EndTagType));
        if (Main.IS_MAC_OS_X) {
            batch.add(new ElementSpec(null, ElementSpec.StartTagType));
        } else {
            batch.add(new ElementSpec(pattr, ElementSpec.StartTagType));
        }
    }

    public int getBatchSize() {
        // Both this and getNumberOfBatches return fixed values, whatever the queue holds.
        return 0;
    }

    public void processBatchUpdates(int offs) throws BadLocationException {
        ElementSpec[] inserts = batch.toArray(new ElementSpec[batch.size()]);
        if (inserts.length > 0) {
            // A single insert builds all the queued elements in one edit, and the offset argument
            // is not used. An empty queue skips the call.
            super.insert(getLength(), inserts);
        }
        batch.clear();
    }

    public int getNumberOfBatches() {
        return 1;
    }

}
