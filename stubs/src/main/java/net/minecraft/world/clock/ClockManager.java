// Stand-in for Minecraft's server clock manager: the time marker each clock was last moved to.
package net.minecraft.world.clock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public final class ClockManager {
    private final MinecraftServer server;
    private final Map<String, String> markers = new HashMap<>();

    public ClockManager(MinecraftServer server) {
        this.server = server;
    }

    public void moveToTimeMarker(String clock, String marker) {
        markers.put(clock, marker);
        server.log("Clock " + clock + " moved to " + marker);
    }

    public String getMarker(String clock) {
        return markers.get(clock);
    }
}
