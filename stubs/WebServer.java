// Stand-in for the client's web hosts (www.mudhost.example, tiles.example, www.mudgame.example and
// the character-creation page): one HTTPS server that serves the files under stubs/web by path,
// whatever the host, and a blank PNG for any .png path it lacks (map tiles, marker icons, faces,
// buff icons). It is no web site: it only hands out those files.
//
// Run from the project root (port 443 needs root): java [-Dprop=value...] stubs/WebServer.java [port [keyStore [password]]]
// Arguments, else system properties, else defaults:
//   webserver.port              HTTPS port          443
//   webserver.keyStore          PKCS12 key store    target/stubs/stubs.p12 (made by stubs/run)
//   webserver.keyStorePassword  key store password  changeit
//   webserver.root              served folder       stubs/web
// Standard output shows "listening <port>" and one line "<method> <path> <status>" per request.

import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class WebServer {
	static final Map<String, String> TYPES = Map.of("html", "text/html", "xml", "application/xml", "json", "application/json",
			"txt", "text/plain", "bcs", "text/plain", "png", "image/png");

	static String arg(String[] args, int i, String prop, String def) {
		return args.length > i ? args[i] : System.getProperty(prop, def);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(arg(args, 0, "webserver.port", "443"));
		String keyStore = arg(args, 1, "webserver.keyStore", "target/stubs/stubs.p12");
		char[] password = arg(args, 2, "webserver.keyStorePassword", "changeit").toCharArray();
		Path root = Paths.get(System.getProperty("webserver.root", "stubs/web")).toAbsolutePath().normalize();

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			Path file = root.resolve(path.substring(1) + (path.endsWith("/") ? "index.html" : "")).normalize();
			String name = file.getFileName() == null ? "" : file.getFileName().toString();
			String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
			byte[] body = null;
			if (file.startsWith(root) && Files.isRegularFile(file))
				body = Files.readAllBytes(file);
			else if (ext.equals("png"))
				body = blankPng(path.matches("/maps/tiles/\\d+/\\d+/\\d+\\.png") ? 256 : 24);
			int status = body == null ? 404 : 200;
			if (body == null)
				body = "Not found\n".getBytes();
			ex.getResponseHeaders().set("Content-Type", TYPES.getOrDefault(ext, "text/plain"));
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
			System.out.println(ex.getRequestMethod() + " " + path + " " + status);
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("listening " + port);
	}

	// A plain grey square: 256 px for map tiles, 24 px for icons and faces.
	static byte[] blankPng(int size) throws IOException {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, size, size);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
