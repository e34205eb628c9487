/*
 * Serves the station over HTTP on a cached thread pool, so each stream listener holds its own
 * thread. The handlers share one listener list under its own lock: stream fills and empties it,
 * and status counts it. main's console loop flips a volatile flag that ends every stream loop and
 * empties the song title.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the radio station's server, which can't be had here. On 127.0.0.1, port 8765 or
 * the first argument, it serves:
 * - /files/<n>.mp3: a short silent MP3 file, for the tracks that are downloaded;
 * - /list.m3u: the station's list, one file a song and the live stream;
 * - /stream: the live stream, silent MP3 frames sent at its bitrate, to at most the maximum
 *   number of listeners (the second argument, 32 by default);
 * - /7.html: the stream's status page, "current,status,peak,max,unique,bitrate,song title",
 *   from the listeners connected now, the most there have been, and the song whose turn it is.
 * The station is on the air from the start. A line "off" on its standard input takes it off the
 * air (status 0: /stream is refused and its listeners are cut off), and "on" puts it back.
 *
 * Run it with: java stubs/StationServer.java [port] [max listeners]
 */
public class StationServer
{
	/** A silent MPEG-1 Layer III frame: 32 kbit/s, 44.1 kHz, mono, 104 bytes. */
	static final byte[] FRAME = new byte[104];
	static final int BITRATE = 32;
	/** A frame holds 1152 samples, at 44100 a second. */
	static final long FRAME_NANOS = 1152L * 1000000000L / 44100;
	static final String[] SONGS = { "Chaabi morning", "Rai afternoon", "Gnawa night" };
	static final int SONG_SECONDS = 60;
	static final int FILE_SECONDS = 10;

	static final long START = System.currentTimeMillis();
	/** The address of each listener connected now. */
	static final List<InetAddress> listeners = new ArrayList<InetAddress>();
	static int peak;
	static int max = 32;
	static volatile boolean onAir = true;

	public static void main(String[] args) throws IOException
	{
		FRAME[0] = (byte) 0xFF;
		FRAME[1] = (byte) 0xFB;
		FRAME[2] = 0x10;
		FRAME[3] = (byte) 0xC0;
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		if (args.length > 1) {
			max = Integer.parseInt(args[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/files/", StationServer::file);
		server.createContext("/list.m3u", StationServer::list);
		server.createContext("/stream", StationServer::stream);
		server.createContext("/7.html", StationServer::status);
		server.start();
		System.out.println("Station on http://127.0.0.1:" + port + "/stream; type off or on to take it off or put it on the air.");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line = console.readLine(); line != null; line = console.readLine()) {
			if (line.trim().equals("off")) {
				onAir = false;
			} else if (line.trim().equals("on")) {
				onAir = true;
			}
			System.out.println(onAir ? "On the air." : "Off the air.");
		}
	}

	/** The song playing now: each takes its slot of SONG_SECONDS in turn. */
	static String song()
	{
		return onAir ? SONGS[(int) ((System.currentTimeMillis() - START) / 1000 / SONG_SECONDS % SONGS.length)] : "";
	}

	static void file(HttpExchange exchange) throws IOException
	{
		if (!exchange.getRequestURI().getPath().matches("/files/\\d+\\.mp3")) {
			send(exchange, 404, "text/plain", "No such file");
			return;
		}
		long frames = FILE_SECONDS * 1000000000L / FRAME_NANOS;
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.sendResponseHeaders(200, frames * FRAME.length);
		try (OutputStream out = exchange.getResponseBody()) {
			for (long i = 0; i < frames; i++) {
				out.write(FRAME);
			}
		}
	}

	static void list(HttpExchange exchange) throws IOException
	{
		StringBuilder list = new StringBuilder("#EXTM3U\n");
		for (int i = 0; i < SONGS.length; i++) {
			list.append("#EXTINF:" + FILE_SECONDS + "," + SONGS[i] + "\n/files/" + (i + 1) + ".mp3\n");
		}
		list.append("#EXTINF:-1,Station live\n/stream\n");
		send(exchange, 200, "audio/x-mpegurl", list.toString());
	}

	static void stream(HttpExchange exchange) throws IOException
	{
		InetAddress address = exchange.getRemoteAddress().getAddress();
		boolean admitted;
		synchronized (listeners) {
			admitted = onAir && listeners.size() < max;
			if (admitted) {
				listeners.add(address);
				peak = Math.max(peak, listeners.size());
			}
		}
		if (!admitted) {
			send(exchange, 503, "text/plain", onAir ? "Server full" : "Off the air");
			return;
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			long next = System.nanoTime();
			while (onAir) {
				out.write(FRAME);
				out.flush();
				next += FRAME_NANOS;
				long wait = next - System.nanoTime();
				if (wait > 0) {
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				}
			}
		} catch (IOException | InterruptedException e) {
			// The listener has gone.
		} finally {
			synchronized (listeners) {
				listeners.remove(address);
			}
			exchange.close();
		}
	}

	static void status(HttpExchange exchange) throws IOException
	{
		String status;
		synchronized (listeners) {
			status = listeners.size() + "," + (onAir ? 1 : 0) + "," + peak + "," + max + ","
					+ new HashSet<InetAddress>(listeners).size() + "," + BITRATE + "," + song();
		}
		send(exchange, 200, "text/html", "<html><head><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
				+ status + "</body></html>");
	}

	static void send(HttpExchange exchange, int code, String type, String text) throws IOException
	{
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
