// Stand-in for the game's servers (settings sync, error reports, the level editor's save and the
// level-shot upload), which can't be had here. One small HTTP server serves all four paths. The two
// ".example" hosts reach it as an HTTP proxy (http.proxyHost/http.proxyPort point at it); the editor's
// requests go to localhost:8080 directly. What it receives is kept in a folder.
package server;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

	private final HttpServer http;
	private final Path folder;

	public StandInServer(int port, Path folder) throws IOException {
		this.folder = folder;
		Files.createDirectories(folder.resolve("settings"));
		Files.createDirectories(folder.resolve("levels"));
		Files.createDirectories(folder.resolve("shots"));
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/jewelriver-app/php/sync_settings.php", this::sync);
		http.createContext("/game-app/php/analytics.php", this::errorReport);
		http.createContext("/develweb/jewelriver-savelevel.php", this::saveLevel);
		http.createContext("/develweb/jewelriver-save-screenshot.php", this::saveScreenshot);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Keeps the settings the game sends, per secret_string, and answers with the server-side settings held for it. */
	private void sync(HttpExchange exchange) throws IOException {
		String data = form(exchange).getOrDefault("data", "{}");
		String secret = fileName(new JsonReader().parse(data).getString("secret_string", "none"));
		Files.writeString(folder.resolve("settings").resolve(secret + ".received.json"), data);
		Path serverSide = folder.resolve("settings").resolve(secret + ".json");
		answer(exchange, 200, Files.exists(serverSide) ? Files.readString(serverSide) : "{}");
	}

	/** Appends each error report to errors.txt, one line of its form fields. */
	private void errorReport(HttpExchange exchange) throws IOException {
		Map<String, String> fields = form(exchange);
		StringBuilder line = new StringBuilder();
		for (String key : new String[] {"message", "stacktrace", "secret_string", "build_number", "level", "physical_level", "browser"}) {
			line.append(key).append('=').append(fields.getOrDefault(key, "").replace('\n', ' ')).append('\t');
		}
		Files.writeString(folder.resolve("errors.txt"), line.append('\n'), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		answer(exchange, 200, "OK");
	}

	/** Stores the edited level's line under its number, and the backup of the editor's local levels. */
	private void saveLevel(HttpExchange exchange) throws IOException {
		Map<String, String> fields = form(exchange);
		String level = fileName(fields.getOrDefault("level", "0"));
		Files.writeString(folder.resolve("levels").resolve("level-" + level + ".txt"), fields.getOrDefault("level_data", ""));
		Files.writeString(folder.resolve("levels").resolve("levels-backup.txt"), fields.getOrDefault("levels_backup_data", ""));
		answer(exchange, 200, "Level " + level + " saved");
	}

	/** Stores the raw PNG of a level shot under the level in the query string. */
	private void saveScreenshot(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String level = fileName(decode(query == null ? "" : query).getOrDefault("level", "0"));
		Files.write(folder.resolve("shots").resolve("level-" + level + ".png"), exchange.getRequestBody().readAllBytes());
		answer(exchange, 200, "Level shot " + level + " saved");
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		return decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static Map<String, String> decode(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static String fileName(String value) {
		return value.replaceAll("[^A-Za-z0-9_-]", "_");
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// No kept-alive connections, so a client never reuses one to a stopped server.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Usage: StandInServer [port, default 8080] [folder, default server-data] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path folder = Path.of(args.length > 1 ? args[1] : "server-data");
		StandInServer server = new StandInServer(port, folder);
		server.start();
		System.out.println("Stand-in server on localhost:" + server.getPort() + ", keeping data in " + folder.toAbsolutePath());
	}
}
