package jp.cysara.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the ad-info server that FetchInfoTask posts to: a small HTTP server on loopback
 * that answers every request with the bytes of the reply file it is given, declared as UTF-8 text
 * (the labels the game reads are not all in Shift_JIS, the game's default). The game finds it
 * through the setting jp.cysara.infoUrl (the system property that pom.xml points at
 * 127.0.0.1:${infoPort}).
 */
public class InfoServer
{
	final HttpServer server;

	public InfoServer(int port, final Path replyFile) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try (InputStream body = exchange.getRequestBody())
			{
				body.readAllBytes();
			}
			byte[] reply = Files.readAllBytes(replyFile);
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(reply);
			}
		});
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}
}
