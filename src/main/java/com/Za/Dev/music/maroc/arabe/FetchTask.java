/*
 * Fetches a stream server's plain-text status page in the background and parses six numbers and a
 * song title from it. doInBackground resolves the page against the stream URL, readBody pulls out
 * the text between the body tags, and a failure to read or parse collapses to the shared empty
 * metadata. That empty value, like a parsed one, reaches the MetadataListener on the UI thread
 * through onPostExecute.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its server's status page, /7.html on the stream's host and
 * port, whose body is "current,status,peak,max,unique,bitrate,song title", and hands it to the
 * listener on the UI thread: StreamMetadata.empty() when the page can't be read.
 */
final class FetchTask extends AsyncTask<String, Void, StreamMetadata> implements LoadTask
{
	private static final String BODY_START = "<body>";
	private static final String BODY_END = "</body>";

	private final MetadataListener listener;

	FetchTask(MetadataListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... urls)
	{
		try {
			// Resolving an absolute path against the stream URL keeps its scheme, host and port
			// and drops its path, so a stream on port 8000 at /live is asked for /7.html on that
			// same host and port.
			HttpURLConnection connection = (HttpURLConnection) new URL(new URL(urls[0]), "/7.html").openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// The server sends the page to a browser; other clients are sent the stream.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				// The song title, last, may itself hold commas.
				String[] fields = readBody(reader).split(",", 7);
				// readBody returns "" when no body tag is found, which splits into a single field
				// and so ends here.
				if (fields.length < 7) {
					return StreamMetadata.empty();
				}
				int[] values = new int[6];
				for (int i = 0; i < values.length; i++) {
					// trim allows spaces around each number; text that is not a number throws
					// NumberFormatException, caught below.
					values[i] = Integer.parseInt(fields[i].trim());
				}
				return new StreamMetadata(urls[0], values[0], values[1], values[2], values[3],
						values[4], values[5], fields[6]);
			} finally {
				// In finally, so every return inside the try, the early empty one too, closes the
				// reader and the connection.
				reader.close();
				connection.disconnect();
			}
		} catch (IOException e) {
			return StreamMetadata.empty();
		} catch (NumberFormatException e) {
			return StreamMetadata.empty();
		}
	}

	/**
	 * The text between <body> and </body>, or "" when the page has none. The characters are
	 * scanned one at a time; the ring buffer keeps the last ones read, so it tells when they end
	 * with a tag.
	 */
	private static String readBody(Reader reader) throws IOException
	{
		// Sized to the closing tag, the longer of the two tags, so it always holds enough
		// characters to match either one.
		CharRingBuffer last = new CharRingBuffer(BODY_END.length());
		StringBuilder body = null;
		for (int c = reader.read(); c != -1; c = reader.read()) {
			last.addLast((char) c);
			if (body == null) {
				if (last.endsWith(BODY_START)) {
					body = new StringBuilder();
				}
			} else {
				body.append((char) c);
				if (last.endsWith(BODY_END)) {
					// The closing tag's characters were appended before the match, so they are cut
					// off: a body read as "1,2</body>" gives "1,2".
					return body.substring(0, body.length() - BODY_END.length());
				}
			}
		}
		return "";
	}

	@Override
	protected void onPostExecute(StreamMetadata metadata)
	{
		// Runs on the UI thread, so the listener may touch views.
		listener.onMetadata(metadata);
	}
}
