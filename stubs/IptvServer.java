/*
 * A stand-in for the IPTV server, which can't be had here. It serves one user's live channels,
 * VOD and XMLTV guide from a tab-separated data file, on loopback:
 *     java stubs/IptvServer.java <port> <user> <password> <data file>
 * Data lines: "live" or "vod", stream_id and name; or "programme", channel, start, stop and title.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IptvServer {

    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(args[3]));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "UTF-8"));
            }
            String page = exchange.getRequestURI().getPath() + "?" + query.get("action");
            if (!args[1].equals(query.get("username")) || !args[2].equals(query.get("password"))) {
                send(exchange, 401, "Wrong user name or password");
            } else if (page.startsWith("/xmltv.php?")) {
                send(exchange, 200, xmltv(lines));
            } else if (page.equals("/player_api.php?get_live_streams") || page.equals("/player_api.php?get_vod_streams")) {
                send(exchange, 200, streams(lines, page.contains("live") ? "live" : "vod"));
            } else {
                send(exchange, 404, "Not found");
            }
        });
        server.start();
    }

    static String xmltv(List<String> lines) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (String line : lines) {
            String[] f = line.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").split("\t");
            if (f[0].equals("programme")) {
                xml.append("<programme channel=\"" + f[1] + "\" start=\"" + f[2] + "\" stop=\"" + f[3] + "\"><title>" + f[4] + "</title></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    static String streams(List<String> lines, String type) {
        StringBuilder json = new StringBuilder();
        for (String line : lines) {
            String[] f = line.replace("\\", "\\\\").replace("\"", "\\\"").split("\t");
            if (f[0].equals(type)) {
                json.append(json.length() > 0 ? "," : "").append("{\"stream_id\":\"" + f[1] + "\",\"name\":\"" + f[2] + "\"}");
            }
        }
        return "[" + json + "]";
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
