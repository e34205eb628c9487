/*
 * Single-method callback through which a track's tags are delivered once read.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Told a track's tags, as AssetInfoTask or FileInfoTask read them: TrackInfo.empty() when
 * they could not.
 */
interface TrackInfoCallback
{
	void onTrackInfo(TrackInfo trackInfo);
}
