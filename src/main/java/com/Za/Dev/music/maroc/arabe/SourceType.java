/*
 * Enum of track sources; isLocal is true for ASSET and FILE and false only for URI.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Where a track's audio comes from: a file bundled in the app's assets, a file on this device,
 * or a URI to fetch.
 */
enum SourceType
{
	ASSET, FILE, URI;

	boolean isLocal()
	{
		return this != URI;
	}
}
