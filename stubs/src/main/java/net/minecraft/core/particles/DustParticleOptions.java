// Stand-in for Minecraft's DustParticleOptions: a dust particle's ARGB colour and size.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) {
}
