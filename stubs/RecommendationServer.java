// A plain stand-in for the recommendation server, an outside ad server that can't be had here.
// It listens on 127.0.0.1 at the port it is given and serves the files of the folder it is given
// by the request's path (404 for a file it lacks). Everything goes out as application/octet-stream,
// for which URL.getContent() hands back an InputStream, as RecommendationFetcher expects.
// Start: java stubs/RecommendationServer.java PORT stubs/recommendation
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class RecommendationServer
{
	public static void main(String[] args) throws Exception
	{
		Path root = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange ->
		{
			// Through a proxy the request names the whole URL: its path picks the file
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
			if(Files.isRegularFile(file))
			{
				byte[] body = Files.readAllBytes(file);
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, body.length);
				try(OutputStream out = exchange.getResponseBody()) { out.write(body); }
			}
			else exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		System.out.println("Serving " + root + " on 127.0.0.1:" + args[0]);
	}
}
