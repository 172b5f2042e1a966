// Stand-in for the stations web service, which is the maker's server and can't be had here. It
// serves, on this machine's loopback, the stations and lookup rows of a data file:
//   GET /fuel[?since=yyyy-MM-dd]  the stations whose last_update is on or after since (all without
//                                 it), with the fuel_type, other_products, store and atm rows
//   GET /fuel/<id>                one station with every detail, or 404 for an unknown id
package stations;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StationsServer implements HttpHandler {
	private final JSONObject data;
	private final HttpServer server;

	public StationsServer(int port, String dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/fuel", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		System.out.println("stations stand-in: GET " + exchange.getRequestURI());
		String answer = null;
		try {
			JSONArray stations = data.getJSONArray("fuel");
			if (path.equals("/fuel")) {
				String since = (query != null && query.startsWith("since=")) ? query.substring(6) : "";
				JSONArray changed = new JSONArray();
				for (int i = 0; i < stations.length(); i++) {
					if (stations.getJSONObject(i).getString("last_update").compareTo(since) >= 0) {
						changed.put(stations.getJSONObject(i));
					}
				}
				answer = new JSONObject(data.toString()).put("fuel", changed).toString();
			} else {
				for (int i = 0; i < stations.length(); i++) {
					if (path.equals("/fuel/" + stations.getJSONObject(i).getLong("id"))) {
						answer = stations.getJSONObject(i).toString();
					}
				}
			}
		} catch (JSONException e) {
			answer = null;
		}
		byte[] body = (answer == null ? "{\"error\": \"not found\"}" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
