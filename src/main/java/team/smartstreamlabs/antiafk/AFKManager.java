package team.smartstreamlabs.antiafk;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.clock.ClockTimeMarkers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class AFKManager {
    private static final String AFK_TEAM_NAME = "anti_afk_players";
    private static final long TICKS_PER_SECOND = 20L;
    private static final long TICKS_PER_MINUTE = 60L * TICKS_PER_SECOND;
    private static final long AFK_ANNOUNCEMENT_TICKS = TICKS_PER_MINUTE * 5L;
    private static final int SAFE_ZONE_SEGMENTS = 48;
    private static final DustParticleOptions SAFE_ZONE_PARTICLE =
            new DustParticleOptions(ARGB.color(255, 255, 0, 0), 1.25F);

    private final Map<UUID, PlayerState> playerStates = new HashMap<>();
    private final Map<UUID, String> previousTeamNames = new HashMap<>();
    private final ConfigManager.ModConfig config;
    private final Set<String> kickBlacklist;
    private long currentTick;

    public AFKManager(ConfigManager.ModConfig config) {
        this.config = config;
        this.kickBlacklist = new HashSet<>();
        for (String entry : config.kickBlacklist) {
            if (entry != null && !entry.isBlank()) {
                this.kickBlacklist.add(entry.trim().toLowerCase(Locale.ROOT));
            }
        }
    }

    public void tick(MinecraftServer server) {
        currentTick++;

        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            PlayerState state = playerStates.computeIfAbsent(player.getUUID(), uuid -> PlayerState.fromPlayer(player, currentTick));
            updateActivity(player, state);

            if (!state.afk
                    && !state.manualAfk
                    && currentTick - state.lastActionTick >= getAfkTimeoutTicks()) {
                setAfk(player, state, true, false);
            }

            if (state.afk
                    && !state.longAfkAnnounced
                    && state.afkSinceTick >= 0L
                    && currentTick - state.afkSinceTick >= AFK_ANNOUNCEMENT_TICKS) {
                broadcastLongAfk(server, player, state);
            }

            if (state.afk && shouldKick(player, state)) {
                player.connection.disconnect(Component.literal("You were kicked for being AFK too long"));
            }
        }

        if (currentTick % TICKS_PER_SECOND == 0L) {
            renderSafeZone(server);
        }

        handleSleepExclusion(server);
    }

    public void track(ServerPlayer player) {
        playerStates.put(player.getUUID(), PlayerState.fromPlayer(player, currentTick));
        playerStates.get(player.getUUID()).previousTeamName = previousTeamNames.remove(player.getUUID());
        clearAfk(player);
    }

    public void untrack(UUID playerUuid) {
        PlayerState state = playerStates.remove(playerUuid);
        if (state != null && state.previousTeamName != null) {
            previousTeamNames.put(playerUuid, state.previousTeamName);
        }
    }

    public void clear() {
        playerStates.clear();
        currentTick = 0L;
    }

    public void recordChatActivity(ServerPlayer player) {
        PlayerState state = playerStates.computeIfAbsent(
                player.getUUID(),
                uuid -> PlayerState.fromPlayer(player, currentTick)
        );
        state.capture(player, currentTick);

        if (state.afk) {
            setAfk(player, state, false, false);
        }
    }

    public boolean toggleManualAfk(ServerPlayer player) {
        PlayerState state = playerStates.computeIfAbsent(player.getUUID(), uuid -> PlayerState.fromPlayer(player, currentTick));
        if (state.afk && state.manualAfk) {
            setAfk(player, state, false, false);
            return false;
        }

        setAfk(player, state, true, true);
        return true;
    }

    public boolean isAfk(ServerPlayer player) {
        return isAfk(player.getUUID());
    }

    public boolean isAfk(UUID playerUuid) {
        PlayerState state = playerStates.get(playerUuid);
        return state != null && state.afk;
    }

    public List<AfkEntry> getAfkPlayers(MinecraftServer server) {
        List<AfkEntry> afkEntries = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerState state = playerStates.get(player.getUUID());
            if (state != null && state.afk) {
                long currentSessionTicks = currentTick - state.afkSinceTick;
                long longestSessionTicks = Math.max(state.longestAfkSessionTicks, currentSessionTicks);
                afkEntries.add(new AfkEntry(player.getGameProfile().name(), currentSessionTicks, state.afkCount, longestSessionTicks));
            }
        }
        afkEntries.sort(Comparator.comparing(AfkEntry::playerName));
        return afkEntries;
    }

    public String formatDuration(long ticks) {
        long totalSeconds = Math.max(0L, ticks / TICKS_PER_SECOND);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return "%02d:%02d".formatted(minutes, seconds);
    }

    public Component getAfkListName(ServerPlayer player) {
        return Component.literal("[AFK] ").append(player.getName().copy());
    }

    public boolean setSafeZone(ServerPlayer player) {
        config.safeZone.enabled = true;
        config.safeZone.dimension = player.level().dimension().identifier().toString();
        config.safeZone.x = player.getX();
        config.safeZone.y = player.getY();
        config.safeZone.z = player.getZ();
        ConfigManager.save();
        return true;
    }

    public boolean clearSafeZone() {
        boolean hadSafeZone = config.safeZone.enabled;
        config.safeZone = new ConfigManager.SafeZone();
        ConfigManager.save();
        return hadSafeZone;
    }

    public String describeSafeZone() {
        if (!config.safeZone.enabled) {
            return "No AFK safe zone is set.";
        }

        return "AFK safe zone: "
                + config.safeZone.dimension
                + " @ "
                + formatCoordinate(config.safeZone.x)
                + ", "
                + formatCoordinate(config.safeZone.y)
                + ", "
                + formatCoordinate(config.safeZone.z)
                + " | Radius: "
                + formatCoordinate(config.afkSafeZoneRadius);
    }

    private void updateActivity(ServerPlayer player, PlayerState state) {
        if (!state.hasMovedHorizontally(player)) {
            return;
        }

        state.capture(player, currentTick);
        if (state.afk) {
            setAfk(player, state, false, false);
        }
    }

    private void setAfk(ServerPlayer player, PlayerState state, boolean afk, boolean manualAfk) {
        boolean wasAfk = state.afk;
        long previousAfkSinceTick = state.afkSinceTick;
        state.afk = afk;
        state.manualAfk = manualAfk;

        if (afk) {
            if (!wasAfk) {
                state.afkSinceTick = currentTick;
                state.longAfkAnnounced = false;
                state.afkCount++;
            }
        } else {
            state.lastActionTick = currentTick;
            state.afkSinceTick = -1L;
            state.longAfkAnnounced = false;

            if (wasAfk && previousAfkSinceTick >= 0L) {
                long afkDuration = currentTick - previousAfkSinceTick;
                state.longestAfkSessionTicks = Math.max(state.longestAfkSessionTicks, afkDuration);
                broadcastAfkReturn(player, afkDuration);
            }
        }

        if (afk) {
            applyAfkTeam(player);
        } else {
            removeAfkTeam(player);
        }
    }

    private void clearAfk(ServerPlayer player) {
        PlayerState state = playerStates.get(player.getUUID());
        if (state != null) {
            state.afk = false;
            state.manualAfk = false;
            state.afkSinceTick = -1L;
            state.longAfkAnnounced = false;
        }

        removeAfkTeam(player);
    }

    private long getAfkTimeoutTicks() {
        return config.afkTimeoutSeconds * TICKS_PER_SECOND;
    }

    private long getAfkKickTicks() {
        return config.afkKickMinutes * TICKS_PER_MINUTE;
    }

    private boolean shouldKick(ServerPlayer player, PlayerState state) {
        GameProfile profile = player.getGameProfile();
        return config.enableAfkKick
                && !player.level().getServer().getPlayerList().isOp(new NameAndId(profile))
                && !kickBlacklist.contains(profile.name().toLowerCase(Locale.ROOT))
                && !isInsideSafeZone(player)
                && state.afkSinceTick >= 0L
                && currentTick - state.afkSinceTick >= getAfkKickTicks();
    }

    private boolean isInsideSafeZone(ServerPlayer player) {
        if (!config.safeZone.enabled
                || config.safeZone.dimension == null
                || config.safeZone.dimension.isBlank()) {
            return false;
        }

        if (!player.level().dimension().identifier().toString().equals(config.safeZone.dimension)) {
            return false;
        }

        double dx = player.getX() - config.safeZone.x;
        double dz = player.getZ() - config.safeZone.z;
        double radius = config.afkSafeZoneRadius;
        return dx * dx + dz * dz <= radius * radius;
    }

    private void broadcastLongAfk(MinecraftServer server, ServerPlayer player, PlayerState state) {
        state.longAfkAnnounced = true;
        String duration = formatDuration(currentTick - state.afkSinceTick);
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(player.getGameProfile().name() + " is now AFK (" + duration + ").").withColor(0xFFFF55),
                false
        );
    }

    private void broadcastAfkReturn(ServerPlayer player, long afkTicks) {
        MinecraftServer server = player.level().getServer();
        String duration = formatDuration(afkTicks);
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(player.getGameProfile().name() + " is no longer AFK. He was AFK for " + duration + ".").withColor(0xFFFF55),
                false
        );
    }

    private void renderSafeZone(MinecraftServer server) {
        if (!config.safeZone.enabled
                || config.safeZone.dimension == null
                || config.safeZone.dimension.isBlank()) {
            return;
        }

        Identifier dimensionId = Identifier.tryParse(config.safeZone.dimension);
        if (dimensionId == null) {
            return;
        }

        ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, dimensionId);
        ServerLevel level = server.getLevel(dimensionKey);
        if (level == null) {
            return;
        }

        double radius = config.afkSafeZoneRadius;
        double centerX = config.safeZone.x;
        double centerY = config.safeZone.y + 0.1D;
        double centerZ = config.safeZone.z;

        for (int index = 0; index < SAFE_ZONE_SEGMENTS; index++) {
            double angle = (Math.PI * 2.0D * index) / SAFE_ZONE_SEGMENTS;
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            level.sendParticles(SAFE_ZONE_PARTICLE, x, centerY, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private String formatCoordinate(double value) {
        return "%.1f".formatted(value);
    }

    // Skips the night once enough non-AFK, non-spectator players are sleeping.
    private void handleSleepExclusion(MinecraftServer server) {
        if (!config.excludeAfkFromSleep) {
            return;
        }

        for (ServerLevel level : server.getAllLevels()) {
            if (!level.canSleepThroughNights()) {
                continue;
            }

            int activePlayers = 0;
            int sleepingPlayers = 0;
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator() || isAfk(player)) {
                    continue;
                }

                activePlayers++;
                if (player.isSleeping()) {
                    sleepingPlayers++;
                }
            }

            if (activePlayers <= 0 || sleepingPlayers <= 0) {
                continue;
            }

            int sleepingPercentage = level.getGameRules().get(GameRules.PLAYERS_SLEEPING_PERCENTAGE);
            int requiredSleepers = Math.max(1, Mth.ceil(activePlayers * (sleepingPercentage / 100.0F)));
            if (sleepingPlayers < requiredSleepers) {
                continue;
            }

            level.dimensionTypeRegistration().value().defaultClock().ifPresent(clock ->
                    level.getServer().clockManager().moveToTimeMarker(clock, ClockTimeMarkers.WAKE_UP_FROM_SLEEP)
            );

            for (ServerPlayer player : level.players()) {
                if (player.isSleeping()) {
                    player.stopSleepInBed(false, false);
                }
            }
        }
    }

    private void applyAfkTeam(ServerPlayer player) {
        Scoreboard scoreboard = player.level().getScoreboard();
        PlayerTeam afkTeam = scoreboard.getPlayerTeam(AFK_TEAM_NAME);
        if (afkTeam == null) {
            afkTeam = scoreboard.addPlayerTeam(AFK_TEAM_NAME);
            afkTeam.setPlayerPrefix(Component.literal("[AFK] "));
        }

        PlayerState state = playerStates.get(player.getUUID());
        PlayerTeam currentTeam = scoreboard.getPlayersTeam(player.getScoreboardName());
        if (currentTeam == afkTeam) {
            return;
        }

        if (state != null) {
            state.previousTeamName = currentTeam == null ? null : currentTeam.getName();
        }

        if (currentTeam != null) {
            scoreboard.removePlayerFromTeam(player.getScoreboardName(), currentTeam);
        }

        scoreboard.addPlayerToTeam(player.getScoreboardName(), afkTeam);
    }

    private void removeAfkTeam(ServerPlayer player) {
        Scoreboard scoreboard = player.level().getScoreboard();
        PlayerTeam afkTeam = scoreboard.getPlayerTeam(AFK_TEAM_NAME);
        PlayerTeam currentTeam = scoreboard.getPlayersTeam(player.getScoreboardName());
        if (afkTeam != null && currentTeam == afkTeam) {
            scoreboard.removePlayerFromTeam(player.getScoreboardName(), afkTeam);
        }

        PlayerState state = playerStates.get(player.getUUID());
        if (state != null && state.previousTeamName != null) {
            PlayerTeam previousTeam = scoreboard.getPlayerTeam(state.previousTeamName);
            if (previousTeam != null && scoreboard.getPlayersTeam(player.getScoreboardName()) == null) {
                scoreboard.addPlayerToTeam(player.getScoreboardName(), previousTeam);
            }
            state.previousTeamName = null;
        }
    }

    public record AfkEntry(String playerName, long afkTicks, int afkCount, long longestAfkTicks) {}

    private static final class PlayerState {
        private Vec3 position;
        private long lastActionTick;
        private long afkSinceTick;
        private long longestAfkSessionTicks;
        private boolean afk;
        private boolean manualAfk;
        private boolean longAfkAnnounced;
        private int afkCount;
        private String previousTeamName;

        private PlayerState(Vec3 position, long currentTick) {
            this.position = position;
            this.lastActionTick = currentTick;
            this.afkSinceTick = -1L;
        }

        public static PlayerState fromPlayer(ServerPlayer player, long currentTick) {
            return new PlayerState(player.position(), currentTick);
        }

        public boolean hasMovedHorizontally(ServerPlayer player) {
            Vec3 currentPosition = player.position();
            return Double.compare(position.x, currentPosition.x) != 0 || Double.compare(position.z, currentPosition.z) != 0;
        }

        public void capture(ServerPlayer player, long currentTick) {
            this.position = player.position();
            this.lastActionTick = currentTick;
            this.manualAfk = false;
        }
    }
}
