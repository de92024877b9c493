// Stand-in for the app's content server (paint-app.example), which can't be had here. It serves,
// on a loopback port, the tag list, the category pages, the texture list, the /logs/ endpoint,
// the thumbnails, the texture files and each picture's zip, all computed from the data folder
// beside this file: catalog.json and one folder per picture holding raw.svg or raw.png, map.png
// and thumb.png.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    public static final File DATA = new File("stubs/contentserver/data");

    private final File dataDir;
    private final JsonObject catalog;
    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public ContentServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dataDir, "catalog.json").toPath()), StandardCharsets.UTF_8)) {
            catalog = new Gson().fromJson(reader, JsonObject.class);
        }
    }

    /**
     * Starts serving on a free loopback port and returns the base url, e.g. http://127.0.0.1:40123.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * What /logs/ was sent, one "event id" line per call.
     */
    public List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Matcher matcher;
        if (path.equals("/api/tags")) {
            JsonObject body = ok();
            body.add("list", catalog.get("tags"));
            sendJson(exchange, body);
        } else if ((matcher = Pattern.compile("/api/pages/([^/]+)").matcher(path)).matches()) {
            sendJson(exchange, page(matcher.group(1), query.get("page")));
        } else if (path.equals("/textures/list")) {
            JsonArray textures = new JsonArray();
            for (JsonElement id : catalog.getAsJsonArray("textures")) {
                JsonObject texture = new JsonObject();
                texture.addProperty("id", id.getAsString());
                texture.addProperty("url", "/thumbs/textures/" + id.getAsString() + "-raw.png");
                texture.addProperty("previewUrl", "/thumbs/textures/" + id.getAsString() + "-preview.png");
                textures.add(texture);
            }
            JsonObject body = ok();
            body.add("data", textures);
            sendJson(exchange, body);
        } else if (path.equals("/logs/")) {
            logs.add(query.get("event") + " " + query.get("id"));
            sendJson(exchange, ok());
        } else if ((matcher = Pattern.compile("/thumbs/pics/(\\w+)\\.png").matcher(path)).matches()) {
            sendFile(exchange, new File(pictureDir(matcher.group(1)), "thumb.png"));
        } else if ((matcher = Pattern.compile("/thumbs/textures/(\\w+)-(raw|preview)\\.png").matcher(path)).matches()) {
            sendFile(exchange, new File(dataDir, "textures/" + matcher.group(1) + ".png"));
        } else if ((matcher = Pattern.compile("/zips/(\\w+)/resource\\.zip").matcher(path)).matches()
                && pictureDir(matcher.group(1)).isDirectory()) {
            send(exchange, 200, "application/zip", zip(matcher.group(1)));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject page(String tag, String pageParam) throws IOException {
        boolean known = false;
        for (JsonElement element : catalog.getAsJsonArray("tags")) {
            known |= element.getAsJsonObject().get("slug").getAsString().equals(tag);
        }
        if (!known) {
            JsonObject body = new JsonObject();
            body.addProperty("error", 1);
            body.addProperty("message", "Unknown tag: " + tag);
            return body;
        }
        List<JsonObject> pictures = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("pictures")) {
            JsonObject picture = element.getAsJsonObject();
            if (picture.getAsJsonArray("tags").toString().contains("\"" + tag + "\"")) {
                pictures.add(picture);
            }
        }
        int pageSize = catalog.get("pageSize").getAsInt();
        int page = pageParam == null ? 0 : Integer.parseInt(pageParam);
        JsonArray list = new JsonArray();
        for (int i = page * pageSize; i < Math.min(pictures.size(), (page + 1) * pageSize); i++) {
            JsonObject picture = pictures.get(i);
            String id = picture.get("id").getAsString();
            int[] size = rawSize(id);
            JsonObject pic = new JsonObject();
            pic.addProperty("rawId", id);
            pic.addProperty("thumbnailUrl", "/thumbs/pics/" + id + ".png");
            pic.addProperty("width", size[0]);
            pic.addProperty("height", size[1]);
            pic.addProperty("block", picture.get("block").getAsBoolean());
            list.add(pic);
        }
        JsonObject body = ok();
        body.add("list", list);
        body.addProperty("totalPages", (pictures.size() + pageSize - 1) / pageSize);
        body.addProperty("total", pictures.size());
        return body;
    }

    /**
     * The zip the app unpacks: info (the picture's id, name and size), raw (the line art) and map.
     */
    private byte[] zip(String id) throws IOException {
        File dir = pictureDir(id);
        int[] size = rawSize(id);
        JsonObject raw = new JsonObject();
        raw.addProperty("id", id);
        raw.addProperty("name", picture(id).get("name").getAsString());
        raw.addProperty("width", size[0]);
        raw.addProperty("height", size[1]);
        JsonObject map = new JsonObject();
        map.addProperty("scale", 0.5f);
        JsonObject info = new JsonObject();
        info.add("raw", raw);
        info.add("map", map);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("info"));
            zip.write(info.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("raw"));
            zip.write(Files.readAllBytes(rawFile(dir).toPath()));
            zip.putNextEntry(new ZipEntry("map"));
            zip.write(Files.readAllBytes(new File(dir, "map.png").toPath()));
        }
        return bytes.toByteArray();
    }

    private JsonObject picture(String id) {
        for (JsonElement element : catalog.getAsJsonArray("pictures")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No picture " + id);
    }

    private File pictureDir(String id) {
        return new File(dataDir, "pictures/" + id);
    }

    private static File rawFile(File dir) {
        File svg = new File(dir, "raw.svg");
        return svg.exists() ? svg : new File(dir, "raw.png");
    }

    /**
     * The line art's width and height: from the PNG header, or the SVG's width and height.
     */
    private int[] rawSize(String id) throws IOException {
        File file = rawFile(pictureDir(id));
        byte[] data = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".png")) {
            return new int[]{readInt(data, 16), readInt(data, 20)};
        }
        String svg = new String(data, StandardCharsets.UTF_8);
        Matcher width = Pattern.compile("width=\"(\\d+)\"").matcher(svg);
        Matcher height = Pattern.compile("height=\"(\\d+)\"").matcher(svg);
        if (!width.find() || !height.find()) {
            throw new IOException("No size in " + file);
        }
        return new int[]{Integer.parseInt(width.group(1)), Integer.parseInt(height.group(1))};
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private static JsonObject ok() {
        JsonObject body = new JsonObject();
        body.addProperty("message", "ok");
        body.addProperty("error", 0);
        return body;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void sendJson(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
