package com.eldatia.plugins;

import android.os.Environment;
import android.os.StatFs;

/** Size of the device's internal data storage, in bytes. */
public class StorageInfo {

    public static long getTotalStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getFreeStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
