/*
 * Runs the tag read off the UI thread. doInBackground opens the descriptor's stream and passes it
 * to FileInfoTask.readTags with an empty name. The stream is closed even if reading throws.
 * onPostExecute then delivers the result on the UI thread.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the tags of a track bundled in the assets, with FileInfoTask's reader, and hands them
 * to the callback on the UI thread: TrackInfo.empty() when the file can't be read.
 */
final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements LoadTask
{
	private final TrackInfoCallback callback;

	AssetInfoTask(TrackInfoCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... files)
	{
		try {
			// Only files[0] is read. Any further descriptors passed to execute are ignored.
			InputStream in = files[0].createInputStream();
			try {
				return FileInfoTask.readTags("", in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return TrackInfo.empty();
		}
	}

	@Override
	protected void onPostExecute(TrackInfo trackInfo)
	{
		callback.onTrackInfo(trackInfo);
	}
}
