/*
 * Stand-in for the PubNub service, which cannot be had here. The app keeps the real
 * com.pubnub:pubnub-gson 5.2.1 SDK (socket.PubnubSocketService); this is a small working
 * replacement of the endpoints that SDK calls for what the app does, on the JDK's HttpServer and
 * Gson, with its state in memory (paths and reply shapes as the SDK's services and models read
 * them):
 * - GET /v2/subscribe/{subKey}/{channels}/0?tt=&tr=&uuid=&heartbeat= : tt=0 (the handshake) answers
 *   at once with the current time token; any other tt is a long poll that answers with the messages
 *   published on those channels after tt, in publish order, with a time token after the last of
 *   them, or waits for one (at most 280 s). A client thus gets each message of a channel once.
 * - GET /v2/presence/sub-key/{subKey}/channel/{channels}/leave?uuid= : the uuid leaves them.
 * - GET /v2/presence/sub-key/{subKey}/channel/{channels}/heartbeat?uuid=&heartbeat= : still there.
 * - GET /v2/presence/sub-key/{subKey}/uuid/{uuid} (where-now): the channels the uuid subscribed to
 *   and did not leave, within its presence timeout (the heartbeat value, 300 s by default).
 * - GET /publish/{pubKey}/{subKey}/0/{channel}/0/{message} and POST /publish/{pubKey}/{subKey}/0/{channel}/0
 *   with the message as body: the message is stored for the channel's subscribers. Tests and the
 *   start push messages this way or with publish(channel, message).
 * - GET /time/0 : the current time token.
 * Presence channels ("-pnpres") are accepted in a subscription but no presence event is sent (the
 * app ignores them). Keys are not checked: each subscribe key is its own space of channels.
 * Tests run it in their JVM (start(port), 0 for a free port); the start command runs main. The app
 * finds it through R.string.pubnub_origin (host:port, plain http).
 */
package com.zalsarel.cyrador.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PubNubServer {
    /** The subscribe key of the app's PubnubSocketService (publish(channel, message) uses it). */
    public static final String APP_SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    private static final long LONG_POLL_MILLIS = 280_000;

    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();
    private boolean stopped;
    private long lastTimetoken;
    /** Every message, in time-token order. */
    private final List<Message> messages = new ArrayList<>();
    /** subKey/uuid -> channel -> presence end (ms). */
    private final Map<String, Map<String, Long>> presence = new HashMap<>();
    /** subKey/channel -> long polls waiting on it. */
    private final Map<String, Integer> waiting = new HashMap<>();

    static class Message {
        String subKey, channel, publisher;
        long timetoken;
        JsonElement payload;
    }

    private PubNubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(threads);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static PubNubServer start(int port) throws IOException {
        PubNubServer pubnub = new PubNubServer(port);
        pubnub.server.start();
        return pubnub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        server.stop(0);
        threads.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        PubNubServer pubnub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("PubNub replacement listening on 127.0.0.1:" + pubnub.port());
    }

    /** Publishes a message (any JSON, e.g. a JSON string) on a channel of the app's subscribe key. */
    public long publish(String channel, JsonElement message) {
        return publish(APP_SUBSCRIBE_KEY, channel, message, "server");
    }

    /** True while a subscriber's long poll waits on the channel, so a message now reaches it. */
    public synchronized boolean listening(String channel) {
        return waiting.getOrDefault(APP_SUBSCRIBE_KEY + "/" + channel, 0) > 0;
    }

    private synchronized long publish(String subKey, String channel, JsonElement payload, String publisher) {
        Message message = new Message();
        message.subKey = subKey;
        message.channel = channel;
        message.publisher = publisher;
        message.payload = payload;
        message.timetoken = nextTimetoken();
        messages.add(message);
        notifyAll();
        return message.timetoken;
    }

    /** Time tokens count 100 ns since the epoch and grow with every call. */
    private long nextTimetoken() {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10_000);
        return lastTimetoken;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] seg = ex.getRequestURI().getRawPath().substring(1).split("/");
            for (int i = 0; i < seg.length; i++) {
                seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String uuid = query.getOrDefault("uuid", "");
            if (seg.length == 5 && seg[0].equals("v2") && seg[1].equals("subscribe") && seg[4].equals("0")) {
                subscribe(ex, seg[2], channels(seg[3]), uuid, query);
            } else if (seg.length == 7 && seg[0].equals("v2") && seg[1].equals("presence") && seg[4].equals("channel")
                    && (seg[6].equals("leave") || seg[6].equals("heartbeat"))) {
                JsonObject reply = new JsonObject();
                reply.addProperty("status", 200);
                reply.addProperty("message", "OK");
                if (seg[6].equals("leave")) {
                    leave(seg[3], channels(seg[5]), uuid);
                    reply.addProperty("action", "leave");
                } else {
                    here(seg[3], channels(seg[5]), uuid, query);
                }
                reply.addProperty("service", "Presence");
                send(ex, 200, reply);
            } else if (seg.length == 6 && seg[0].equals("v2") && seg[1].equals("presence") && seg[4].equals("uuid")) {
                JsonObject payload = new JsonObject();
                JsonArray list = new JsonArray();
                synchronized (this) {
                    present(seg[3], seg[5]).forEach(list::add);
                }
                payload.add("channels", list);
                JsonObject reply = new JsonObject();
                reply.addProperty("status", 200);
                reply.addProperty("message", "OK");
                reply.add("payload", payload);
                reply.addProperty("service", "Presence");
                send(ex, 200, reply);
            } else if (seg[0].equals("publish") && seg.length >= 6 && seg[3].equals("0") && seg[5].equals("0")) {
                String text = seg.length == 7 ? seg[6]
                        : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                long timetoken = publish(seg[2], seg[4], JsonParser.parseString(text), uuid);
                JsonArray reply = new JsonArray();
                reply.add(1);
                reply.add("Sent");
                reply.add(String.valueOf(timetoken));
                send(ex, 200, reply);
            } else if (seg.length == 2 && seg[0].equals("time") && seg[1].equals("0")) {
                JsonArray reply = new JsonArray();
                synchronized (this) {
                    reply.add(nextTimetoken());
                }
                send(ex, 200, reply);
            } else {
                error(ex, 404, "Not Found");
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Invalid Arguments: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private void subscribe(HttpExchange ex, String subKey, List<String> channels, String uuid,
                           Map<String, String> query) throws IOException {
        long since = Long.parseLong(query.getOrDefault("tt", "0"));
        List<Message> found = new ArrayList<>();
        long timetoken;
        synchronized (this) {
            here(subKey, channels, uuid, query);
            if (since != 0) {
                long end = System.currentTimeMillis() + LONG_POLL_MILLIS;
                for (String channel : channels) {
                    waiting.merge(subKey + "/" + channel, 1, Integer::sum);
                }
                try {
                    collect(subKey, channels, since, found);
                    while (found.isEmpty() && !stopped && System.currentTimeMillis() < end) {
                        wait(Math.max(1, end - System.currentTimeMillis()));
                        collect(subKey, channels, since, found);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    for (String channel : channels) {
                        waiting.merge(subKey + "/" + channel, -1, Integer::sum);
                    }
                }
            }
            timetoken = nextTimetoken();
        }
        JsonArray list = new JsonArray();
        for (Message m : found) {
            JsonObject out = new JsonObject();
            out.addProperty("a", "1");
            out.addProperty("b", m.channel);
            out.addProperty("c", m.channel);
            out.add("d", m.payload);
            out.addProperty("f", 0);
            out.addProperty("i", m.publisher);
            out.addProperty("k", m.subKey);
            JsonObject published = new JsonObject();
            published.addProperty("t", String.valueOf(m.timetoken));
            published.addProperty("r", 1);
            out.add("p", published);
            list.add(out);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("t", String.valueOf(timetoken));
        meta.addProperty("r", 1);
        JsonObject reply = new JsonObject();
        reply.add("t", meta);
        reply.add("m", list);
        send(ex, 200, reply);
    }

    private void collect(String subKey, List<String> channels, long since, List<Message> found) {
        for (Message m : messages) {
            if (m.timetoken > since && m.subKey.equals(subKey) && channels.contains(m.channel)) {
                found.add(m);
            }
        }
    }

    /** The uuid is present on the channels (not their presence twins) for its heartbeat timeout. */
    private synchronized void here(String subKey, List<String> channels, String uuid, Map<String, String> query) {
        long until = System.currentTimeMillis() + 1000 * Long.parseLong(query.getOrDefault("heartbeat", "300"));
        Map<String, Long> on = presence.computeIfAbsent(subKey + "/" + uuid, k -> new LinkedHashMap<>());
        for (String channel : channels) {
            if (!channel.endsWith("-pnpres")) {
                on.put(channel, until);
            }
        }
    }

    private synchronized void leave(String subKey, List<String> channels, String uuid) {
        Map<String, Long> on = presence.get(subKey + "/" + uuid);
        if (on != null) {
            on.keySet().removeAll(channels);
        }
    }

    private List<String> present(String subKey, String uuid) {
        List<String> list = new ArrayList<>();
        Map<String, Long> on = presence.getOrDefault(subKey + "/" + uuid, new HashMap<>());
        for (Map.Entry<String, Long> e : on.entrySet()) {
            if (e.getValue() > System.currentTimeMillis()) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    /** A path's comma-separated channel list ("," alone is none). */
    private static List<String> channels(String segment) {
        List<String> list = new ArrayList<>(Arrays.asList(segment.split(",")));
        list.removeIf(String::isEmpty);
        return list;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        try {
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            // The client gave up this request (a long poll the SDK cancelled when its channels changed).
        }
    }

    private void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", code);
        body.addProperty("error", true);
        body.addProperty("message", message);
        send(ex, code, body);
    }
}
