// Stand-in for Minecraft's PlayerTeam: a named team with a prefix.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public final class PlayerTeam {
    private final String name;
    private Component playerPrefix = Component.literal("");

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Component getPlayerPrefix() {
        return playerPrefix;
    }

    public void setPlayerPrefix(Component playerPrefix) {
        this.playerPrefix = playerPrefix;
    }
}
