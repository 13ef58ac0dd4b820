/*
 * Runs an embedded NanoHTTPD server, and both its HTTP handlers and the JavaScript plugin methods
 * read and append one bounded event log. The log is static, so every plugin instance and server
 * shares it, and startServer clears it on each start. Each event gets a rising cursor. A reader
 * asks for events after a cursor it holds and gets back the newest cursor plus the cursor of the
 * oldest retained event.
 */
package ht.eldatia.app.gameroom;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameroomHttpdPlugin
 *
 * Minimal local HTTP server that exposes:
 *  - GET  /health           -> { ok: true }
 *  - GET  /events?since=N   -> { cursor, baseCursor, events: [...] }
 *  - POST /events           -> { ok: true }
 *
 * (No TLS; no auth; CORS is permissive.)
 */
@CapacitorPlugin(name = "GameroomHttpd")
public class GameroomHttpdPlugin extends Plugin {

    private static final String TAG = "GameroomHttpd";

    /**
     * Null until startServer runs and again after stopServer; startServer stops any existing
     * server first, so the old port is released before a new one binds.
     */
    private GameroomServer server;
    private String url = "";

    // Simple in-memory event log (bounded).
    private static final EventLog EVENT_LOG = new EventLog();

    @Override
    public void load() {
        super.load();
        Log.i(TAG, "GameroomHttpdPlugin loaded");
    }

    @PluginMethod
    public void startServer(PluginCall call) {
        int port = call.getInt("port", 8080);
        try {
            if (server != null) {
                server.stop();
                server = null;
            }
            // Clearing the log restarts cursors at -1, so the first event after each start gets
            // cursor 0.
            EVENT_LOG.reset();

            server = new GameroomServer(port, EVENT_LOG);
            // Listens with a 5000 ms socket read timeout on a non-daemon thread; a bind failure,
            // such as a port already in use, is caught and rejected with START_FAILED.
            server.start(5000, false);

            String ip = getLocalIpAddress();
            url = "http://" + ip + ":" + port;

            JSObject ret = new JSObject();
            ret.put("url", url);
            call.resolve(ret);
        } catch (Exception ex) {
            Log.e(TAG, "startServer failed", ex);
            call.reject("START_FAILED", ex);
        }
    }

    @PluginMethod
    public void stopServer(PluginCall call) {
        try {
            // Resolves even when no server is running, so repeated stops are harmless.
            if (server != null) {
                server.stop();
                server = null;
            }
            url = "";
            call.resolve();
        } catch (Exception ex) {
            call.reject("STOP_FAILED", ex);
        }
    }

    /**
     * Append an event into the in-memory log from the app layer (optional).
     * JS: GameroomHttpd.postEvent({ event: {...} })
     */
    @PluginMethod
    public void postEvent(PluginCall call) {
        JSObject eventObj = call.getObject("event");
        if (eventObj == null) {
            call.reject("MISSING_EVENT");
            return;
        }
        try {
            EVENT_LOG.append(eventObj);
            call.resolve();
        } catch (Exception ex) {
            call.reject("APPEND_FAILED", ex);
        }
    }

    /**
     * JS: GameroomHttpd.getEvents({ since? })
     */
    @PluginMethod
    public void getEvents(PluginCall call) {
        // -1 means "from the beginning", and getSince maps it to index 0; a non-numeric since also
        // falls back to -1.
        long since = -1;
        if (call.getData().has("since")) {
            since = call.getData().optLong("since", -1L);
        }
        JSObject payload = EVENT_LOG.getSince(since);
        call.resolve(payload);
    }

    /**
     * Returns the first non-loopback IPv4 address in the platform's interface order; no match, or
     * any exception, yields 127.0.0.1.
     */
    private String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                Enumeration<InetAddress> addrs = iface.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getLocalIpAddress failed", ex);
        }
        return "127.0.0.1";
    }

    /** Embedded NanoHTTPD server */
    private static class GameroomServer extends NanoHTTPD {

        private final EventLog log;

        GameroomServer(int port, EventLog log) {
            super(port);
            this.log = log;
        }

        /**
         * OPTIONS is answered before any path check, so preflight succeeds for every URI. /health
         * answers any method. Any other method on /events, and any other path, gets a JSON 404.
         */
        @Override
        public Response serve(IHTTPSession session) {
            String uri = session.getUri();
            Method method = session.getMethod();

            // CORS preflight
            if (Method.OPTIONS.equals(method)) {
                return withCors(newFixedLengthResponse(Response.Status.OK, "text/plain", ""));
            }

            if ("/health".equals(uri)) {
                return withCors(newFixedLengthResponse(
                    Response.Status.OK,
                    "application/json",
                    "{\"ok\":true}"
                ));
            }

            if ("/events".equals(uri)) {
                if (Method.GET.equals(method)) {
                    // A missing or unparsable since, such as ?since=abc, leaves -1 and returns all
                    // retained events.
                    String sinceParam = session.getParms().get("since");
                    long since = -1;
                    if (sinceParam != null) {
                        try {
                            since = Long.parseLong(sinceParam);
                        } catch (NumberFormatException ignored) {}
                    }
                    JSObject payload = log.getSince(since);
                    return withCors(newFixedLengthResponse(Response.Status.OK, "application/json", payload.toString()));
                }

                if (Method.POST.equals(method)) {
                    // NanoHTTPD puts the raw request body into the files map under "postData".
                    try {
                        // An empty or whitespace-only body appends nothing but still answers
                        // ok:true.
                        Map<String, String> files = new HashMap<>();
                        session.parseBody(files);
                        String postData = files.get("postData");
                        if (postData != null && postData.trim().length() > 0) {
                            JSONObject json = new JSONObject(postData);
                            // The body may wrap the event as {"event":{...}} or be the event
                            // itself; if "event" is present but not an object, nothing is
                            // appended, yet the reply is still ok:true.
                            JSONObject eventObj = json.has("event") ? json.optJSONObject("event") : json;
                            if (eventObj != null) {
                                log.append(new JSObject(eventObj.toString()));
                            }
                        }
                    } catch (IOException | ResponseException | JSONException ex) {
                        // Read failures and malformed JSON answer 400 with {"ok":false} instead of
                        // escaping serve.
                        return withCors(newFixedLengthResponse(
                            Response.Status.BAD_REQUEST,
                            "application/json",
                            "{\"ok\":false}"
                        ));
                    }
                    return withCors(newFixedLengthResponse(Response.Status.OK, "application/json", "{\"ok\":true}"));
                }
            }

            return withCors(newFixedLengthResponse(
                Response.Status.NOT_FOUND,
                "application/json",
                "{\"error\":\"Not Found\"}"
            ));
        }

        /**
         * Adds wildcard-origin CORS headers so pages from any origin can call these endpoints from
         * a browser.
         */
        private Response withCors(Response response) {
            response.addHeader("Access-Control-Allow-Origin", "*");
            response.addHeader("Access-Control-Allow-Methods", "GET,POST,OPTIONS");
            response.addHeader("Access-Control-Allow-Headers", "Content-Type");
            return response;
        }
    }

    /** Simple bounded event log */
    private static class EventLog {
        /**
         * -1 means nothing appended since the last reset. Invariant: when events is non-empty,
         * events.get(i) has cursor baseCursor + i.
         */
        private long cursor = -1;
        private long baseCursor = 0; // cursor of the first retained event
        private final int maxEvents = 1000;
        private final List<JSONObject> events = new ArrayList<>();

        /**
         * Synchronized because NanoHTTPD request threads and plugin calls touch the same log.
         */
        synchronized void reset() {
            cursor = -1;
            baseCursor = 0;
            events.clear();
        }

        synchronized void append(JSObject event) throws JSONException {
            cursor++;
            // Stores a copy parsed from the event's JSON text, so later changes to the caller's
            // object do not reach the log.
            events.add(new JSONObject(event.toString()));
            // bound size
            if (events.size() > maxEvents) {
                // Example: the 1001st append makes cursor 1000 and size 1001. One event is
                // dropped, leaving 1000 events and baseCursor = 1000 - 1000 + 1 = 1.
                int drop = events.size() - maxEvents;
                for (int i = 0; i < drop; i++) {
                    events.remove(0);
                }
                baseCursor = cursor - events.size() + 1;
            }
        }

        synchronized JSObject getSince(long since) {
            // Index of the first event whose cursor exceeds since. Example: baseCursor 5 and since
            // 10 give index 6, the event with cursor 11. A since at or below baseCursor - 1 clamps
            // to 0, and a since at or past cursor yields an empty list.
            int startIdx = (int) Math.max(0, (since - baseCursor + 1));
            JSONArray arr = new JSONArray();
            for (int i = startIdx; i < events.size(); i++) {
                arr.put(events.get(i));
            }

            // A client stores cursor for its next request. If its old cursor is below baseCursor -
            // 1, it can tell that events were dropped.
            JSObject payload = new JSObject();
            payload.put("cursor", cursor);
            payload.put("baseCursor", baseCursor);
            payload.put("events", arr);
            return payload;
        }
    }
}
