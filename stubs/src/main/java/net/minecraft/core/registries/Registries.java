// Stand-in for Minecraft's Registries: the registry that dimension keys belong to.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;

public final class Registries {
    public static final Identifier DIMENSION = Identifier.tryParse("dimension");

    private Registries() {
    }
}
