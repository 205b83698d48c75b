// Stand-in for Minecraft's ServerLevel: one dimension, its game rules, and the particles sent in it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.scores.Scoreboard;

public final class ServerLevel extends Level {
    public final List<Particle> particles = new ArrayList<>();
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final boolean sleepThroughNights;
    private final GameRules gameRules = new GameRules();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, boolean sleepThroughNights) {
        this.server = server;
        this.dimension = dimension;
        this.sleepThroughNights = sleepThroughNights;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public boolean canSleepThroughNights() {
        return sleepThroughNights;
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        // Each call builds a fresh holder; only a level that can sleep through nights gets a
        // clock, named after its dimension id.
        String clock = dimension.identifier().toString();
        return new Holder<>(new DimensionType(sleepThroughNights ? Optional.of(clock) : Optional.empty()));
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level == this).toList();
    }

    /**
     * Count, spread and speed are ignored: each call records one particle and returns how many
     * players are in this level, with no distance limit.
     */
    public int sendParticles(DustParticleOptions options, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        particles.add(new Particle(options, x, y, z));
        return players().size();
    }

    public record Particle(DustParticleOptions options, double x, double y, double z) {
    }
}
