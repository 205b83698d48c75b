package team.smartstreamlabs.antiafk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.clock.ClockTimeMarkers;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the mod through the stub server in ticks, 20 to a second. The 60 s default timeout is
 * 1200 ticks, and the 15 minute default kick is 18000.
 */
final class AntiAfkTest {
    private static final String AFK_TEAM = "anti_afk_players";
    private static final String OVERWORLD = "minecraft:overworld";

    private MinecraftServer server;

    /**
     * Writes the config before the mods initialize, so it loads with "bOB" in the kick blacklist
     * and every other key at its default.
     */
    @BeforeAll
    static void startMod() throws Exception {
        Files.createDirectories(StartTest.FILE.getParent());
        Files.writeString(StartTest.FILE, "{\"kickBlacklist\": [\"bOB\"]}");
        FabricLoader.getInstance().initializeMods();
    }

    /**
     * The config is shared by all tests, so the fields that tests change are reset here. A new
     * server gives each test its own players, ticks and log.
     */
    @BeforeEach
    void startServer() {
        ConfigManager.getConfig().enableAfkKick = true;
        ConfigManager.getConfig().excludeAfkFromSleep = true;
        ConfigManager.getConfig().safeZone = new ConfigManager.SafeZone();
        server = new MinecraftServer();
        server.start();
    }

    @Test
    void idlePlayerBecomesAfkAndOnlyHorizontalMovesCount() {
        ServerPlayer steve = server.join("Steve");
        // One tick short of the timeout, a purely vertical move must not reset the idle timer.
        server.tick(1199);
        steve.position = new Vec3(0, 80, 0);
        assertFalse(afk().isAfk(steve));
        server.tick(1);
        assertTrue(afk().isAfk(steve));
        assertEquals(AFK_TEAM, team(steve));
        assertEquals("[AFK] ", server.getScoreboard().getPlayerTeam(AFK_TEAM).getPlayerPrefix().getString());
    }

    @Test
    void movingOrChattingEndsAfkAndGivesTheEarlierTeamBack() {
        ServerPlayer steve = server.join("Steve");
        server.getScoreboard().addPlayerToTeam("Steve", server.getScoreboard().addPlayerTeam("red"));
        // Steve has been AFK since tick 1200, so 100 ticks (5 s) have passed when the move is
        // seen.
        server.tick(1300);
        steve.position = new Vec3(5, 64, 0);
        server.tick(1);
        assertTrue(server.log.contains("[Broadcast] Steve is no longer AFK. He was AFK for 00:05."));
        assertEquals("red", team(steve));
        // The move restarted the timer, so a full timeout is needed again.
        server.tick(1200);
        assertEquals(AFK_TEAM, team(steve));
        server.chat(steve, "back");
        assertFalse(afk().isAfk(steve));
        assertEquals("red", team(steve));
    }

    @Test
    void longAfkIsAnnouncedOnceAfterFiveMinutes() {
        server.join("Steve");
        // The announcement comes 6000 ticks (5 minutes) after the player goes AFK, not after
        // joining, and it is never repeated.
        server.tick(1200 + 5999);
        assertEquals(0, announcements());
        server.tick(1);
        assertTrue(server.log.contains("[Broadcast] Steve is now AFK (05:00)."));
        server.tick(6000);
        assertEquals(1, announcements());
    }

    @Test
    void afkPlayerIsKickedUnlessExempt() throws Exception {
        ServerPlayer alex = op(server.join("Alex"));
        // The zone is centred where Alex joined. Edge, at exactly 30 blocks, stays and Out, at
        // 30.01, is kicked, so the radius edge counts as inside.
        server.runCommand(alex, "afkzone set");
        alex.position = new Vec3(-100, 64, 0);
        server.join("Steve").position = new Vec3(100, 64, 0);
        server.join("Bob").position = new Vec3(100, 64, 0);
        server.join("Edge").position = new Vec3(0, 64, 30);
        server.join("Out").position = new Vec3(0, 64, 30.01);
        // Nether is close to the zone centre but in another dimension, so the zone does not cover
        // him.
        ServerPlayer nether = server.join("Nether");
        nether.level = level("minecraft:the_nether");
        nether.position = new Vec3(1, 64, 0);
        // A kick comes only after more than 15 AFK minutes. With kicking off, the next tick must
        // leave all six players online.
        server.tick(1200 + 18000);
        ConfigManager.getConfig().enableAfkKick = false;
        server.tick(1);
        assertEquals(6, server.getPlayerList().getPlayers().size());
        ConfigManager.getConfig().enableAfkKick = true;
        server.tick(1);
        assertTrue(server.log.contains("Steve was kicked: You were kicked for being AFK too long"));
        // Alex, an operator now outside the zone, stays. Bob, blacklisted as "bOB", also stays, so
        // the blacklist ignores case.
        assertEquals(List.of("Alex", "Bob", "Edge"),
                server.getPlayerList().getPlayers().stream().map(ServerPlayer::getScoreboardName).toList());
    }

    @Test
    void afkCommandTogglesManualAfkThatOutlastsTheTimeout() throws Exception {
        ServerPlayer steve = server.join("Steve");
        server.runCommand(steve, "afk");
        assertTrue(server.log.contains("[to Steve] You are now AFK."));
        assertEquals(AFK_TEAM, team(steve));
        // Manual AFK is still on well past the timeout.
        server.tick(2400);
        server.runCommand(steve, "afk");
        assertTrue(server.log.contains("[to Steve] You are no longer AFK."));
        assertFalse(afk().isAfk(steve));
        // Manual AFK that is turned on again still ends on a horizontal move.
        server.runCommand(steve, "afk");
        steve.position = new Vec3(3, 64, 3);
        server.tick(1);
        assertFalse(afk().isAfk(steve));
        // A source with no player is refused.
        assertThrows(CommandSyntaxException.class, () -> server.runCommand(null, "afk list"));
    }

    @Test
    void afkListShowsAfkPlayersByName() throws Exception {
        ServerPlayer zoe = server.join("Zoe");
        server.runCommand(zoe, "afk list");
        assertTrue(server.log.contains("[to Zoe] There are no AFK players right now."));
        ServerPlayer adam = server.join("Adam");
        server.tick(1400);
        adam.position = new Vec3(1, 64, 0);
        server.tick(1 + 1220);
        server.runCommand(zoe, "afk list");
        // Zoe has been AFK since tick 1200: 1421 ticks, shown as 01:11. Adam was AFK for 200 ticks
        // (00:10) before moving at tick 1401. He went AFK again at tick 2601, so he shows 20 ticks
        // (00:01) and a count of 2.
        int at = server.log.indexOf("[to Zoe] AFK players (2):");
        // Entries are listed in name order.
        assertEquals(List.of("[to Zoe] - Adam (00:01) | AFK count: 2 | Longest: 00:10",
                "[to Zoe] - Zoe (01:11) | AFK count: 1 | Longest: 01:11"), server.log.subList(at + 1, at + 3));
    }

    @Test
    void afkZoneCommandsSetClearAndDescribeForOperatorsOnly() throws Exception {
        ServerPlayer alex = op(server.join("Alex"));
        alex.level = level("minecraft:the_nether");
        alex.position = new Vec3(10.5, 70, -3);
        server.runCommand(alex, "afkzone info");
        assertTrue(server.log.contains("[to Alex] No AFK safe zone is set."));
        server.runCommand(alex, "afkzone set");
        String zone = "AFK safe zone: minecraft:the_nether @ 10.5, 70.0, -3.0 | Radius: 30.0";
        assertTrue(server.log.contains("[to Alex] AFK safe zone set. " + zone));
        // The zone is saved to the file at once, not only when the server stops.
        JsonObject saved = StartTest.read().getAsJsonObject("safeZone");
        assertEquals("minecraft:the_nether", saved.get("dimension").getAsString());
        assertEquals(-3.0, saved.get("z").getAsDouble());
        server.runCommand(alex, "afkzone info");
        assertTrue(server.log.contains("[to Alex] " + zone));
        server.runCommand(alex, "afkzone clear");
        assertTrue(server.log.contains("[to Alex] AFK safe zone cleared."));
        assertFalse(StartTest.read().getAsJsonObject("safeZone").get("enabled").getAsBoolean());
        // A second clear reports that no zone was set.
        server.runCommand(alex, "afkzone clear");
        assertTrue(server.log.contains("[to Alex] No AFK safe zone was set."));
        ServerPlayer bob = server.join("Bob");
        // Bob is not an operator, so the zone commands are refused for him.
        assertThrows(CommandSyntaxException.class, () -> server.runCommand(bob, "afkzone info"));
    }

    @Test
    void safeZoneRingIsDrawnEveryTwentyTicks() throws Exception {
        ServerPlayer alex = op(server.join("Alex"));
        alex.position = new Vec3(5, 70, 5);
        server.runCommand(alex, "afkzone set");
        // On the 20th tick the ring is drawn as 48 particles on the 30-block default radius around
        // the zone centre. They sit 0.1 above it, are opaque red, and appear only in the zone's
        // level.
        server.tick(20);
        List<ServerLevel.Particle> ring = level(OVERWORLD).particles;
        assertEquals(48, ring.size());
        assertEquals(5.0, ring.stream().mapToDouble(ServerLevel.Particle::x).average().orElseThrow(), 1e-9);
        assertEquals(5.0, ring.stream().mapToDouble(ServerLevel.Particle::z).average().orElseThrow(), 1e-9);
        for (ServerLevel.Particle particle : ring) {
            assertEquals(30.0, Math.hypot(particle.x() - 5, particle.z() - 5), 1e-9);
            assertEquals(70.1, particle.y(), 1e-9);
            assertEquals(0xFFFF0000, particle.options().color());
        }
        assertTrue(level("minecraft:the_nether").particles.isEmpty());
        // The particle list accumulates, so a second draw doubles it.
        server.tick(20);
        assertEquals(96, ring.size());
    }

    @Test
    void sleepSkipsTheNightWhenEveryoneElseIsAfk() {
        ServerPlayer steve = server.join("Steve");
        server.join("Alex");
        server.join("Bob");
        server.tick(1199);
        // Alex and Bob go AFK at tick 1200. Steve's move on that tick keeps him active, so he is
        // the only player counted and his sleep alone skips the night.
        steve.position = new Vec3(1, 64, 0);
        server.tick(1);
        steve.sleeping = true;
        server.tick(1);
        assertEquals(ClockTimeMarkers.WAKE_UP_FROM_SLEEP, server.clockManager().getMarker(OVERWORLD));
        assertFalse(steve.isSleeping());
    }

    @Test
    void sleepCountLeavesOutSpectatorsFollowsTheGameRuleAndSkipsLevelsWithoutNights() {
        ServerPlayer steve = server.join("Steve");
        server.join("Carl");
        server.join("Spec").spectator = true;
        ServerPlayer nick = server.join("Nick");
        nick.level = level("minecraft:the_nether");
        nick.sleeping = true;
        steve.sleeping = true;
        // With the exclusion off, the night is not skipped here, even though 1 of 2 counted
        // players meets 50%.
        ConfigManager.getConfig().excludeAfkFromSleep = false;
        level(OVERWORLD).getGameRules().set(GameRules.PLAYERS_SLEEPING_PERCENTAGE, 50);
        server.tick(1);
        assertTrue(steve.isSleeping());
        // No one is AFK yet and Spec is left out, so 1 of 2 overworld players sleeps. That is
        // enough for 50% but not for 100%.
        ConfigManager.getConfig().excludeAfkFromSleep = true;
        level(OVERWORLD).getGameRules().set(GameRules.PLAYERS_SLEEPING_PERCENTAGE, 100);
        server.tick(1);
        assertNull(server.clockManager().getMarker(OVERWORLD));
        level(OVERWORLD).getGameRules().set(GameRules.PLAYERS_SLEEPING_PERCENTAGE, 50);
        server.tick(1);
        assertEquals(ClockTimeMarkers.WAKE_UP_FROM_SLEEP, server.clockManager().getMarker(OVERWORLD));
        assertFalse(steve.isSleeping());
        // Nick's level has no nights, so his sleep is left alone.
        assertTrue(nick.isSleeping());
    }

    @Test
    void joiningStartsFreshAndLeavingForgetsAllButTheEarlierTeam() {
        ServerPlayer steve = server.join("Steve");
        server.getScoreboard().addPlayerToTeam("Steve", server.getScoreboard().addPlayerTeam("red"));
        // Steve is AFK and on the AFK team when he leaves. Leaving clears his AFK state, and
        // rejoining gives him red back.
        server.tick(1200);
        server.leave(steve);
        assertFalse(afk().isAfk(steve.getUUID()));
        assertEquals("red", team(server.join("Steve")));
    }

    @Test
    void publicCallsReportAfkPlayers() {
        ServerPlayer steve = server.join("Steve");
        // Steve has been AFK for 2500 ticks (125 s), once.
        server.tick(1200 + 2500);
        assertTrue(afk().isAfk(steve));
        assertTrue(afk().isAfk(steve.getUUID()));
        assertEquals(List.of(new AFKManager.AfkEntry("Steve", 2500, 1, 2500)), afk().getAfkPlayers(server));
        assertEquals("[AFK] Steve", afk().getAfkListName(steve).getString());
        assertEquals("02:05", afk().formatDuration(2500));
        // Negative ticks show as 00:00. Minutes do not roll into hours, and the 19 leftover ticks
        // are dropped: 3661 s shows as 61:01.
        assertEquals("00:00", afk().formatDuration(-40));
        assertEquals("61:01", afk().formatDuration(20 * 3661 + 19));
    }

    private static AFKManager afk() {
        return AntiAfkCommon.getAfkManager();
    }

    private ServerPlayer op(ServerPlayer player) {
        server.getPlayerList().op(new NameAndId(player.getGameProfile()));
        return player;
    }

    private ServerLevel level(String dimension) {
        return server.getLevel(MinecraftServer.dimension(dimension));
    }

    private String team(ServerPlayer player) {
        PlayerTeam team = server.getScoreboard().getPlayersTeam(player.getScoreboardName());
        return team == null ? null : team.getName();
    }

    private long announcements() {
        return server.log.stream().filter(line -> line.startsWith("[Broadcast] Steve is now AFK")).count();
    }
}
