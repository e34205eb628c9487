/*
 * One-method callback whose boolean result decides whether an activity choice is kept.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Asked when an activity is chosen; returning true means the choice was handled and is not
 * recorded.
 */
interface ChooseActivityListener
{
	boolean onChooseActivity();
}
