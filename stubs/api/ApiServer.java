/*
 * Stands in for the app's API servers, videos.example and statusvideos.example, which can't be had
 * here. stubs/hosts, given to the JVM as -Djdk.net.hosts.file, points both names at 127.0.0.1,
 * where this server answers, from categories.tsv and videos.tsv beside this file:
 *   /api/api.php?req=cactegory              the categories
 *   /api/api.php?req=statuslist             the videos, newest first, [&category_id=C] [&page=P]
 *   /api/api.php?req=popularstatus          all videos, most viewed first, [&page=P]
 *   /api/api.php?req=downlodsstatus&id=N    counts a download of video N
 *   /uploads/images/200x200_NAME            a thumbnail: a solid PNG in a colour of its own
 *   /uploads/videos/NAME.mp4                a video: sample.mp4
 * Anything else is 404. Pages hold LIMIT videos.
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {
    public static final int LIMIT = 10;
    private static final Path DATA = Paths.get("stubs", "api");
    private static final String FILES_URL = "http://statusvideos.example/";
    private final List<Map<String, String>> categories;
    private final List<Map<String, String>> videos;
    private final HttpServer server;
    /** The path and query of every request, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ApiServer(int port) throws IOException {
        categories = read("categories.tsv");
        videos = read("videos.tsv");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static List<Map<String, String>> read(String file) throws IOException {
        List<String> lines = Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], values[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        try {
            if (path.equals("/api/api.php")) {
                body = api(query(exchange.getRequestURI().getRawQuery()));
            } else if (path.startsWith("/uploads/images/200x200_")) {
                body = thumbnail(path);
            } else if (path.startsWith("/uploads/videos/") && path.endsWith(".mp4")) {
                body = Files.readAllBytes(DATA.resolve("sample.mp4"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return query;
    }

    private byte[] api(Map<String, String> query) throws JSONException {
        String req = String.valueOf(query.get("req"));
        JSONObject answer = new JSONObject();
        if (req.equals("cactegory")) {
            answer.put("data", rows(categories));
        } else if (req.equals("statuslist") || req.equals("popularstatus")) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> video : videos) {
                if (!query.containsKey("category_id") || video.get("category_id").equals(query.get("category_id"))) {
                    list.add(video);
                }
            }
            if (req.equals("popularstatus")) {
                Collections.sort(list, (a, b) -> Integer.parseInt(b.get("view")) - Integer.parseInt(a.get("view")));
            }
            int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
            int from = Math.min((page - 1) * LIMIT, list.size());
            answer.put("page", page).put("total_rec", list.size()).put("limit", LIMIT)
                    .put("data", rows(list.subList(from, Math.min(from + LIMIT, list.size()))));
        } else if (req.equals("downlodsstatus")) {
            for (Map<String, String> video : videos) {
                if (video.get("id").equals(query.get("id"))) {
                    video.put("downloads", String.valueOf(Integer.parseInt(video.get("downloads")) + 1));
                    answer.put("sucess", "1");
                }
            }
            if (!answer.has("sucess")) {
                answer.put("sucess", "0");
            }
        } else {
            return null;
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The rows as JSON objects; a video's file paths become URLs. */
    private static JSONArray rows(List<Map<String, String>> rows) throws JSONException {
        JSONArray array = new JSONArray();
        for (Map<String, String> row : rows) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> column : row.entrySet()) {
                boolean file = column.getKey().equals("imgurl") || column.getKey().equals("videourl");
                object.put(column.getKey(), (file ? FILES_URL : "") + column.getValue());
            }
            array.put(object);
        }
        return array;
    }

    private static byte[] thumbnail(String path) throws IOException {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 256f, 0.6f, 0.85f);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
