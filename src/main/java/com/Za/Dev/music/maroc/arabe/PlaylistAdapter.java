/*
 * Feeds a list view one row per track of the current Playlist, reading each track's title,
 * description and play state from it on every getView call. setPlaylist swaps the source and asks
 * the list to redraw, and a null playlist shows no rows. Rows handed back as convertView are
 * reused, so every view in a row is set on each call, the icon included.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row a track, in the playlist's own order: the title, the description, and on the current
 * track an icon that follows the player's state. Row layouts hold android:id/text1, text2 and
 * icon.
 */
class PlaylistAdapter extends BaseAdapter
{
	private final Context context;
	private final int rowLayoutResId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId)
	{
		this.context = context;
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null playlist counts as empty, so the list asks for no rows.
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they follow a row's place in the list rather than the track in it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		// Inflate only when the list has no row to recycle; false leaves adding the row to the
		// list view itself.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(rowLayoutResId, parent, false);
		}
		AudioItem item = playlist.getItem(position);
		// An empty title shows the track_has_no_title string instead.
		String title = item.getTitle();
		((TextView) row.findViewById(android.R.id.text1)).setText(
				title.length() > 0 ? title : context.getString(R.string.track_has_no_title));
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
		ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
		PlaybackState state = playlist.getPlaybackState();
		// Only the current index shows the icon, and not while stopped: Paused shows the pause
		// icon, any other state the play icon. A recycled row needs the INVISIBLE branch, or it
		// would keep the icon of the row it used to be.
		if (!playlist.isCurrentIndex(position) || state == PlaybackState.Stopped) {
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setImageResource(state == PlaybackState.Paused
					? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
			icon.setVisibility(View.VISIBLE);
		}
		return row;
	}
}
