package com.Za.Dev.music.maroc.arabe;

/**
 * Told a live stream's status, as FetchTask read it: StreamMetadata.empty() when it could not.
 */
interface MetadataListener
{
	void onMetadata(StreamMetadata metadata);
}
