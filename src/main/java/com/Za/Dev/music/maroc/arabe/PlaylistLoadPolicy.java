/*
 * Lists the load policies a PlaylistBuilder accepts; AUTOMATIC is the only one.
 */
package com.Za.Dev.music.maroc.arabe;

enum PlaylistLoadPolicy
{
	AUTOMATIC
}
