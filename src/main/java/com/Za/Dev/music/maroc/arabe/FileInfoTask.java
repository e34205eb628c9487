/*
 * Reads ID3v2 text tags from the start of a local file or a remote URL in the background and hands
 * a TrackInfo to the callback on the UI thread. doInBackground picks the stream by whether the
 * path contains "://", and readTags walks the tag's frames, keeping the four named in FRAMES.
 * syncsafe decodes the 28-bit sizes that the tag header and v2.4 frames use.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the tags of a track's file, a path or an http URL, and hands them to the callback on the
 * UI thread: TrackInfo.empty() when the file can't be read. Its tag reader serves AssetInfoTask
 * too.
 */
final class FileInfoTask extends AsyncTask<String, Void, TrackInfo> implements LoadTask
{
	/** The text frames read: artist, album, year and genre. */
	private static final List<String> FRAMES = Arrays.asList("TPE1", "TALB", "TYER", "TCON");
	/** A text frame's first byte names its encoding. */
	private static final String[] ENCODINGS = { "ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8" };

	private final TrackInfoCallback callback;

	FileInfoTask(TrackInfoCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(String... paths)
	{
		try {
			InputStream in;
			// No scheme separator means a file path; anything else, not only http, goes through
			// URLConnection.
			if (paths[0].indexOf("://") < 0) {
				in = new FileInputStream(paths[0]);
			} else {
				URLConnection connection = new URL(paths[0]).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				in = connection.getInputStream();
			}
			try {
				return readTags(paths[0], in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Any read failure, including a file shorter than three bytes (EOFException is an
			// IOException), gives the empty info.
			return TrackInfo.empty();
		}
	}

	/**
	 * Reads the text frames of the ID3v2.3 or v2.4 tag at the start of in. A file without a tag
	 * gives empty ones.
	 */
	static TrackInfo readTags(String url, InputStream in) throws IOException
	{
		// Indexed as FRAMES is; a frame that is never found keeps its empty string.
		String[] values = { "", "", "", "" };
		DataInputStream data = new DataInputStream(new BufferedInputStream(in));
		byte[] id = new byte[4];
		// Only three bytes go into id here; all four are filled when a frame name is read.
		data.readFully(id, 0, 3);
		if (new String(id, 0, 3, "ISO-8859-1").equals("ID3")) {
			int version = data.readUnsignedByte();
			// The revision and the flags.
			data.readShort();
			// The header's size leaves out the 10-byte header itself, so it counts only the frames
			// and the padding after them.
			int remaining = syncsafe(data.readInt());
			// Continues while more than one frame header's 10 bytes remain.
			while (remaining > 10) {
				data.readFully(id);
				// Zero bytes of padding follow the last frame.
				if (id[0] == 0) {
					break;
				}
				// A v2.4 frame's size is syncsafe; a v2.3 one uses all 8 bits of each byte.
				int size = data.readInt();
				if (version >= 4) {
					size = syncsafe(size);
				}
				// The frame's flags.
				data.readShort();
				byte[] body = new byte[size];
				data.readFully(body);
				// Each frame takes its 10-byte header plus its body: with 100 remaining, a 20-byte
				// body leaves 70.
				remaining -= 10 + size;
				String name = new String(id, "ISO-8859-1");
				// v2.4 names the year's frame TDRC, the recording time.
				int index = FRAMES.indexOf(name.equals("TDRC") ? "TYER" : name);
				// size > 1 skips frames that hold only the encoding byte and no text.
				if (index >= 0 && size > 1) {
					String text = new String(body, 1, size - 1, ENCODINGS[body[0]]);
					// The text ends at the first NUL, which drops a terminator and any further
					// strings in the frame.
					int end = text.indexOf('\0');
					values[index] = end < 0 ? text : text.substring(0, end);
				}
			}
		}
		return new TrackInfo(url, values[0], values[1], values[2], values[3]);
	}

	/** A size whose bytes hold 7 bits each. */
	private static int syncsafe(int size)
	{
		// Each byte holds 7 bits: raw 0x00000201, bytes 00 00 02 01, gives 0x01 | 0x100 = 257,
		// which is 2 × 128 + 1.
		return (size & 0x7F) | (size >> 1 & 0x3F80) | (size >> 2 & 0x1FC000) | (size >> 3 & 0xFE00000);
	}

	@Override
	protected void onPostExecute(TrackInfo trackInfo)
	{
		// Runs on the UI thread with the read info or TrackInfo.empty().
		callback.onTrackInfo(trackInfo);
	}
}
