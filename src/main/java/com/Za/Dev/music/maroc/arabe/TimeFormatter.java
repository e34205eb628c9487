/*
 * Formats a millisecond time as minutes and zero-padded seconds, truncating rather than rounding,
 * so 1999 ms gives "0:01" and 3000 gives "0:03".
 */
package com.Za.Dev.music.maroc.arabe;

final class TimeFormatter
{
	/**
	 * Milliseconds as m:ss, e.g. 75000 gives "1:15"; a negative time (unknown) gives "0:00".
	 */
	static String format(int millis)
	{
		int seconds = Math.max(millis, 0) / 1000;
		int minutes = seconds / 60;
		seconds %= 60;
		return minutes + (seconds < 10 ? ":0" : ":") + seconds;
	}
}
