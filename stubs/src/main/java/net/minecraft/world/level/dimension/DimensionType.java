// Stand-in for Minecraft's DimensionType: the clock its days run on, if any.
package net.minecraft.world.level.dimension;

import java.util.Optional;

public record DimensionType(Optional<String> defaultClock) {
}
