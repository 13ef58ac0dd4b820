/*
 * Exposes a Capacitor plugin whose getStorageInfo call resolves with an object holding
 * totalStorage and freeStorage, both read from StorageInfo's static getters at call time.
 */
package com.eldatia.plugins;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "StorageInfo")
public class StorageInfoPlugin extends Plugin {

    @PluginMethod
    public void getStorageInfo(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("totalStorage", StorageInfo.getTotalStorage());
        ret.put("freeStorage", StorageInfo.getFreeStorage());
        call.resolve(ret);
    }
}
