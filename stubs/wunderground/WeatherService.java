/*
 * Stand-in for the Weather Underground web service (api.wunderground.com), which can't be had
 * here. A small HTTP server on a loopback port answers the three requests that the app makes,
 * computed from the API keys and stations in stations.txt beside this file. The app reaches it
 * through the JVM's proxy settings (useAsProxy), so its URLs stay as they are.
 */
package wunderground;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherService {

	public static final String DATA = "stubs/wunderground/stations.txt";
	/** Stations farther than this from the asked position are not near it */
	private static final double NEAR_KM = 40;
	private static final Pattern API = Pattern
			.compile("/api/([^/]+)/(conditions|geolookup)/q/(.+)\\.json");

	private final Set<String> keys = new HashSet<String>();
	private final Map<String, String[]> stations = new LinkedHashMap<String, String[]>();
	private final HttpServer server;

	public WeatherService(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("key"))
				keys.add(f[1]);
			else if (f[0].equals("station"))
				stations.put(f[1], f);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Sends the JVM's plain HTTP requests, whatever their host, to this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		Matcher api = API.matcher(uri.getPath());
		String body;
		if (uri.getPath().equals("/weatherstation/WXCurrentObXML.asp")) {
			String query = uri.getQuery() == null ? "" : uri.getQuery();
			String[] station = stations.get(query.replaceFirst("^ID=", ""));
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			if (station != null) {
				o = observation(station);
				// The XML feed names the place inside <location>
				o.put("location", map("full", ((Map<?, ?>) o.remove("observation_location")).get("full")));
			}
			body = "<?xml version=\"1.0\"?>\n" + xml("current_observation", o);
		} else if (!api.matches()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		} else if (!keys.contains(api.group(1)))
			body = error("keynotfound", "this key does not exist");
		else if (api.group(2).equals("conditions")) {
			String[] station = stations.get(api.group(3).replaceFirst("^pws:", ""));
			body = station == null ? error("querynotfound", "No cities match your search query")
					: json(map("current_observation", observation(station)));
		} else
			body = geolookup(api.group(3).split(","));
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Only the data file's stations within NEAR_KM are listed, nearest first, all under pws. The
	 * public geolookup also listed airport stations beside them.
	 */
	private String geolookup(String[] position) {
		double lat = Double.parseDouble(position[0]);
		double lon = Double.parseDouble(position[1]);
		List<Object[]> near = new ArrayList<Object[]>();
		for (String[] s : stations.values()) {
			double km = distanceKm(lat, lon, Double.parseDouble(s[5]), Double.parseDouble(s[6]));
			if (km <= NEAR_KM)
				near.add(new Object[] { km, map("id", s[1], "neighborhood", s[2], "city", s[3],
						"state", s[4], "distance_km", round(km, 0), "distance_mi", round(km / 1.609344, 0)) });
		}
		if (near.isEmpty())
			return error("querynotfound", "No cities match your search query");
		near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		List<Object> list = new ArrayList<Object>();
		for (Object[] n : near)
			list.add(n[1]);
		return json(map("location", map("lat", position[0], "lon", position[1],
				"nearby_weather_stations", map("pws", map("station", list)))));
	}

	/** The station's latest observation in both unit systems, as the feeds name its fields. */
	private Map<String, Object> observation(String[] s) {
		double tempF = Double.parseDouble(s[10]), humidity = Double.parseDouble(s[11]);
		double windMph = Double.parseDouble(s[15]);
		double lon = Double.parseDouble(s[6]);
		long now = System.currentTimeMillis() / 1000;
		// The observation is always a fixed number of minutes old, taken from the station's line,
		// so its age never changes between requests the way live data would.
		long observed = now - 60 * Long.parseLong(s[7]);
		// Local time uses a whole-hour offset of longitude divided by 15, not the station's real
		// time zone as the public service reported it. The night icon choice and the printed
		// offset can therefore differ from real ones.
		ZonedDateTime local = Instant.ofEpochSecond(observed)
				.atZone(ZoneOffset.ofHours((int) Math.round(lon / 15)));
		String icon = (local.getHour() < 6 || local.getHour() >= 18 ? "nt_" : "") + s[8];
		String windchill = tempF <= 50 && windMph > 3 ? windchill(tempF, windMph) : "NA";
		String heatIndex = tempF >= 80 ? heatIndex(tempF, humidity) : "NA";
		String feelsF = !windchill.equals("NA") ? windchill : !heatIndex.equals("NA") ? heatIndex : s[10];
		String full = (s[2].isEmpty() ? "" : s[2] + ", ") + s[3] + (s[4].isEmpty() ? "" : ", " + s[4]);

		return map("station_id", s[1],
				"observation_location", map("full", full, "city", s[3], "state", s[4],
						"latitude", s[5], "longitude", s[6]),
				"observation_time", "Last Updated on "
						+ DateTimeFormatter.ofPattern("MMMM d, h:mm a xxx", Locale.ENGLISH).format(local),
				"observation_epoch", String.valueOf(observed), "local_epoch", String.valueOf(now),
				"weather", s[9], "icon", icon,
				"icon_url", "http://api.wunderground.com/icons/" + icon + ".gif",
				"temp_f", s[10], "temp_c", celsius(s[10]),
				"relative_humidity", s[11] + "%",
				"wind_dir", s[13], "wind_degrees", s[14],
				"wind_mph", s[15], "wind_kph", convert(s[15], 1.609344, 1),
				"wind_gust_mph", s[16], "wind_gust_kph", convert(s[16], 1.609344, 1),
				"pressure_in", s[17], "pressure_mb", convert(s[17], 33.8639, 0),
				"dewpoint_f", s[12], "dewpoint_c", celsius(s[12]),
				"heat_index_f", heatIndex, "heat_index_c", celsius(heatIndex),
				"windchill_f", windchill, "windchill_c", celsius(windchill),
				"feelslike_f", feelsF, "feelslike_c", celsius(feelsF),
				"visibility_mi", s[18], "visibility_km", convert(s[18], 1.609344, 1),
				"precip_1hr_in", s[19], "precip_1hr_metric", convert(s[19], 25.4, 1),
				"precip_today_in", s[20], "precip_today_metric", convert(s[20], 25.4, 1),
				"solarradiation", s[21], "UV", s[22]);
	}

	/** The wind chill of the US National Weather Service, in °F */
	private static String windchill(double tempF, double windMph) {
		double v = Math.pow(windMph, 0.16);
		return round(35.74 + 0.6215 * tempF - 35.75 * v + 0.4275 * tempF * v, 1);
	}

	/** The heat index of the US National Weather Service (Rothfusz), in °F */
	private static String heatIndex(double t, double rh) {
		return round(-42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh
				- 0.00683783 * t * t - 0.05481717 * rh * rh + 0.00122874 * t * t * rh
				+ 0.00085282 * t * rh * rh - 0.00000199 * t * t * rh * rh, 1);
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** °F to °C; "NA" stays */
	private static String celsius(String fahrenheit) {
		return fahrenheit.equals("NA") ? "NA" : round((Double.parseDouble(fahrenheit) - 32) * 5 / 9, 1);
	}

	/** A measure in the other unit system */
	private static String convert(String value, double factor, int decimals) {
		return round(Double.parseDouble(value) * factor, decimals);
	}

	private static String round(double value, int decimals) {
		return String.format(Locale.ENGLISH, "%." + decimals + "f", value);
	}

	private static String error(String type, String description) {
		return json(map("response", map("error", map("type", type, "description", description))));
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** Strings, maps and lists of them as JSON */
	@SuppressWarnings("unchecked")
	private static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		if (value instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':')
						.append(json(e.getValue()));
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (value instanceof List) {
			for (Object item : (List<Object>) value)
				sb.append(sb.length() == 0 ? "[" : ",").append(json(item));
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		return '"' + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	/** Strings and maps of them as XML elements */
	@SuppressWarnings("unchecked")
	private static String xml(String name, Object value) {
		StringBuilder sb = new StringBuilder("<" + name + ">");
		if (value instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
				sb.append("\n").append(xml(e.getKey(), e.getValue()));
			sb.append("\n");
		} else
			sb.append(value.toString().replace("&", "&amp;").replace("<", "&lt;"));
		return sb.append("</" + name + ">").toString();
	}
}
