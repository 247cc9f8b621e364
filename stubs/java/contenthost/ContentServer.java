// Stand-in for the content server that Synchronizer asks (http://<APP_SLUG>.e.contenthost.example/): serves
// a folder of content over HTTP. stubs/hosts maps the host to 127.0.0.1 for the JVM (-Djdk.net.hosts.file).
// Run on its own: java contenthost.ContentServer [folder] [port]  (defaults: stubs/content, 80)
package contenthost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ContentServer implements HttpHandler {
    private final File folder;
    private final HttpServer server;

    private ContentServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * Serves folder on port: app.json as the config, categories.json, items.json (only the items updated
     * after the request's since), and any other file under the folder, such as images.
     */
    public static ContentServer start(File folder, int port) throws IOException {
        return new ContentServer(folder, port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/content");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        start(folder, port);
        System.out.println("Serving " + folder + " on 127.0.0.1:" + port);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json";
        if (path.equals("/app/get/android-phone")) {
            body = read("app.json");
        } else if (path.equals("/categories/get")) {
            body = read("categories.json");
        } else if (path.startsWith("/items/get/android_phone/")) {
            body = itemsSince(Double.parseDouble(path.substring(path.lastIndexOf('/') + 1)));
        } else if (!path.contains("..")) {
            body = read(path);
            type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        }
        exchange.close();
    }

    private byte[] read(String name) throws IOException {
        File file = new File(folder, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private byte[] itemsSince(double since) throws IOException {
        JsonArray updated = new JsonArray();
        for (JsonElement item : JsonParser.parseString(new String(read("items.json"), StandardCharsets.UTF_8)).getAsJsonArray()) {
            if (item.getAsJsonObject().get("updated").getAsDouble() > since) {
                updated.add(item);
            }
        }
        return updated.toString().getBytes(StandardCharsets.UTF_8);
    }
}
