package ht.eldatia.app.gameroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ht.eldatia.app.Page;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameroomTest {

    private final Page page = new Page();
    private int port;

    /**
     * Runs after every test, including the one that already stopped the server, so a second
     * stopServer must still resolve successfully.
     */
    @After
    public void stopServer() throws Exception {
        page.resolve("GameroomHttpd", "stopServer", "{}");
    }

    private String startServer() throws Exception {
        // Port 0 makes the OS pick a free port, and the socket is closed so the plugin's server
        // can bind that number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        return page.resolve("GameroomHttpd", "startServer", "{\"port\":" + port + "}").getString("url");
    }

    /** Sends a request to the server on 127.0.0.1 and answers the connection once its response has come. */
    private HttpURLConnection http(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the status forces the request out and waits for the response, so a refused
        // connection throws here, as the first test expects.
        c.getResponseCode();
        return c;
    }

    private static JSONObject json(HttpURLConnection c) throws Exception {
        // HttpURLConnection throws from getInputStream for status 400 and up, so error bodies are
        // read from getErrorStream.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void serverStartsOnThePortAndStopFreesIt() throws Exception {
        assertTrue(startServer().endsWith(":" + port));
        assertEquals(200, http("GET", "/health", null).getResponseCode());
        page.resolve("GameroomHttpd", "stopServer", "{}");
        assertThrows(ConnectException.class, () -> http("GET", "/health", null));
    }

    @Test
    public void httpApiAnswersWithCors() throws Exception {
        startServer();
        assertTrue(json(http("GET", "/health", null)).getBoolean("ok"));
        // The body may wrap the event in an event field or be the event itself, and both are
        // stored.
        assertTrue(json(http("POST", "/events", "{\"event\":{\"n\":0}}")).getBoolean("ok"));
        assertTrue(json(http("POST", "/events", "{\"n\":1}")).getBoolean("ok"));
        // A body that is not JSON gets 400 with ok false and is not stored, so the cursor below
        // stays 1.
        HttpURLConnection bad = http("POST", "/events", "not json");
        assertEquals(400, bad.getResponseCode());
        assertFalse(json(bad).getBoolean("ok"));

        // Cursors number events from 0, and since returns only later ones: {n:0} is at 0 and {n:1}
        // at 1, so since=0 yields just n=1.
        JSONObject events = json(http("GET", "/events?since=0", null));
        assertEquals(1, events.getInt("cursor"));
        assertEquals(0, events.getInt("baseCursor"));
        assertEquals(1, events.getJSONArray("events").length());
        assertEquals(1, events.getJSONArray("events").getJSONObject(0).getInt("n"));

        HttpURLConnection unknown = http("GET", "/nope", null);
        assertEquals(404, unknown.getResponseCode());
        assertEquals("Not Found", json(unknown).getString("error"));
        for (HttpURLConnection c : new HttpURLConnection[] { http("OPTIONS", "/events", null), unknown, bad }) {
            assertEquals("*", c.getHeaderField("Access-Control-Allow-Origin"));
            assertEquals("GET,POST,OPTIONS", c.getHeaderField("Access-Control-Allow-Methods"));
            assertEquals("Content-Type", c.getHeaderField("Access-Control-Allow-Headers"));
        }
    }

    @Test
    public void appEventLogIsSharedWithHttpAndCountsCursorsPastItsBound() throws Exception {
        startServer();
        JSONObject missing = page.call("GameroomHttpd", "postEvent", "{}");
        assertFalse(missing.getBoolean("success"));
        assertEquals("MISSING_EVENT", missing.getJSONObject("error").getString("message"));

        // This loop posts events n 0 to 1000, and the HTTP post adds n 1001, for cursors 0 to
        // 1001. Keeping the newest 1000 drops cursors 0 and 1, so baseCursor is 2 and since=999
        // yields 1000 and 1001.
        for (int n = 0; n < 1001; n++) {
            page.resolve("GameroomHttpd", "postEvent", "{\"event\":{\"n\":" + n + "}}");
        }
        http("POST", "/events", "{\"n\":1001}");
        JSONObject answer = page.resolve("GameroomHttpd", "getEvents", "{\"since\":999}");
        assertEquals(1001, answer.getInt("cursor"));
        assertEquals(2, answer.getInt("baseCursor"));
        JSONArray events = answer.getJSONArray("events");
        assertEquals(2, events.length());
        assertEquals(1000, events.getJSONObject(0).getInt("n"));
        assertEquals(1001, events.getJSONObject(1).getInt("n"));
        assertEquals(1000, page.resolve("GameroomHttpd", "getEvents", "{}").getJSONArray("events").length());
    }

    /**
     * In the test environment the plugin reports hotspot support and an OFF state.
     */
    @Test
    public void hotspotStateComesFromTheWifiManager() throws Exception {
        JSONObject state = page.resolve("HotspotStatus", "getState", "{}");
        assertTrue(state.getBoolean("isSupported"));
        assertEquals("OFF", state.getString("state"));
    }
}
