// Stand-in for the Fenrevan REST service, which can't be had here: a small working replacement on
// 127.0.0.1 that serves the endpoints the plug-in calls from a data file (users, projects, model
// versions, metadata, IFC files, documents, query filters), re-read when it changes on disk.
// Usage: FenrevanServer <port> <data.json>
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FenrevanServer {

	/** A reply with its status, content type and body. */
	private record Reply(int status, String type, byte[] body) {
		static Reply json(Object json) {
			return new Reply(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply status(int status) {
			return new Reply(status, "text/plain", new byte[0]);
		}
	}

	private final Path m_dataFile;
	private final Path m_uploads;
	private final Map<String, String> m_tokens = new ConcurrentHashMap<>(); // token -> user id
	private JSONObject m_data;
	private FileTime m_dataTime;
	private JSONArray m_filters;

	private FenrevanServer(Path dataFile) throws IOException {
		m_dataFile = dataFile.toAbsolutePath();
		m_uploads = m_dataFile.resolveSibling("uploads");
		Files.createDirectories(m_uploads);
		reload();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Fenrevan server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
	}

	public static HttpServer start(int port, Path dataFile) throws IOException {
		FenrevanServer service = new FenrevanServer(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", service::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = answer(exchange);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Reply.status(400);
		}
		// the web page stand-in calls from a file:// page
		exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
		exchange.getResponseHeaders().add("Access-Control-Allow-Headers", "*");
		exchange.getResponseHeaders().add("Access-Control-Allow-Methods", "GET, POST, PATCH, DELETE, OPTIONS");
		exchange.getResponseHeaders().add("Content-Type", reply.type());
		exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body());
		}
	}

	private synchronized Reply answer(HttpExchange exchange) throws IOException {
		reloadIfChanged();
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().substring("/api/".length());
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (method.equals("OPTIONS")) {
			return Reply.status(204);
		}
		if (method.equals("POST") && path.equals("account")) {
			return login(new JSONObject(new String(body, StandardCharsets.UTF_8)));
		}
		String header = exchange.getRequestHeaders().getFirst("X-Project-Authorization");
		String token = header == null ? "" : header.replaceFirst("(?i)^bearer ", "");
		String userId = m_tokens.get(token);
		if (userId == null) {
			return Reply.status(401);
		}
		JSONObject user = find(m_data.getJSONArray("users"), userId);
		List<Object> projectIds = user.getJSONArray("projectIds").toList();
		String[] parts = path.split("/", 3);
		String ids = parts.length > 1 ? parts[parts.length - 1] : "";
		switch (method + " " + parts[0]) {
			case "GET account":
				m_tokens.remove(token);
				return Reply.json(new JSONObject().put("bearer", newToken(userId)));
			case "DELETE account":
				m_tokens.remove(token);
				return Reply.status(200);
			case "GET user":
				return Reply.json(new JSONObject().put("id", userId).put("name", user.getString("name"))
						.put("email", user.getString("email")).put("projectIds", user.getJSONArray("projectIds")));
			case "GET project":
				return Reply.json(select(m_data.getJSONArray("projects"), ids, r -> projectIds.contains(r.getString("id"))));
			case "GET model":
				return Reply.json(select(m_data.getJSONArray("models"), ids, r -> projectIds.contains(r.getString("projectId"))));
			case "GET metaData":
				return Reply.json(select(m_data.getJSONObject("metaData").getJSONArray(parts[1]), ids, r -> true));
			case "GET resource":
				return file(m_data.getJSONObject("resources").optString(ids, null), m_uploads.resolve(ids));
			case "POST resource":
				return Reply.json(new JSONObject().put("id", store(exchange, body, "resource")));
			case "POST report":
				String report = store(exchange, body, "report");
				System.out.println("BCF report " + report + " for project " + ids + ": " + countTopics(m_uploads.resolve(report)) + " topics");
				return Reply.status(200);
			case "POST documentVersion":
				String versionId = new JSONArray(new String(body, StandardCharsets.UTF_8)).getString(0);
				return file(m_data.getJSONObject("documents").optString(versionId, null), null);
			case "DELETE queryfilter":
				return filter(new String(body, StandardCharsets.UTF_8).trim(), null);
			case "PATCH queryfilter":
				JSONObject filter = new JSONObject(new String(body, StandardCharsets.UTF_8));
				return filter(filter.getString("id"), filter);
			default:
				return Reply.status(404);
		}
	}

	private Reply login(JSONObject request) {
		for (Object entry : m_data.getJSONArray("users")) {
			JSONObject user = (JSONObject) entry;
			if (user.getString("email").equals(request.optString("mail"))
					&& user.getString("password").equals(request.optString("password"))) {
				return Reply.json(new JSONObject().put("bearer", newToken(user.getString("id"))));
			}
		}
		return Reply.status(401);
	}

	private String newToken(String userId) {
		String token = UUID.randomUUID().toString();
		m_tokens.put(token, userId);
		return token;
	}

	/** Records whose id is among the comma-joined ids and that the filter lets through. */
	private static JSONArray select(JSONArray records, String ids, Predicate<JSONObject> filter) {
		List<String> wanted = Arrays.asList(ids.split(","));
		JSONArray result = new JSONArray();
		for (Object entry : records) {
			JSONObject record = (JSONObject) entry;
			if (wanted.contains(record.getString("id")) && filter.test(record)) {
				result.put(record);
			}
		}
		return result;
	}

	private static JSONObject find(JSONArray records, String id) {
		for (Object entry : records) {
			if (((JSONObject) entry).getString("id").equals(id)) {
				return (JSONObject) entry;
			}
		}
		throw new IllegalStateException("No record " + id);
	}

	/** A data file named in the data (relative to it), or else an upload. */
	private Reply file(String name, Path upload) throws IOException {
		Path file = name != null ? m_dataFile.resolveSibling(name) : upload;
		if (file == null || !Files.isRegularFile(file)) {
			return Reply.status(404);
		}
		return new Reply(200, "application/octet-stream", Files.readAllBytes(file));
	}

	/** Deletes (replacement null) or replaces the query filter with that id. */
	private Reply filter(String id, JSONObject replacement) {
		for (int i = 0; i < m_filters.length(); i++) {
			if (m_filters.getJSONObject(i).getString("id").equals(id)) {
				if (replacement == null) {
					m_filters.remove(i);
				} else {
					m_filters.put(i, replacement);
				}
				System.out.println("Query filters now: " + m_filters);
				return Reply.status(200);
			}
		}
		return Reply.status(404);
	}

	/** Keeps the multipart part "file" in the uploads folder under a new id. */
	private String store(HttpExchange exchange, byte[] body, String kind) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"file\"");
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		String id = kind + "-" + UUID.randomUUID();
		Files.write(m_uploads.resolve(id), Arrays.copyOfRange(body, start, end));
		System.out.println("Stored upload " + id + " (" + (end - start) + " bytes)");
		return id;
	}

	private static int countTopics(Path bcf) throws IOException {
		int topics = 0;
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(bcf))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				if (entry.getName().endsWith("markup.bcf")) {
					topics++;
				}
			}
		}
		return topics;
	}

	private void reloadIfChanged() throws IOException {
		if (!Files.getLastModifiedTime(m_dataFile).equals(m_dataTime)) {
			reload();
			System.out.println("Data file re-read: " + m_dataFile);
		}
	}

	private void reload() throws IOException {
		m_dataTime = Files.getLastModifiedTime(m_dataFile);
		m_data = new JSONObject(Files.readString(m_dataFile));
		m_filters = m_data.getJSONArray("filters");
	}
}
