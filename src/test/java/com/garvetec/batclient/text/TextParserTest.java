// J4: TextParser turns ANSI colours and inline markup into plain text with attribute runs.
package com.garvetec.batclient.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.ClientHarness;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.interfaces.ParsedAttribute;
import com.garvetec.batclient.interfaces.ParsedResult;
import com.garvetec.batclient.util.CMDTextAttribute;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator.Attribute;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextParserTest {
	static final char ESC = 27;

	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	static Object valueAt(ParsedResult r, Attribute key, int index) {
		Object value = null;
		for (ParsedAttribute a : r.getAttributes()) {
			if (a.getAttribute() == key && a.getStart() <= index && index < a.getEnd()) {
				value = a.getValue();
			}
		}
		return value;
	}

	@Test
	void ansiColoursAndInlineMarkupBecomeAttributeRuns() {
		String line = ESC + "[1;31mRed" + ESC + "[0m and " + ESC + "<20FFFF00" + ESC + "|yellow" + ESC + ">20 " + ESC + "<22bold" + ESC + ">22 "
				+ ESC + "<31look" + ESC + "|here" + ESC + ">31";
		ParsedResult r = Main.textParser.parseText(line);
		String text = r.getStrippedText();
		assertEquals("Red and yellow bold here", text);
		assertEquals(Main.textParser.ansi.instance_R, valueAt(r, TextAttribute.FOREGROUND, 0));
		assertEquals(Main.textParser.ansi.instance_w, valueAt(r, TextAttribute.FOREGROUND, text.indexOf("and")));
		assertEquals(new Color(0xFFFF00), valueAt(r, TextAttribute.FOREGROUND, text.indexOf("yellow") + 5));
		assertEquals(TextAttribute.WEIGHT_BOLD, valueAt(r, TextAttribute.WEIGHT, text.indexOf("bold")));
		assertEquals(null, valueAt(r, TextAttribute.WEIGHT, text.indexOf("and")));
		Object cmd = valueAt(r, CMDTextAttribute.textAttribute, text.indexOf("here"));
		assertTrue(cmd instanceof CMDTextAttribute);
		assertEquals("look", ((CMDTextAttribute) cmd).getCommand());
	}
}
