// Stand-in for the game server (telnet, plain and TLS). It is no game: it checks a login against
// stubs/accounts, answers IAC AYT pings, echoes each command back as a line, and sends every line
// of its standard input to every connected client (logged in or not), with "\e" turned into ESC.
//
// Run from the project root: java [-Dprop=value...] stubs/GameServer.java [plainPort [tlsPort [keyStore [password]]]]
// Arguments, else system properties, else defaults:
//   gameserver.port              plain port           2323
//   gameserver.tlsPort           TLS port             2324 (not opened when the key store file is missing)
//   gameserver.keyStore          PKCS12 key store     target/stubs/stubs.p12 (made by stubs/run)
//   gameserver.keyStorePassword  key store password   changeit
//   gameserver.accounts          accounts file        stubs/accounts
// Standard output shows "listening", connections, logins, and each received line as "recv <line>".

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;

public class GameServer {
	static final char ESC = 27;
	static final int IAC = 255, AYT = 246, SB = 250, SE = 240, WILL = 251, DONT = 254;
	static final List<OutputStream> clients = Collections.synchronizedList(new ArrayList<>());
	static final Map<String, String> accounts = new HashMap<>();

	static String arg(String[] args, int i, String prop, String def) {
		return args.length > i ? args[i] : System.getProperty(prop, def);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(arg(args, 0, "gameserver.port", "2323"));
		int tlsPort = Integer.parseInt(arg(args, 1, "gameserver.tlsPort", "2324"));
		String keyStore = arg(args, 2, "gameserver.keyStore", "target/stubs/stubs.p12");
		char[] password = arg(args, 3, "gameserver.keyStorePassword", "changeit").toCharArray();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("gameserver.accounts", "stubs/accounts")))) {
			String[] s = line.trim().split("\\s+");
			if (s.length == 2 && !s[0].startsWith("#"))
				accounts.put(s[0], s[1]);
		}
		InetAddress lo = InetAddress.getLoopbackAddress();
		accept(new ServerSocket(port, 50, lo));
		System.out.println("listening plain " + port);
		if (Files.exists(Paths.get(keyStore))) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			accept(ctx.getServerSocketFactory().createServerSocket(tlsPort, 50, lo));
			System.out.println("listening tls " + tlsPort);
		} else {
			System.out.println("no key store " + keyStore + ", TLS port not opened");
		}
		// Every line of standard input goes to every client, "\e" read as ESC.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.ISO_8859_1));
		String line;
		while ((line = in.readLine()) != null) {
			byte[] b = (line.replace("\\e", "" + ESC) + "\n").getBytes(StandardCharsets.ISO_8859_1);
			synchronized (clients) {
				for (OutputStream out : clients)
					write(out, b);
			}
		}
	}

	static void accept(ServerSocket server) {
		new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					new Thread(() -> serve(s)).start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	static void write(OutputStream out, byte[] b) {
		try {
			synchronized (out) {
				out.write(b);
				out.flush();
			}
		} catch (IOException e) {
			System.out.println("write failed: " + e);
		}
	}

	static void serve(Socket s) {
		System.out.println("connect " + s.getRemoteSocketAddress());
		String name = null;
		boolean loggedIn = false;
		OutputStream out = null;
		try (s) {
			InputStream in = s.getInputStream();
			out = s.getOutputStream();
			clients.add(out);
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				if (b == IAC) {
					int c = in.read();
					if (c == AYT)
						write(out, new byte[] { (byte) IAC, (byte) AYT });
					else if (c >= WILL && c <= DONT)
						in.read(); // the option byte of a WILL/WONT/DO/DONT
					else if (c == SB)
						while ((c = in.read()) >= 0 && c != SE);
					continue;
				}
				if (b != '\n') {
					if (b != '\r')
						line.write(b);
					continue;
				}
				String text = line.toString(StandardCharsets.ISO_8859_1);
				line.reset();
				if (loggedIn || name == null)
					System.out.println("recv " + text);
				if (loggedIn) {
					write(out, (text + "\n").getBytes(StandardCharsets.ISO_8859_1));
				} else if (!text.isEmpty() && text.charAt(0) == ESC) {
					// the handshake lines "ESC bc 1" and "ESC<v1.105-java>"
				} else if (name == null) {
					name = text;
				} else if (text.equals(accounts.get(name))) {
					System.out.println("login " + name);
					write(out, (ESC + "<05" + ESC + ">05").getBytes(StandardCharsets.ISO_8859_1));
					loggedIn = true;
				} else {
					System.out.println("login failed " + name);
					write(out, (ESC + "<06Incorrect login." + ESC + ">06").getBytes(StandardCharsets.ISO_8859_1));
					name = null; // the client disconnects itself on "Incorrect login"
				}
			}
		} catch (IOException e) {
			System.out.println("connection error: " + e);
		}
		clients.remove(out);
		System.out.println("disconnect " + s.getRemoteSocketAddress());
	}
}
