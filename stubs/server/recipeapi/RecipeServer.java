/*
 * Stand-in for the recipe search API that Parser was written for, which can't be had here. It
 * listens on this machine only and answers api_addr's "search?q=word,word&from=F&to=T" with
 * {"hits": [{"recipe": {...}}]}: the recipes of recetas.json that hold every word (in the label or
 * an ingredient's text, case-insensitive), from F to T of them. It also serves placeholder.png,
 * the image that those recipes name.
 */
package recipeapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RecipeServer {
    public static final int PORT = 8089;
    private static final File DIR = new File("stubs/server");
    private static HttpServer server;

    /** Starts the server once; later calls find it running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/search", RecipeServer::search);
        server.createContext("/image.png", exchange ->
                send(exchange, 200, "image/png", Files.readAllBytes(new File(DIR, "placeholder.png").toPath())));
        server.start();
    }

    /** Stops the server, so that searches fail until start runs again. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    private static void search(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String[] words = query.get("q").toLowerCase(Locale.ROOT).split(",");
            int from = Integer.parseInt(query.get("from"));
            int to = Integer.parseInt(query.get("to"));

            JSONArray recipes = new JSONArray(new String(
                    Files.readAllBytes(new File(DIR, "recetas.json").toPath()), StandardCharsets.UTF_8));
            JSONArray hits = new JSONArray();
            int found = 0;
            for (int i = 0; i < recipes.length(); ++i) {
                JSONObject recipe = recipes.getJSONObject(i);
                StringBuilder text = new StringBuilder(recipe.getString("label"));
                JSONArray ingredients = recipe.getJSONArray("ingredients");
                for (int j = 0; j < ingredients.length(); ++j) {
                    text.append('\n').append(ingredients.getJSONObject(j).getString("text"));
                }
                if (holdsAll(text.toString().toLowerCase(Locale.ROOT), words)) {
                    if (found >= from && found < to) {
                        hits.put(new JSONObject().put("recipe", recipe));
                    }
                    ++found;
                }
            }
            send(exchange, 200, "application/json",
                    new JSONObject().put("hits", hits).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean holdsAll(String text, String[] words) {
        for (String word : words) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
