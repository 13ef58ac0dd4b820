package ht.eldatia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.getcapacitor.Bridge;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in for the web page: starts MainActivity as the host does, posts to the bridge's {@code androidBridge}
 * interface what Capacitor's script posts, and reads the answer that the bridge sends back to the page.
 */
public class Page {

    public final Bridge bridge;
    private final ShadowWebView webView;
    private int callbackId;

    public Page() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        bridge = Robolectric.buildActivity(MainActivity.class).setup().get().getBridge();
        webView = shadowOf(bridge.getWebView());
    }

    /** Calls plugin.method(options) and answers what the page's {@code Capacitor.fromNative} would receive. */
    public JSONObject call(String plugin, String method, String options) throws Exception {
        String id = String.valueOf(++callbackId);
        JSONObject message = new JSONObject()
            .put("callbackId", id)
            .put("pluginId", plugin)
            .put("methodName", method)
            .put("options", new JSONObject(options));
        Object handler = webView.getJavascriptInterface("androidBridge");
        handler.getClass().getMethod("postMessage", String.class).invoke(handler, message.toString());
        String prefix = "window.Capacitor.fromNative(";
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = webView.getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                JSONObject answer = new JSONObject(js.substring(prefix.length(), js.length() - 1));
                if (id.equals(answer.getString("callbackId"))) {
                    return answer;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer to " + message);
    }

    /** The data of a call that must succeed (null where it resolves with none). */
    public JSONObject resolve(String plugin, String method, String options) throws Exception {
        JSONObject answer = call(plugin, method, options);
        if (!answer.getBoolean("success")) {
            throw new AssertionError(answer.toString());
        }
        return answer.optJSONObject("data");
    }
}
