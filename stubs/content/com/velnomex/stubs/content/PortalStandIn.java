/*
 * Stand-in for the video portal server (not part of the app): serves Config's endpoints and the
 * app's update check from the data file portal.json beside it, computing pages, search hits and
 * look-ups from that data, with placeholder pictures and a placeholder APK. Alone:
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.velnomex.stubs.content.PortalStandIn
 */
package com.velnomex.stubs.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class PortalStandIn {
    public static final int PORT = 32230;

    /** Every request's path and query, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** The data file as served; a change shows in the next answer. */
    public final JsonObject data;
    private final String base;
    private HttpServer server;

    public PortalStandIn(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(PortalStandIn.class.getResourceAsStream("portal.json"),
                StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        base = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new PortalStandIn(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
        System.out.println("portal stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    public PortalStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        System.out.println("portal: " + exchange.getRequestURI());
        requests.add(exchange.getRequestURI().toString());
        JsonElement answer;
        switch (path) {
            case "/api/topht": {
                JsonArray rows = new JsonArray();
                for (JsonElement id : data.getAsJsonArray("banner")) {
                    rows.add(row(video(id.getAsInt())));
                }
                answer = result(rows, 1, rows.size());
                break;
            }
            case "/api/category": {
                JsonArray rows = new JsonArray();
                for (JsonElement channel : data.getAsJsonArray("channels")) {
                    JsonObject row = channel.getAsJsonObject().deepCopy();
                    row.addProperty("Pic", base + "/img/c" + row.get("CID").getAsInt() + ".png");
                    rows.add(row);
                }
                answer = result(rows, 1, rows.size());
                break;
            }
            case "/api/categorylist": {
                int cid = Integer.parseInt(query.get("CID"));
                answer = videos(v -> v.get("CID").getAsInt() == cid, query);
                break;
            }
            case "/api/search": {
                String key = query.getOrDefault("key", "");
                answer = videos(v -> !key.isEmpty() && v.get("Title").getAsString().contains(key), query);
                break;
            }
            case "/api/videoinfo":
                answer = videoInfo(Integer.parseInt(query.get("VideoID")));
                break;
            case "/api/live": {
                JsonArray rows = new JsonArray();
                for (JsonElement live : data.getAsJsonArray("lives")) {
                    rows.add(live(live.getAsJsonObject(), true));
                }
                answer = result(rows, page(query), rows(query, 18));
                break;
            }
            case "/api/liveinfo": {
                answer = new JsonArray();
                for (JsonElement live : data.getAsJsonArray("lives")) {
                    if (live.getAsJsonObject().get("LiveID").getAsString().equals(query.get("LiveID"))) {
                        answer.getAsJsonArray().add(live(live.getAsJsonObject(), false));
                    }
                }
                break;
            }
            case "/api/game": {
                JsonArray rows = new JsonArray();
                for (JsonElement game : data.getAsJsonArray("games")) {
                    JsonObject row = game.getAsJsonObject().deepCopy();
                    String name = row.get("gamePackage").getAsString();
                    row.addProperty("imageUrl", base + "/img/" + name + ".png");
                    row.addProperty("downUrl", base + "/download/" + name + ".apk");
                    rows.add(row);
                }
                answer = result(rows, page(query), rows(query, 48));
                answer.getAsJsonObject().remove("status");
                break;
            }
            case "/service/androidclient": {
                JsonObject update = data.getAsJsonObject("update").deepCopy();
                update.addProperty("DownUrl", base + "/download/bucphone-" + update.get("versionName").getAsString() + ".apk");
                answer = update;
                break;
            }
            default:
                if (path.startsWith("/img/")) {
                    send(exchange, "image/png", picture(path));
                } else if (path.startsWith("/download/")) {
                    send(exchange, "application/vnd.android.package-archive", new byte[64 * 1024]);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                }
                return;
        }
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static int page(Map<String, String> query) {
        return Integer.parseInt(query.getOrDefault("page", "1"));
    }

    private static int rows(Map<String, String> query, int rows) {
        return Integer.parseInt(query.getOrDefault("rows", String.valueOf(rows)));
    }

    // {"status":1,"total":all,"rows":[this page]}
    private static JsonObject result(JsonArray all, int page, int rows) {
        JsonArray pageRows = new JsonArray();
        for (int i = (page - 1) * rows; i >= 0 && i < all.size() && i < page * rows; i++) {
            pageRows.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("status", 1);
        result.addProperty("total", all.size());
        result.add("rows", pageRows);
        return result;
    }

    private JsonObject videos(Predicate<JsonObject> match, Map<String, String> query) {
        JsonArray rows = new JsonArray();
        for (JsonElement video : data.getAsJsonArray("videos")) {
            if (match.test(video.getAsJsonObject())) {
                rows.add(row(video.getAsJsonObject()));
            }
        }
        return result(rows, page(query), rows(query, 20));
    }

    private JsonObject video(int id) {
        for (JsonElement video : data.getAsJsonArray("videos")) {
            if (video.getAsJsonObject().get("VideoID").getAsInt() == id) {
                return video.getAsJsonObject();
            }
        }
        return null;
    }

    // A list row: VideoID, Title, Pic.
    private JsonObject row(JsonObject video) {
        JsonObject row = new JsonObject();
        row.add("VideoID", video.get("VideoID"));
        row.add("Title", video.get("Title"));
        row.addProperty("Pic", base + "/img/v" + video.get("VideoID").getAsInt() + ".png");
        return row;
    }

    private JsonArray videoInfo(int id) {
        JsonArray answer = new JsonArray();
        JsonObject video = video(id);
        if (video != null) {
            JsonObject info = new JsonObject();
            for (String key : new String[] {"Genre", "starring", "Description"}) {
                info.add(key, video.get(key));
            }
            int chapters = video.get("chapters").getAsInt();
            info.addProperty("total", chapters);
            JsonArray items = new JsonArray();
            for (int i = 1; i <= chapters; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("Item_Title", video.get("Title").getAsString() + " 第" + i + "集");
                for (String definition : new String[] {"480", "720", "1080"}) {
                    item.addProperty("Item_3g_" + definition, base + "/media/v" + id + "_" + i + "_" + definition + ".mp4");
                }
                items.add(item);
            }
            info.add("ItemList", items);
            answer.add(info);
        }
        return answer;
    }

    // A live channel row; the programmes carry their start as "/Date(ms+0800)/".
    private JsonObject live(JsonObject live, boolean programmes) {
        JsonObject row = new JsonObject();
        int id = live.get("LiveID").getAsInt();
        row.addProperty("LiveID", id);
        row.add("Title", live.get("Title"));
        row.addProperty("Logo", base + "/img/l" + id + ".png");
        for (String definition : new String[] {"480", "720", "1080"}) {
            row.addProperty("Livetv" + definition, base + "/media/live" + id + "_" + definition + ".m3u8");
        }
        if (programmes) {
            row.add("NowLive", programme(live.getAsJsonArray("now")));
            row.add("NextLive", programme(live.getAsJsonArray("next")));
        }
        return row;
    }

    private static JsonObject programme(JsonArray timeAndContent) {
        String[] time = timeAndContent.get(0).getAsString().split(":");
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        start.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        JsonObject programme = new JsonObject();
        programme.addProperty("LiveDate", "/Date(" + start.getTimeInMillis() + "+0800)/");
        programme.add("LiveContent", timeAndContent.get(1));
        return programme;
    }

    // A placeholder picture: one solid colour per name.
    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
