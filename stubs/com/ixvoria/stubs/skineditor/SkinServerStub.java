// Stand-in for the skin editor's web service (com.ixvoria.download.skinEditor): a small HTTP server on this machine
// (loopback) at the address the app's setting names (string skineditor_server). It keeps users (password as the
// lowercase hex SHA-1 the client sends), the tokens it hands out and each user's skins (zip and wallpaper preview)
// in memory. POST WebService/connect (user, password), token (token), list (token), download (token, skinid) answer
// {"result":{"number":..,"content":..}} (200 done, 401 bad user or token) or the skin zip; GET
// content/skins/created-skins/<name>/wallpaper.jpg serves the preview.
package com.ixvoria.stubs.skineditor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every request goes to the one synchronized handle, which strips the context path from the URI
 * and routes the rest. A wallpaper path is served from the first skin of that name that has a
 * preview, whoever owns it. Any other path reads the url-encoded body into a map and looks up its
 * token before the switch. connect stores a fresh random UUID for each successful login, so a user
 * may hold several tokens until expireTokens clears them all. A JSONException becomes a result
 * numbered 418. Skin ids are the list size plus one, so the first skin added is 1, and download
 * compares them as decimal strings against skinid.
 */
public class SkinServerStub {

    static final String WALLPAPERS = "content/skins/created-skins/";

    static class Skin {
        long id;
        String user;
        String name;
        long modified; // seconds
        byte[] zip;
        byte[] wallpaper;
    }

    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>(); // user -> sha1 hex
    private final Map<String, String> tokens = new HashMap<>(); // token -> user
    private final List<Skin> skins = new ArrayList<>();

    private SkinServerStub(String rootUrl) throws IOException {
        URI root = URI.create(rootUrl);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), root.getPort()), 0);
        server.createContext(root.getPath(), exchange -> handle(exchange, exchange.getRequestURI().getPath().substring(root.getPath().length())));
        server.start();
    }

    /** Starts the server at rootUrl (the app's skineditor_server setting, e.g. http://127.0.0.1:8089/skinEditor/). */
    public static SkinServerStub start(String rootUrl) throws IOException {
        return new SkinServerStub(rootUrl);
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(String user, String password) {
        passwords.put(user, sha1(password));
    }

    public synchronized long addSkin(String user, String name, long modifiedSeconds, byte[] zip, byte[] wallpaper) {
        Skin skin = new Skin();
        skin.id = skins.size() + 1;
        skin.user = user;
        skin.name = name;
        skin.modified = modifiedSeconds;
        skin.zip = zip;
        skin.wallpaper = wallpaper;
        skins.add(skin);
        return skin.id;
    }

    public synchronized void expireTokens() {
        tokens.clear();
    }

    private synchronized void handle(HttpExchange exchange, String path) throws IOException {
        try {
            if (path.startsWith(WALLPAPERS) && path.endsWith("/wallpaper.jpg")) {
                String name = path.substring(WALLPAPERS.length(), path.length() - "/wallpaper.jpg".length());
                for (Skin skin : skins) {
                    if (skin.name.equals(name) && skin.wallpaper != null) {
                        send(exchange, 200, "image/jpeg", skin.wallpaper);
                        return;
                    }
                }
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> form = readForm(exchange);
            String user = tokens.get(form.get("token"));
            switch (path) {
                case "WebService/connect": {
                    String password = passwords.get(form.get("user"));
                    if (password == null || !password.equals(form.get("password"))) {
                        reply(exchange, "401", new JSONObject());
                        return;
                    }
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, form.get("user"));
                    reply(exchange, "200", new JSONObject().put("token", token));
                    return;
                }
                case "WebService/token":
                    reply(exchange, user != null ? "200" : "401", new JSONObject());
                    return;
                case "WebService/list": {
                    if (user == null) {
                        reply(exchange, "401", new JSONObject());
                        return;
                    }
                    JSONArray list = new JSONArray();
                    for (Skin skin : skins) {
                        if (skin.user.equals(user)) {
                            list.put(new JSONObject().put("id", String.valueOf(skin.id)).put("name", skin.name)
                                    .put("modified", String.valueOf(skin.modified)));
                        }
                    }
                    reply(exchange, "200", list);
                    return;
                }
                case "WebService/download":
                    for (Skin skin : skins) {
                        if (user != null && skin.user.equals(user) && String.valueOf(skin.id).equals(form.get("skinid"))) {
                            send(exchange, 200, "application/zip", skin.zip);
                            return;
                        }
                    }
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                default:
                    send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            reply418(exchange);
        }
    }

    private void reply418(HttpExchange exchange) throws IOException {
        send(exchange, 200, "application/json", "{\"result\":{\"number\":\"418\",\"content\":{}}}".getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, String number, Object content) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("result", new JSONObject().put("number", number).put("content", content));
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha1(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("ISO-8859-1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
