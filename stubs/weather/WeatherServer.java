// Stands in for the OpenWeatherMap service (api.openweathermap.org) that the weather screens call:
// a local HTTP server answering /data/2.5/weather and /data/2.5/forecast/daily, with the fields the
// app reads, for the station of an observations file nearest to the asked lat/lon.
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class WeatherServer {

    /** Usage: WeatherServer port observationsFile (port 0 picks a free one). */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("weather service stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Observations file: UTF-8 CSV, lines starting with '#' are comments, one line per station and day:
     * station,lat,lon,dt,temp,min,max,id,description,pop,sunrise,sunset (Unix seconds, degrees C,
     * OpenWeatherMap condition id). A station's first line is its current weather; its lines in
     * order are its daily forecast.
     */
    public static HttpServer start(int port, String observationsFile) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(observationsFile), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.trim().split("\\s*,\\s*"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/weather", exchange -> answer(exchange, rows, false));
        server.createContext("/data/2.5/forecast/daily", exchange -> answer(exchange, rows, true));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, List<String[]> rows, boolean daily) throws IOException {
        // appid and units are ignored: no key is needed and temperatures are always the file's
        // Celsius, where OpenWeatherMap defaults to Kelvin.
        String query = exchange.getRequestURI().getRawQuery();
        double lat = Double.parseDouble(param(query, "lat"));
        double lon = Double.parseDouble(param(query, "lon"));
        String station = null;
        double nearest = Double.MAX_VALUE;
        for (String[] row : rows) {
            double dLat = Double.parseDouble(row[1]) - lat;
            double dLon = (Double.parseDouble(row[2]) - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < nearest) {
                nearest = dLat * dLat + dLon * dLon;
                station = row[0];
            }
        }
        List<String[]> days = new ArrayList<>();
        for (String[] row : rows) {
            if (row[0].equals(station)) {
                days.add(row);
            }
        }
        String json;
        if (daily) {
            String cnt = param(query, "cnt");
            int count = cnt == null ? days.size() : Math.min(days.size(), Integer.parseInt(cnt));
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < count; i++) {
                String[] day = days.get(i);
                list.append(i > 0 ? "," : "").append("{\"dt\":").append(day[3])
                        .append(",\"temp\":{\"min\":").append(day[5]).append(",\"max\":").append(day[6])
                        .append("},\"weather\":[").append(condition(day)).append("],\"pop\":").append(day[9]).append("}");
            }
            json = "{\"list\":[" + list + "]}";
        } else {
            String[] now = days.get(0);
            json = "{\"dt\":" + now[3] + ",\"main\":{\"temp\":" + now[4] + "},\"weather\":[" + condition(now)
                    + "],\"sys\":{\"sunrise\":" + now[10] + ",\"sunset\":" + now[11] + "}}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String condition(String[] row) {
        return "{\"id\":" + row[7] + ",\"description\":\"" + row[8].replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
