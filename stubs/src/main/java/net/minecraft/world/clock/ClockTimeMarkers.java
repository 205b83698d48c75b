// Stand-in for Minecraft's ClockTimeMarkers.
package net.minecraft.world.clock;

public final class ClockTimeMarkers {
    public static final String WAKE_UP_FROM_SLEEP = "minecraft:wake_up_from_sleep";

    private ClockTimeMarkers() {
    }
}
