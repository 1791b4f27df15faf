/*
 * Scans the text once, copying ordinary characters to the output and consuming escape sequences.
 * After ESC, '<' and '>' open and close two-digit tags, '[' starts an ANSI sequence that runs up
 * to 'm', and for any other character ESC is dropped and the character kept. Each open style is a
 * ParsedAttribute whose start is the output length when it opened; a close sets its end there and
 * adds it, and most closes drop a range with no characters. URL and CMD tags copy their label into
 * the output and attach a link attribute to it. On a fresh parser, "hi" gives "hi" with one
 * foreground range from 0 to 2.
 */
package com.garvetec.batclient.text;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.interfaces.ParsedAttribute;
import com.garvetec.batclient.interfaces.ParsedResult;
import com.garvetec.batclient.util.ANSI;
import com.garvetec.batclient.util.ANSIData;
import com.garvetec.batclient.util.CMDTextAttribute;
import com.garvetec.batclient.util.HTMLTextAttribute;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ArrayList;

/**
 * Turns text holding ESC tags and ANSI sequences into plain text plus attribute ranges over it. fg
 * and bg are fields, so a color still open at the end carries into the next call; bold carries
 * through ansiData's bold flag.
 */
public class TextParser {

	/**
	 * Black with alpha 0, so the default background is fully transparent.
	 */
	Color TRANSPARENT_BG = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue(), 0);

	public ANSI ansi = new ANSI(Color.LIGHT_GRAY, TRANSPARENT_BG);

	ANSIData ansiData = new ANSIData(TRANSPARENT_BG);

	ParsedAttribute fg = new ParsedAttribute(TextAttribute.FOREGROUND, ansi.instance_w, 0, 0);

	/**
	 * Null until a background tag or ANSI sequence sets one, so no background range is produced
	 * before then.
	 */
	ParsedAttribute bg = null;

	public ParsedResult parseText(String text) {

		ArrayList<ParsedAttribute> attributes = new ArrayList<>();

		int i = 0;

		int len = text.length();

		StringBuffer strippedResult = new StringBuffer();

		// Bold still on from the previous call carries in from position 0, as fg and bg do.
		ParsedAttribute bold = ansiData.bold ? new ParsedAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, 0, 0) : null;
		ParsedAttribute italic = null;

		ParsedAttribute underline = null;
		ParsedAttribute clear = null;
		while (i < len) {
			char curChar = text.charAt(i);
			if (curChar == ANSI.ESC) {
				// A trailing ESC is dropped.
				if (++i >= len) {
					continue;
				}
				char c = text.charAt(i);
				// Unknown codes, and tags too short for their payload, leave i on '<', so '<' and
				// what follows it are copied as plain text.
				if (c == '<' && i + 2 < len) {
					String code = text.substring(i + 1, i + 3);
					// The tag spans '<', the code, six hex digits and two more skipped characters:
					// with '<' at 5, the hex is at 8 to 13 and scanning resumes at 16. A hex value
					// holding '|' gives gray, and a decode failure keeps the default color.
					if (code.equals("20") && i + 12 < len) { // FG Open
						if (fg != null) {
							// A previous color that covered characters is closed here; an empty
							// one is dropped.
							if (strippedResult.length() != fg.getStart()) {
								fg.setEnd(strippedResult.length());
								attributes.add(fg);
							}
						}
						fg = new ParsedAttribute(TextAttribute.FOREGROUND, ansi.instance_w, strippedResult.length(), 0);
						String hex = text.substring(i + 3, i + 9);
						try {
							Color col = null;
							if (!hex.contains("|"))
								col = Color.decode("#" + hex);
							else
								col = Color.gray;
							fg.setValue(col);
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println(text);
						}
						i += 11;
						continue;
					}
					else if (code.equals("21") && i + 8 < len) { // BG Open
						if (bg != null) {
							if (strippedResult.length() != bg.getStart()) {
								bg.setEnd(strippedResult.length());
								attributes.add(bg);
							}
						}
						String hex = text.substring(i + 3, i + 9);
						try {
							Color color = Color.decode("#" + hex);
							bg = new ParsedAttribute(TextAttribute.BACKGROUND, color, strippedResult.length(), 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						i += 11;
						continue;
					}
					else if (code.equals("22")) { // BOLD Open
						bold = new ParsedAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, strippedResult.length(), 0);
						ansiData.bold = true;
						i += 3;
						continue;
					}
					else if (code.equals("24")) { // UNDERLINE Open
						underline = new ParsedAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, strippedResult.length(), 0);
						i += 3;
						continue;
					}
					else if (code.equals("30")) { // URL
						try {
							int e = text.indexOf(ANSI.ESC + "|", i + 3);
							if (e >= 0) {
								String url = text.substring((i + 3), e);
								HTMLTextAttribute attr = new HTMLTextAttribute(url);
								int end = text.indexOf(ANSI.ESC + ">30", i);
								String msg = text.substring(e + 2, end);
								int start = strippedResult.length();
								strippedResult.append(msg);
								attributes.add(new ParsedAttribute(HTMLTextAttribute.htmlAttribute, attr, start, strippedResult.length()));
								i = end + 4;
								continue;
							}
							System.out.println("Invalid URL tag found...");
						} catch (Exception e) {
							e.printStackTrace();
							if (Main.frame != null) {
								Main.frame.printText("bug", "" + e);
							}
						}
						i += 3;
						continue;
					}
					else if (code.equals("31")) { // CMD
						int e = text.indexOf(ANSI.ESC + "|", i + 3);
						int end = text.indexOf(ANSI.ESC + ">31", i);
						// Same layout as the URL tag, but an end tag that is missing or not after
						// the separator is checked for instead of caught.
						if (e >= 0 && end > e) {
							String url = text.substring((i + 3), e);
							CMDTextAttribute attr = new CMDTextAttribute(url);
							String msg = text.substring(e + 2, end);
							int start = strippedResult.length();
							strippedResult.append(msg);
							attributes.add(new ParsedAttribute(CMDTextAttribute.textAttribute, attr, start, strippedResult.length()));
							i = end + 4;
							continue;
						}
						System.out.println("Invalid COMMANDLINK tag found...");
						i += 3;
						continue;
					}
					else if (code.equals("11")) {
						// Marks only the next output character with a TRANSFORM value of true.
						attributes.add(new ParsedAttribute(TextAttribute.TRANSFORM, new Boolean(true), strippedResult.length(), strippedResult.length() + 1));
						i += 3;
					}
					continue;
				}
				else if (c == '>' && i + 2 < len) {
					String code = text.substring(i + 1, i + 3);
					if (code.equals("20")) { // FG Close
						if (fg != null) {
							if (fg.getStart() != strippedResult.length()) {
								fg.setEnd(strippedResult.length());
								attributes.add(fg);
							}
						}
						// A close restores ansi.instance_w from here, so fg is never left null by
						// a close.
						fg = new ParsedAttribute(TextAttribute.FOREGROUND, ansi.instance_w, strippedResult.length(), 0);
						i += 3;
						continue;
					}
					else if (code.equals("21")) { // BG Close
						System.out.println("BACKGROUND COLOR END TAG");
						if (bg != null) {
							if (bg.getStart() != strippedResult.length()) {
								bg.setEnd(strippedResult.length());
								attributes.add(bg);
								bg = null;
							}
						}
						// A close starts a range with ansi.instance_bg, so after the first close a
						// background range stays open.
						bg = new ParsedAttribute(TextAttribute.BACKGROUND, ansi.instance_bg, strippedResult.length(), 0);

						i += 3;
						continue;
					}
					else if (code.equals("22")) { // BOLD Close
						if (bold != null) {
							if (bold.getStart() != strippedResult.length()) {
								bold.setEnd(strippedResult.length());
								attributes.add(bold);
							}
						}
						// Clearing the flag stops bold carrying into the next call.
						bold = null;
						ansiData.bold = false;
						i += 3;
						continue;
					}
					else if (code.equals("24")) { // Underline Close
						if (underline != null) {
							if (underline.getStart() != strippedResult.length()) {
								underline.setEnd(strippedResult.length());
								attributes.add(underline);
							}
						}
						underline = null;
						i += 3;
						continue;
					}
					else if (code.equals("11")) {

						i += 3;
					}

					continue;
				}
				else if (c == '[') {
					if (fg != null) {
						if (strippedResult.length() != fg.getStart()) {
							fg.setEnd(strippedResult.length());
							attributes.add(fg);
							fg = new ParsedAttribute(TextAttribute.FOREGROUND, ansi.instance_w, strippedResult.length(), 0);
						}
					}
					if (bg != null) {
						if (strippedResult.length() != bg.getStart()) {
							bg.setEnd(strippedResult.length());
							attributes.add(bg);
							bg = new ParsedAttribute(TextAttribute.BACKGROUND, ansi.instance_bg, strippedResult.length(), 0);
						}
					}
					// Without an 'm', the rest of the text is taken as the sequence.
					int j = text.indexOf('m', i + 1);
					j = j == -1 ? len : j;

					if (j < 0 || j <= i) {
						i++;
						continue;
					}
					// The parameters between '[' and 'm', such as 1;31, update ansiData, whose fg,
					// bg and bold become the new open ranges. isLightBold stays false when there
					// is no frame.
					String sub = text.substring(i + 1, j);
					boolean isLightBold = false;
					if (Main.frame != null) {
						isLightBold = Main.frame.isLightBold();
					}
					ansi.parseChainedAnsi(isLightBold, sub, ansiData);
					fg = new ParsedAttribute(TextAttribute.FOREGROUND, ansiData.fg, strippedResult.length(), 0);
					bg = new ParsedAttribute(TextAttribute.BACKGROUND, ansiData.bg, strippedResult.length(), 0);
					// If bold is still on, its range restarts here and the previous one is closed.
					if (ansiData.bold) {
						if (bold != null) {
							bold.setEnd(strippedResult.length());
							attributes.add(bold);
							bold = null;
						}
						bold = new ParsedAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, strippedResult.length(), 0);
					}
					else if (!ansiData.bold && bold != null) {
						if (bold.getStart() != strippedResult.length()) {
							bold.setEnd(strippedResult.length());
							attributes.add(bold);
						}
						bold = null;
					}
					i = j + 1;
					continue;
				}
				else {
					// ESC before any other character: ESC is dropped and the character is kept.
					strippedResult.append(c);
					i++;
				}
			}
			else {
				strippedResult.append(curChar);
				i++;
			}
		}

		// End 0 means the range is still open. It is closed at the output length and copied from
		// position 0 so the color carries into the next call. Open bold and underline are closed
		// there too.
		if (fg != null && fg.getEnd() == 0) {
			fg.setEnd(strippedResult.length());
			attributes.add(fg);
			fg = new ParsedAttribute(TextAttribute.FOREGROUND, fg.getValue(), 0, 0);
		}

		if (bg != null && bg.getEnd() == 0) {
			bg.setEnd(strippedResult.length());
			attributes.add(bg);
			bg = new ParsedAttribute(TextAttribute.BACKGROUND, bg.getValue(), 0, 0);
		}

		if (bold != null) {
			bold.setEnd(strippedResult.length());
			attributes.add(bold);
		}
		if (underline != null) {
			underline.setEnd(strippedResult.length());
			attributes.add(underline);
		}

		// Attribute positions index the stripped text, not the input.
		ParsedResult result = new ParsedResult(text, strippedResult.toString(), attributes);

		return result;

	}

	/**
	 * Reads the characters back from first to DONE; an empty string yields "".
	 */
	public static String getText(AttributedString aString) {
		AttributedCharacterIterator iter = aString.getIterator();
		char c;
		StringBuffer s = new StringBuffer();
		for (c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
			s.append(c);
		}
		return s.toString();
	}

}
