// Stand-in for the app's own cloud server (the "zenday" API that com.ixvoria.cloud.zenday.Zenday calls): a small
// HTTP server on this machine (loopback, a free port) keeping users and their subscriptions in memory. Its root
// url (getRootUrl) is the setting the app reads: the account's "server_url", AuthenticatorActivity's extra of
// that name, or the system property zime.cloud.url (CloudConstants.SERVER_URL_SETTING). The caller is the user
// named by the sign-in stand-in's bearer token ("local:<account>"), or the userId the request names. A
// subscription sent in becomes active only when its hash matches and the billing stand-in store really holds
// that purchase token (only a store that test code hands in sells). It also serves the files published to it
// (publish), such as the survey config the app fetches from the url its setting names.
package com.ixvoria.stubs.cloud;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Store;
import com.google.api.client.util.DateTime;
import com.ixvoria.zenday.cloud.shared.encrypt.Hash;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Runs an HTTP server on the loopback address at a free port and answers the zenday API paths
 * under API from in-memory maps of users and subscriptions, handling each request under the
 * object's lock. handle sends answer's JSON with 200, a null answer as 204 with no body, and a
 * CloudError or JSONException as an error body whose message holds the code and text as JSON. The
 * caller is taken from the userId query parameter or from a "Bearer local:<name>" token, and a GET
 * of user/current with a token whose name is not yet known creates that user. A PUT of a
 * subscription becomes active for thirty days only when its hash matches and Store.get() holds a
 * purchase with the same token. User ids and subscription ids are drawn from one shared counter.
 */
public class CloudServerStub {

    static final String API = "/_ah/api/zenday/v1/";
    static final int USER_NOT_FOUND = 1;
    static final int NOT_LOGGED_IN = 2;
    static final int NOT_FOUND = 6;
    static final int INVALID_STATE = 8;
    static final long MONTH = 30L * 24 * 3600 * 1000;

    private final HttpServer server;
    private final Map<String, String> users = new LinkedHashMap<>(); // id -> name
    private final Map<String, JSONObject> subscriptions = new HashMap<>(); // userId/name -> subscription
    private int lastId;

    private CloudServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(API, this::handle);
        server.start();
    }

    public static CloudServerStub start() throws IOException {
        return new CloudServerStub();
    }

    public void stop() {
        server.stop(0);
    }

    /** The root url the client is given (it adds "zenday/v1/"). */
    public String getRootUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/_ah/api/";
    }

    /** Serves this JSON text at this path (e.g. "/survey/survey_config.json") from now on. */
    public void publish(String path, final String json) {
        server.createContext(path, exchange -> {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            exchange.close();
        });
    }

    /** The url of a path published here. */
    public String urlOf(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public synchronized String addUser(String name) {
        String id = String.valueOf(++lastId);
        users.put(id, name);
        return id;
    }

    public synchronized void setSubscription(String userId, String name, String status, long expiration) {
        try {
            subscriptions.put(userId + "/" + name, new JSONObject().put("id", "s" + (++lastId)).put("name", name)
                    .put("status", status).put("expiration_date", new DateTime(expiration).toStringRfc3339()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized String statusOf(String userId, String name) {
        JSONObject subscription = subscriptions.get(userId + "/" + name);
        return subscription == null ? null : subscription.optString("status");
    }

    static class CloudError extends Exception {
        final int http;
        final int code;

        CloudError(int http, int code, String msg) {
            super(msg);
            this.http = http;
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            JSONObject answer;
            synchronized (this) {
                answer = answer(exchange);
            }
            status = answer == null ? 204 : 200;
            body = answer == null ? null : answer.toString();
        } catch (CloudError e) {
            status = e.http;
            body = error(e);
        } catch (JSONException e) {
            status = 400;
            body = error(new CloudError(400, INVALID_STATE, e.getMessage()));
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String error(CloudError e) {
        try {
            JSONObject message = new JSONObject().put("class", "com.ixvoria.zenday.cloud.CloudException")
                    .put("code", e.code).put("msg", e.getMessage());
            return new JSONObject().put("error", new JSONObject().put("code", e.http)
                    .put("message", message.toString())).toString();
        } catch (JSONException je) {
            throw new IllegalStateException(je);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws IOException, CloudError, JSONException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(API.length()).split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String tokenName = tokenName(exchange);
        if ("user".equals(path[0])) {
            if (path.length == 1 && "POST".equals(method)) {
                String name = new JSONObject(body(exchange)).optString("name", null);
                String id = addUser(name);
                return user(id);
            }
            if (path.length == 2 && "current".equals(path[1]) && "GET".equals(method)) {
                String id = query.get("userId");
                if (id == null) {
                    if (tokenName == null) {
                        throw new CloudError(401, NOT_LOGGED_IN, "not logged in");
                    }
                    id = idOf(tokenName);
                    if (id == null) {
                        id = addUser(tokenName);
                    }
                }
                return user(id);
            }
            if (path.length == 3 && "byname".equals(path[1]) && "GET".equals(method)) {
                String name = URLDecoder.decode(path[2], "UTF-8");
                int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
                org.json.JSONArray items = new org.json.JSONArray();
                for (Map.Entry<String, String> user : users.entrySet()) {
                    if (user.getValue().equals(name) && items.length() < limit) {
                        items.put(user(user.getKey()));
                    }
                }
                return new JSONObject().put("items", items);
            }
        } else if ("subscription".equals(path[0]) && path.length >= 2) {
            String userId = caller(query.get("userId"), tokenName);
            String name = URLDecoder.decode(path[1], "UTF-8");
            String key = userId + "/" + name;
            if (path.length == 2 && "GET".equals(method)) {
                JSONObject subscription = subscriptions.get(key);
                if (subscription == null) {
                    throw new CloudError(404, NOT_FOUND, "no subscription " + name);
                }
                return subscription;
            }
            if (path.length == 2 && "PUT".equals(method)) {
                JSONObject sent = new JSONObject(body(exchange));
                String token = sent.optString("token", null);
                if (!Hash.mobi(userId, token).equals(sent.optString("hash"))) {
                    throw new CloudError(400, INVALID_STATE, "hash does not match");
                }
                Store store = Store.get();
                Purchase purchase = store == null ? null : store.purchaseOf(sent.optString("subscription_id"));
                if (purchase == null || !purchase.getPurchaseToken().equals(token)) {
                    throw new CloudError(400, INVALID_STATE, "purchase not found in the store");
                }
                setSubscription(userId, name, "active", System.currentTimeMillis() + MONTH);
                return subscriptions.get(key);
            }
            if (path.length == 3 && "cancel".equals(path[2]) && "POST".equals(method)) {
                JSONObject subscription = subscriptions.get(key);
                if (subscription == null) {
                    throw new CloudError(404, NOT_FOUND, "no subscription " + name);
                }
                if (!Hash.mobi(userId, subscription.getString("id")).equals(query.get("hash"))) {
                    throw new CloudError(400, INVALID_STATE, "hash does not match");
                }
                subscription.put("status", "cancelled");
                return null;
            }
        }
        throw new CloudError(404, NOT_FOUND, "no such call: " + method + " " + String.join("/", path));
    }

    private String caller(String userId, String tokenName) throws CloudError {
        String id = userId != null ? userId : tokenName != null ? idOf(tokenName) : null;
        if (userId == null && tokenName == null) {
            throw new CloudError(401, NOT_LOGGED_IN, "not logged in");
        }
        if (id == null || !users.containsKey(id)) {
            throw new CloudError(404, USER_NOT_FOUND, "no user " + (userId != null ? userId : tokenName));
        }
        return id;
    }

    private String idOf(String name) {
        for (Map.Entry<String, String> user : users.entrySet()) {
            if (user.getValue().equals(name)) {
                return user.getKey();
            }
        }
        return null;
    }

    private JSONObject user(String id) throws CloudError, JSONException {
        if (!users.containsKey(id)) {
            throw new CloudError(404, USER_NOT_FOUND, "no user " + id);
        }
        return new JSONObject().put("id", id).put("name", users.get(id));
    }

    private static String tokenName(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer local:") ? auth.substring("Bearer local:".length()) : null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /** The request's body, unzipped when the client sent it gzip-encoded (the API client does). */
    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return read(in);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
