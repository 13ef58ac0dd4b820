/*
 * Starts MainActivity through Page and checks three things. The bridge holds each of the four
 * named plugins. The WebView last loaded the bridge's app URL. The bridge's local server answers
 * that URL's root with the page HTML, which carries the nativeBridge script.
 */
package ht.eldatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithAllPluginsAndServesThePageWithTheBridge() throws Exception {
        Page page = new Page();
        for (String plugin : new String[] { "GameroomHttpd", "HotspotStatus", "StorageInfo", "MlkitOcr" }) {
            assertNotNull(plugin, page.bridge.getPlugin(plugin));
        }
        assertEquals(page.bridge.getAppUrl(), shadowOf(page.bridge.getWebView()).getLastLoadedUrl());
        // The request goes straight to the local server's shouldInterceptRequest, so the root
        // document is read without any network.
        WebResourceResponse response = page.bridge.getLocalServer().shouldInterceptRequest(get(page.bridge.getAppUrl() + "/"));
        String html = new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("<title>Eldatia</title>"));
        assertTrue(html.contains("var nativeBridge"));
    }

    /**
     * Builds a main-frame GET for url with no headers, redirect or gesture, covering every method
     * a WebResourceRequest must supply.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
