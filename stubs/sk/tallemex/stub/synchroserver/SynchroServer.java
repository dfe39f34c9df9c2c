/*
 * Stand-in for the synchroserver back office (an HTTP/JSON service reached at
 * <server_address>/communication_interface.php): a small working server on this machine that
 * holds the PLU data it is given and the restaurant paragons that the POSes set, and answers the
 * form POSTs (posid, action, data) with {"errorCode","errorMessage","data"}, errorCode "0" = OK.
 */
package sk.tallemex.stub.synchroserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SynchroServer implements AutoCloseable {

	private final HttpServer server;
	private final JsonObject plu;
	private final Map<Long, JsonObject> paragons = new LinkedHashMap<Long, JsonObject>();
	private long lastId = 0;
	private final Map<String, Integer> calls = new HashMap<String, Integer>();

	/** Serves on 127.0.0.1:port; plu is the "data" answered to get_plu ({"plu":[],"assort":[],"dept":[]}). */
	public SynchroServer(int port, JsonObject plu) throws IOException {
		this.plu = plu;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/communication_interface.php", this::handle);
		server.start();
	}

	/**
	 * Runs the stand-in as a program: PORT PLU_FILE serves on 127.0.0.1:PORT the PLU data of the
	 * JSON file PLU_FILE ({"plu":[],"assort":[],"dept":[]}, as get_plu answers it).
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: SynchroServer PORT PLU_FILE");
			System.exit(2);
		}
		JsonObject plu = JsonParser.parseString(Files.readString(Path.of(args[1]))).getAsJsonObject();
		SynchroServer server = new SynchroServer(Integer.parseInt(args[0]), plu);
		System.out.println("synchroserver stand-in on port " + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** How many requests of the action were answered. */
	public synchronized int getCalls(String action) {
		Integer n = calls.get(action);
		return n == null ? 0 : n;
	}

	/** The paragons held, by id. */
	public synchronized Map<Long, JsonObject> getParagons() {
		return new LinkedHashMap<Long, JsonObject>(paragons);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		JsonObject answer = new JsonObject();
		try {
			JsonElement data = answer(form.get("action"),
					form.containsKey("data") ? JsonParser.parseString(form.get("data")) : JsonNull.INSTANCE);
			answer.addProperty("errorCode", "0");
			answer.addProperty("errorMessage", "");
			answer.add("data", data);
		} catch (IllegalArgumentException e) {
			answer.addProperty("errorCode", "1");
			answer.addProperty("errorMessage", e.getMessage());
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JsonElement answer(String action, JsonElement data) {
		if (action == null)
			throw new IllegalArgumentException("no action");
		calls.merge(action, 1, Integer::sum);
		if (action.equals("get_plu"))
			return plu;
		if (action.equals("get_paragons_list")) {
			JsonArray list = new JsonArray();
			for (JsonObject p : paragons.values()) {
				JsonObject head = p.deepCopy();
				head.remove("items");
				list.add(head);
			}
			return list;
		}
		if (action.equals("set_paragon")) {
			JsonObject p = data.getAsJsonObject().deepCopy();
			Long id = p.has("paragonId") && !p.get("paragonId").isJsonNull() ? p.get("paragonId").getAsLong() : null;
			if (id == null || !paragons.containsKey(id))
				id = ++lastId;
			p.addProperty("paragonId", id);
			p.addProperty("locked", false);
			paragons.put(id, p);
			JsonObject result = new JsonObject();
			result.addProperty("paragonId", id);
			return result;
		}
		JsonObject p = paragons.get(data.getAsJsonObject().get("paragonId").getAsLong());
		if (p == null)
			throw new IllegalArgumentException("no such paragon");
		if (action.equals("get_paragon_and_open")) {
			if (p.get("locked").getAsBoolean())
				throw new IllegalArgumentException("paragon is opened");
			p.addProperty("locked", true);
			return p;
		}
		if (action.equals("close_paragon")) {
			p.addProperty("locked", false);
			return JsonNull.INSTANCE;
		}
		if (action.equals("delete_paragon")) {
			paragons.remove(p.get("paragonId").getAsLong());
			return JsonNull.INSTANCE;
		}
		throw new IllegalArgumentException("unknown action " + action);
	}

	public void close() {
		server.stop(0);
	}
}
