/*
 * How a playlist orders its tracks: in row order or shuffled.
 */
package com.Za.Dev.music.maroc.arabe;

enum PlayOrder
{
	SEQUENTIAL, SHUFFLE
}
