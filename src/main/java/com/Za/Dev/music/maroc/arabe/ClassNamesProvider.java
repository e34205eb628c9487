package com.Za.Dev.music.maroc.arabe;

import android.content.Context;

public interface ClassNamesProvider
{
	/**
	 * Gets an array of class names.
	 * 
	 * @param context
	 * @return the array of class names
	 */
	String[] getClassNamesArray(Context context);
}
