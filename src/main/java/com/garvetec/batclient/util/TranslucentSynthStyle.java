/*
 * Passes every lookup for colours, fonts, insets, painter and other properties on to the wrapped
 * SynthStyle, and overrides only isOpaque, which always reports false.
 */
package com.garvetec.batclient.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;
import javax.swing.plaf.synth.SynthStyle;

/**
 * Wraps a style and makes it non-opaque, so what lies behind the frame shows through.
 */
public class TranslucentSynthStyle extends SynthStyle
{
	private SynthStyle wrappedStyle;

	public TranslucentSynthStyle(SynthStyle style)
	{
		wrappedStyle = style;
	}

	@Override
	public boolean isOpaque(SynthContext context)
	{
		// Returns false whatever the wrapped style or context says.
		return false;
	}

	@Override
	protected Color getColorForState(SynthContext context, ColorType type)
	{
		// getColorForState is the protected hook of SynthStyle; here it goes through the wrapped
		// style's public getColor, so the wrapped style's own state handling applies.
		return wrappedStyle.getColor(context, type);
	}

	@Override
	protected Font getFontForState(SynthContext context)
	{
		return wrappedStyle.getFont(context);
	}

	@Override
	public Insets getInsets(SynthContext context, Insets insets)
	{
		return wrappedStyle.getInsets(context, insets);
	}

	@Override
	public SynthPainter getPainter(SynthContext context)
	{
		return wrappedStyle.getPainter(context);
	}

	@Override
	public Object get(SynthContext context, Object key)
	{
		return wrappedStyle.get(context, key);
	}
}
