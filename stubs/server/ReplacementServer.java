package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the servers the app talks to, which can't be had here: one small HTTP server (the
 * JDK's com.sun.net.httpserver) on 127.0.0.1 with its state in memory.
 * <p>
 * The app's tunnel (CIACommunicationService) posts a form to any path not claimed by another
 * context; its field "data" is Base64 of a 16-byte IV followed by the AES ciphertext of
 * {"command":{"&lt;name&gt;":{…}}}. The command is looked up by name among the registered
 * {@link Command}s ({@link AppCommands} registers the app's own) and the answer goes back as the
 * body, {"command":{"&lt;name&gt;":{…}}} ciphered the same way, with the transformation and key that
 * the app reads (CIApplication.getSecServicePass / getSecServiceSalt).
 * <p>
 * Other servers' protocols plug in the same way from the constructor: {@link #addContext} (their
 * own paths) or {@link #addCommand} (more tunnel commands).
 * <p>
 * Start: {@code server.ReplacementServer [port [transformation key]]} (port 0 takes a free one).
 */
public class ReplacementServer {

	/** One tunnel command: gets the command's body and answers the reply body (its "ret" included). */
	public interface Command {
		JSONObject run(JSONObject body) throws JSONException;
	}

	public static final String DEFAULT_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	public static final String DEFAULT_KEY = "cia-tunnel-key16";

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, Command> commands = new ConcurrentHashMap<>();
	private volatile String transformation;
	private volatile String key;
	/** The caller-ID SDK's stats intake (its stats URL: {@link #getStatsAddress()}). */
	public final StatsIntake stats = new StatsIntake();
	/** The caller-ID SDK's debug config (its URL setting ClientConfig.setDebugConfigUrl: {@link #getAddress()} + its PATH). */
	public final DebugConfigEndpoint debugConfig = new DebugConfigEndpoint();

	/** Binds 127.0.0.1:port (0 = a free port) and registers the app's commands; {@link #start()} serves. */
	public ReplacementServer(int port, String transformation, String key) throws IOException {
		this.transformation = transformation;
		this.key = key;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				tunnel(exchange);
			}
		});
		new AppCommands().register(this);
		sdk = new SdkCommands(this);
		sdk.register();
		stats.register(this);
		debugConfig.register(this);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		ReplacementServer server = new ReplacementServer(port,
				args.length > 2 ? args[1] : DEFAULT_TRANSFORMATION, args.length > 2 ? args[2] : DEFAULT_KEY);
		server.start();
		System.out.println("Replacement server on " + server.getAddress());
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:port", the host setting that points the app here. */
	public String getAddress() {
		return "http://127.0.0.1:" + getPort();
	}

	private SdkCommands sdk;

	/**
	 * Opens an account of the caller-ID SDK's vendor. Accounts are opened outside the SDK's
	 * protocol; the server knows none until its operator opens one, so the SDK's "config"
	 * refuses any other account id (14).
	 */
	public void openSdkAccount(String accountId) {
		sdk.openAccount(accountId);
	}

	/** The address of the caller-ID SDK's server (its server URL setting), see {@link SdkCommands}. */
	public String getSdkAddress() {
		return getAddress() + SdkCommands.PATH;
	}

	public String getStatsAddress() {
		return getAddress() + StatsIntake.PATH;
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public void addCommand(String name, Command command) {
		commands.put(name, command);
	}

	/** Serves another protocol under its own path (longest path wins over the tunnel's "/"). */
	public void addContext(String path, HttpHandler handler) {
		http.createContext(path, handler);
	}

	/** The transformation and key of the tunnel's packets (both sides must use the same). */
	public void setCipher(String transformation, String key) {
		this.transformation = transformation;
		this.key = key;
	}

	private void tunnel(HttpExchange exchange) throws IOException {
		try {
			JSONObject request;
			try {
				String data = readForm(exchange).get("data");
				request = new JSONObject(new String(cipher(transformation, key, Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(data)), "UTF-8"));
			} catch (Exception e) {
				respond(exchange, 400, "bad request: " + e);
				return;
			}
			JSONObject commandBasket = request.getJSONObject("command");
			JSONObject replyBasket = new JSONObject();
			Iterator<String> names = commandBasket.keys();
			while (names.hasNext()) {
				String name = names.next();
				Command command = commands.get(name);
				JSONObject reply;
				if (command == null) {
					reply = new JSONObject().put("ret", 500);
				} else {
					reply = command.run(commandBasket.getJSONObject(name));
				}
				replyBasket.put(name, reply);
			}
			String reply = new JSONObject().put("command", replyBasket).toString();
			respond(exchange, 200, Base64.getEncoder().encodeToString(cipher(transformation, key, Cipher.ENCRYPT_MODE, reply.getBytes("UTF-8"))));
		} catch (Exception e) {
			respond(exchange, 500, "server error: " + e);
		}
	}

	/** Encrypts to IV + ciphertext with a fresh IV, or decrypts such a packet. */
	static byte[] cipher(String transformation, String key, int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		SecretKeySpec spec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		if (mode == Cipher.DECRYPT_MODE) {
			cipher.init(mode, spec, new IvParameterSpec(data, 0, 16));
			return cipher.doFinal(data, 16, data.length - 16);
		}
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		cipher.init(mode, spec, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data);
		byte[] packet = new byte[16 + encrypted.length];
		System.arraycopy(iv, 0, packet, 0, 16);
		System.arraycopy(encrypted, 0, packet, 16, encrypted.length);
		return packet;
	}

	/** The fields of a form-encoded request body. */
	public static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : readBody(exchange).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	public static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}

	public static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
