/*
 * Starts the Capacitor bridge activity with the game-room HTTP server and hotspot-status plugins
 * registered.
 */
package ht.eldatia.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

import ht.eldatia.app.gameroom.GameroomHttpdPlugin;
import ht.eldatia.app.gameroom.HotspotStatusPlugin;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Register custom plugins
    registerPlugin(GameroomHttpdPlugin.class);
    registerPlugin(HotspotStatusPlugin.class);
    // Registration comes before super.onCreate, which builds the bridge, so both plugins are
    // reachable from JavaScript as soon as it loads.
    super.onCreate(savedInstanceState);
  }
}
