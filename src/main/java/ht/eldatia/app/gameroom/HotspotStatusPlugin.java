package ht.eldatia.app.gameroom;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;

/**
 * HotspotStatusPlugin
 * Best-effort check whether Wi-Fi tethering/hotspot is ON.
 *
 * Result: { isSupported, state: 'ON'|'OFF'|'UNKNOWN' }
 *
 * Notes:
 * - Uses reflection, which is best-effort across devices/OS versions.
 * - Does NOT start/stop hotspot.
 */
@CapacitorPlugin(name = "HotspotStatus")
public class HotspotStatusPlugin extends Plugin {

    @PluginMethod
    public void getState(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("isSupported", false);
        ret.put("state", "UNKNOWN");

        try {
            WifiManager wm = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                call.resolve(ret);
                return;
            }

            // Best-effort reflection: hidden WifiManager.isWifiApEnabled()
            Method m = wm.getClass().getDeclaredMethod("isWifiApEnabled");
            m.setAccessible(true);
            boolean enabled = (boolean) m.invoke(wm);

            ret.put("isSupported", true);
            ret.put("state", enabled ? "ON" : "OFF");
            call.resolve(ret);
        } catch (Exception ex) {
            // Not supported or blocked
            call.resolve(ret);
        }
    }
}
