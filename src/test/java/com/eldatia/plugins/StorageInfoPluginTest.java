/*
 * Checks through the bridge that StorageInfo's getStorageInfo answers the data directory's size as
 * StatFs reports it.
 */
package com.eldatia.plugins;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import ht.eldatia.app.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageInfoPluginTest {

    @Test
    public void answersTotalAndAvailableBytesOfTheDataStorage() throws Exception {
        // 1000 blocks, 300 free, 200 of them available to the app
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        JSONObject info = new Page().resolve("StorageInfo", "getStorageInfo", "{}");
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, info.getLong("totalStorage"));
        // freeStorage follows the available bytes, not the free ones: 200 blocks rather than 300,
        // each of ShadowStatFs.BLOCK_SIZE bytes.
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, info.getLong("freeStorage"));
    }
}
