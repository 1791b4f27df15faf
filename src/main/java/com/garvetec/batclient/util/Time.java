/*
 * Static helpers for calendar dates and durations. One tells whether one calendar's date precedes
 * another's, comparing year, then month, then day. Two format a millisecond count by splitting it
 * into days, hours, minutes and whole seconds, dropping any leftover milliseconds.
 */
package com.garvetec.batclient.util;

import java.util.Calendar;

public abstract class Time
{
	// Returns true if the date of a (ignoring time of day) is before the date of b.
	public static boolean calendarALiggerForeBDatum(Calendar a, Calendar b)
	{
		int atg = a.get(Calendar.DAY_OF_MONTH);
		int btg = b.get(Calendar.DAY_OF_MONTH);

		int amaand = a.get(Calendar.MONTH);
		int bMonth = b.get(Calendar.MONTH);

		int aYear = a.get(Calendar.YEAR);
		int bYear = b.get(Calendar.YEAR);

		if (aYear < bYear) return true;
		if (aYear > bYear) return false;

		if (amaand < bMonth) return true;
		if (amaand > bMonth) return false;

		if (atg < btg) return true;
		// Equal dates fall through to here, so the test is strictly before.
		return false;
	}

	public static String getTimeString(long ms)
	{
		String result = "";
		long day = 86400000;
		long hour = 3600000;
		long minute = 60000;
		long second = 1000;
		long d = 0,h = 0,m = 0,s = 0;

		long diff = ms;

		d = diff / day;
		diff -= d*day;

		h = diff / hour;
		diff -= h*hour;

		m = diff / minute;
		diff -= m*minute;

		s = diff / second;
		diff -= s*second;

		// Zero units are left out; e.g. 90061000 gives "1 day 1 hours 1 minutes 1 seconds", and
		// anything under 1000 ms gives an empty string.
		if (d > 0 )
		{
			result += "" + d + " day ";
		}
		if (h > 0)
		{
			result += "" + h + " hours ";
		}
		if (m > 0)
		{
			result += "" + m + " minutes ";
		}
		if (s > 0)
		{
			result += "" + s + " seconds";
		}

		return result.trim();
	}

	public static String getClockString(long ms)
	{
		String result = "";
		long day = 86400000;
		long hour = 3600000;
		long minute = 60000;
		long second = 1000;
		long d = 0,h = 0,m = 0,s = 0;

		long diff = ms;

		d = diff / day;
		diff -= d*day;

		h = diff / hour;
		diff -= h*hour;

		m = diff / minute;
		diff -= m*minute;

		s = diff / second;
		diff -= s*second;

		if (d > 0 )
		{
			result += "" + d + ":";
		}
		// Fields are not zero-padded, and days appear only when nonzero; e.g. 3723000 gives
		// "1:2:3".
		result += "" + h + ":";
		result += "" + m + ":";
		result += "" + s;

		return result.trim();
	}
}
