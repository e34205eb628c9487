package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
	private final TrackInfo[] told = new TrackInfo[1];

	private TrackInfo finish(AsyncTask<?, ?, ?> task) throws Exception {
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return told[0];
	}

	@Test
	public void assetInfoTaskReadsABundledTracksTags() throws Exception {
		AssetInfoTask task = new AssetInfoTask(info -> told[0] = info);
		task.execute(RuntimeEnvironment.getApplication().getAssets()
				.openFd("Audio63963/playlist_472152_503402_63963/track1.mp3"));
		TrackInfo info = finish(task);
		assertEquals("", info.getUrl());
		assertEquals("Music Maroc Arabe", info.getArtist());
		assertEquals("Chaabi", info.getAlbum());
		assertEquals("2015", info.getYear());
		assertEquals("Chaabi", info.getGenre());
	}

	/** An ID3v2.4 frame: its size syncsafe, 7 bits a byte. */
	private static void frame(ByteArrayOutputStream tag, String id, int encoding, byte[] text) throws Exception {
		int size = text.length + 1;
		tag.write(id.getBytes("ISO-8859-1"));
		tag.write(new byte[] { 0, (byte) (size >> 14 & 0x7F), (byte) (size >> 7 & 0x7F), (byte) (size & 0x7F), 0, 0 });
		tag.write(encoding);
		tag.write(text);
	}

	@Test
	public void fileInfoTaskReadsAV24TagInUtf16AndLatin1() throws Exception {
		String album = new String(new char[200]).replace('\0', 'a');
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frame(frames, "TPE1", 1, "Chikha \u00e9\u0000".getBytes("UTF-16"));
		frame(frames, "TALB", 0, album.getBytes("ISO-8859-1"));
		frame(frames, "TDRC", 0, "2014".getBytes("ISO-8859-1"));
		int size = frames.size();
		File file = File.createTempFile("tagged", ".mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 'I', 'D', '3', 4, 0, 0, 0, 0, (byte) (size >> 7 & 0x7F), (byte) (size & 0x7F) });
			frames.writeTo(out);
			out.write(new byte[] { (byte) 0xFF, (byte) 0xFB, 0x10, (byte) 0xC0 });
		}
		FileInfoTask task = new FileInfoTask(info -> told[0] = info);
		task.execute(file.getPath());
		TrackInfo info = finish(task);
		assertEquals(file.getPath(), info.getUrl());
		assertEquals("Chikha \u00e9", info.getArtist());
		assertEquals(album, info.getAlbum());
		assertEquals("2014", info.getYear());
		assertEquals("", info.getGenre());

		file.delete();
		task = new FileInfoTask(result -> told[0] = result);
		task.execute(file.getPath());
		assertSame(TrackInfo.empty(), finish(task));
	}
}
