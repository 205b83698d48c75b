package team.smartstreamlabs.antiafk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import org.junit.jupiter.api.Test;

final class StartTest {
    static final Path FILE = Path.of("config", "anti_afk.json");

    @Test
    void startWritesDefaultsRegistersCommandsSavesOnStopAndSanitizesOnLoad() throws Exception {
        // With the file removed, start-up writes the defaults.
        Files.deleteIfExists(FILE);
        FabricLoader.getInstance().initializeMods();
        MinecraftServer server = new MinecraftServer();
        server.start();

        JsonObject json = read();
        assertEquals(60, json.get("afkTimeoutSeconds").getAsInt());
        assertEquals(15, json.get("afkKickMinutes").getAsInt());
        assertTrue(json.get("enableAfkKick").getAsBoolean());
        assertTrue(json.get("excludeAfkFromSleep").getAsBoolean());
        assertEquals(30.0, json.get("afkSafeZoneRadius").getAsDouble());
        assertEquals(0, json.getAsJsonArray("kickBlacklist").size());
        assertFalse(json.getAsJsonObject("safeZone").get("enabled").getAsBoolean());

        ServerPlayer steve = server.join("Steve");
        server.getPlayerList().op(new NameAndId(steve.getGameProfile()));
        // A command that succeeds returns 1.
        assertEquals(1, server.runCommand(steve, "afk"));
        assertEquals(1, server.runCommand(steve, "afkzone info"));

        // This value is changed only in memory, so stopping the server must write it out.
        ConfigManager.getConfig().afkKickMinutes = 7;
        server.stop();
        assertEquals(7, read().get("afkKickMinutes").getAsInt());

        // Out-of-range numbers are raised to their minimums of 1, 1 and 1.0. The null list and
        // zone are replaced with empty ones, and the result is saved back.
        Files.writeString(FILE, "{\"afkTimeoutSeconds\": 0, \"afkKickMinutes\": -2, \"afkSafeZoneRadius\": 0.5,"
                + " \"kickBlacklist\": null, \"safeZone\": null}");
        ConfigManager.load();
        json = read();
        assertEquals(1, json.get("afkTimeoutSeconds").getAsInt());
        assertEquals(1, json.get("afkKickMinutes").getAsInt());
        assertEquals(1.0, json.get("afkSafeZoneRadius").getAsDouble());
        assertEquals(0, json.getAsJsonArray("kickBlacklist").size());
        assertFalse(json.getAsJsonObject("safeZone").get("enabled").getAsBoolean());

        // JSON that cannot be parsed falls back to the defaults, dropping the 7 held in memory.
        // The unreadable text is kept in anti_afk.json.broken.
        Files.writeString(FILE, "{\"afkKickMinutes\": 2,");
        ConfigManager.load();
        assertEquals(15, ConfigManager.getConfig().afkKickMinutes);
        assertEquals("{\"afkKickMinutes\": 2,", Files.readString(FILE.resolveSibling("anti_afk.json.broken")));
    }

    static JsonObject read() throws Exception {
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }
}
