/*
 * Two-value enum naming the direction a banner slides out.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * The way a banner slides out of view.
 */
public enum SlideDirection
{
	UP,
	DOWN
}
