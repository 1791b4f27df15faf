package com.garvetec.batclient.desktop;

/**
 * Placeholder for a builder of batched document inserts; only BatTextPane's unused docBuilder field refers to it.
 */
public class BufferedStyledDocumentBuilder {
}
