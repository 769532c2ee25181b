/*
 * Stand-in for the VR sales API server, which can't be had here: a small working replacement on
 * the JDK's HttpServer that serves every endpoint of VrApiInterface from its own data file
 * (stubs/host/vrapi-data.json). Pairing codes from the data open sessions, each pairing a device
 * with its push id; lists are paged by offset and limit; an unknown code, session or place gets an
 * error status. Panorama images (2:1) and thumbnails of the asked size are drawn from each
 * content's colour, at URLs built from the server's own address.
 * Run: mvn -q test-compile exec:java (see README).
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class VrApiServer {
    static class Data {
        Map<String, String> pairing_codes;
        List<Device> devices;
        List<Place> places;
    }

    static class Device {
        String name;
        String player_id;
    }

    static class Place {
        long id;
        String name;
        List<Item> contents;
    }

    static class Item {
        String name;
        String color;
    }

    private static HttpServer running;

    private final Gson gson = new Gson();
    private final Data data;
    private final Map<String, Device> sessions = new ConcurrentHashMap<>();

    VrApiServer(Data data) {
        this.data = data;
    }

    /** Starts the server on the port once per JVM; later calls find it running. */
    public static synchronized void ensureStarted(int port) throws IOException {
        if (running == null) {
            Data data;
            try (Reader reader = new FileReader("stubs/host/vrapi-data.json")) {
                data = new Gson().fromJson(reader, Data.class);
            }
            running = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            final VrApiServer server = new VrApiServer(data);
            running.createContext("/", exchange -> {
                try {
                    server.handle(exchange);
                } catch (RuntimeException e) {
                    server.send(exchange, 400, "{\"detail\":\"bad request\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                }
            });
            running.setExecutor(Executors.newCachedThreadPool());
            running.start();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        ensureStarted(port);
        System.out.println("VR sales API stand-in on http://localhost:" + port + "/");
    }

    void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/|/$", "").split("/");
        Map<String, String> query = query(exchange.getRequestURI());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";

        if (path[0].equals("images") && path.length == 2) {
            Item item = item(path[1].replace(".jpg", ""));
            sendImage(exchange, item, 1024, 512);
        } else if (path[0].equals("thumbs") && path.length == 2) {
            sendImage(exchange, item(path[1]), Integer.parseInt(query.get("width")), Integer.parseInt(query.get("height")));
        } else if (method.equals("POST") && String.join("/", path).equals("devices/pair")) {
            Map<?, ?> body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
            String deviceName = body == null ? null : data.pairing_codes.get((String) body.get("pairing_code"));
            if (deviceName == null) {
                sendJson(exchange, 404, map("detail", "unknown pairing code"));
                return;
            }
            Device device = new Device();
            device.name = deviceName;
            device.player_id = (String) body.get("os_player_id");
            String session = UUID.randomUUID().toString();
            sessions.put(session, device);
            sendJson(exchange, 201, map("session_key", session));
        } else if (path[0].equals("devices") && path.length >= 3 && sessions.containsKey(path[1])) {
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
            String resource = String.join("/", java.util.Arrays.copyOfRange(path, 2, path.length));
            if (method.equals("DELETE") && resource.equals("pair")) {
                sessions.remove(path[1]);
                send(exchange, 204, new byte[0], null);
            } else if (resource.equals("devices")) {
                List<Device> devices = new ArrayList<>(data.devices);
                devices.addAll(sessions.values());
                List<Object> results = new ArrayList<>();
                for (Device d : page(devices, offset, limit)) {
                    results.add(map("name", d.name, "onesignal_registration", d.player_id == null ? null : map("player_id", d.player_id)));
                }
                sendJson(exchange, 200, map("results", results));
            } else if (resource.equals("collections")) {
                List<Object> results = new ArrayList<>();
                for (Place place : page(data.places, offset, limit)) {
                    results.add(map("id", place.id, "name", place.name, "thumbnail", place.id + "-0"));
                }
                sendJson(exchange, 200, map("results", results));
            } else if (path.length == 5 && path[2].equals("collections") && path[4].equals("contents")) {
                for (Place place : data.places) {
                    if (String.valueOf(place.id).equals(path[3])) {
                        sendJson(exchange, 200, map("results", contents(base, place, offset, limit)));
                        return;
                    }
                }
                sendJson(exchange, 404, map("detail", "unknown place"));
            } else {
                sendJson(exchange, 404, map("detail", "not found"));
            }
        } else if (path[0].equals("devices")) {
            sendJson(exchange, 403, map("detail", "unknown session"));
        } else {
            sendJson(exchange, 404, map("detail", "not found"));
        }
    }

    private List<Object> contents(String base, Place place, int offset, int limit) {
        List<Object> results = new ArrayList<>();
        for (int i = offset; i < Math.min(place.contents.size(), offset + limit); i++) {
            String image = place.id + "-" + i;
            results.add(map("name", place.contents.get(i).name, "left_content_url", base + "images/" + image + ".jpg",
                    "thumb_file_name", image));
        }
        return results;
    }

    /** The content an image name ("placeId-index") stands for. */
    private Item item(String image) {
        String[] parts = image.split("-");
        for (Place place : data.places) {
            if (String.valueOf(place.id).equals(parts[0])) {
                return place.contents.get(Integer.parseInt(parts[1]));
            }
        }
        throw new IllegalArgumentException("unknown image " + image);
    }

    private static <T> List<T> page(List<T> all, int offset, int limit) {
        return all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return query;
    }

    private void sendImage(HttpExchange exchange, Item item, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = new Color(Integer.parseInt(item.color, 16));
        g.setPaint(new GradientPaint(0, 0, color, width, height, color.darker()));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        send(exchange, 200, out.toByteArray(), "image/jpeg");
    }

    private void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
