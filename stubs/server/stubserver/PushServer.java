// Stand-in for the app's backend: the push server that MessageClient connects to.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TCP, one JSON object per UTF-8 line. A client sends {"type":"register","user":"<userCode>"}
 * after connecting; {@link #push} writes {"type":...,"body":...} to that user's connections, or
 * queues it until the user registers when none is open.
 */
final class PushServer {

	private final ServerSocket server;
	private final Map<String, List<Socket>> byUser = new ConcurrentHashMap<String, List<Socket>>();
	private final List<Socket> all = new CopyOnWriteArrayList<Socket>();
	/** Lines pushed while the user had no connection, sent on its next registration. */
	private final Map<String, List<byte[]>> queued = new ConcurrentHashMap<String, List<byte[]>>();

	PushServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept, "push-accept");
	}

	int port() {
		return server.getLocalPort();
	}

	boolean registered(String user) {
		List<Socket> list = byUser.get(user);
		return list != null && !list.isEmpty();
	}

	/** Sends to the user's connections; returns how many got it, 0 when it was queued. */
	synchronized int push(String user, String type, String body) {
		JsonObject m = new JsonObject();
		m.addProperty("type", type);
		m.addProperty("body", body);
		byte[] line = (m.toString() + "\n").getBytes(StandardCharsets.UTF_8);
		int sent = 0;
		List<Socket> list = byUser.get(user);
		if (list != null) {
			for (Socket s : list) {
				if (write(s, line)) {
					sent++;
				} else {
					list.remove(s);
				}
			}
		}
		if (sent == 0) {
			queued.computeIfAbsent(user, k -> new ArrayList<byte[]>()).add(line);
		}
		return sent;
	}

	/** Closes the user's connections, as a server restart or a lost network would. */
	void disconnect(String user) {
		List<Socket> list = byUser.get(user);
		if (list != null) {
			for (Socket s : list) {
				try {
					s.close();
				} catch (IOException e) {
					// closing anyway
				}
				list.remove(s);
			}
		}
	}

	private static boolean write(Socket s, byte[] line) {
		try {
			synchronized (s) {
				s.getOutputStream().write(line);
				s.getOutputStream().flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private synchronized void register(String user, Socket s) {
		byUser.computeIfAbsent(user, k -> new CopyOnWriteArrayList<Socket>()).add(s);
		List<byte[]> lines = queued.remove(user);
		if (lines != null) {
			for (byte[] line : lines) {
				write(s, line);
			}
		}
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Socket s : all) {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				all.add(s);
				daemon(() -> serve(s), "push-connection");
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		String user = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;) {
				JsonObject m;
				try {
					m = JsonParser.parseString(line).getAsJsonObject();
				} catch (RuntimeException e) {
					continue;
				}
				if (m.has("type") && "register".equals(m.get("type").getAsString()) && m.has("user")) {
					if (user != null) {
						byUser.get(user).remove(s);
					}
					user = m.get("user").getAsString();
					register(user, s);
				}
			}
		} catch (IOException e) {
			// the connection ended
		} finally {
			if (user != null) {
				byUser.get(user).remove(s);
			}
			all.remove(s);
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
