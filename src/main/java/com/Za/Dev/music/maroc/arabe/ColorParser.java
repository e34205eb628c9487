package com.Za.Dev.music.maroc.arabe;

import android.graphics.Color;

public final class ColorParser 
{
	/**
	 * Parses a color string, expanding the short forms #RGB and #ARGB
	 * by doubling each digit before handing it to {@link Color#parseColor(String)}.
	 */
	public static int parseColor(String colorString) 
	{
		if(colorString != null)
		{
			// An empty string throws here from charAt(0).
			if (colorString.charAt(0) == '#') 
			{
				StringBuilder builder;
				switch(colorString.length())
				{
					// Short forms double each digit: #F0A becomes #FF00AA and #8F0A becomes
					// #88FF00AA; other lengths pass through unchanged.
					case 4:
					case 5:
						builder = new StringBuilder();
						builder.append("#");
						for(int i = 1; i < colorString.length(); i++)
						{
							builder.append(colorString.charAt(i));
							builder.append(colorString.charAt(i));
						}
						colorString = builder.toString();
						break;
				}
			}
		}
		return Color.parseColor(colorString);
	}
}
