// Stand-in for Minecraft's Level; ServerLevel holds what the mod calls.
package net.minecraft.world.level;

public abstract class Level {
}
