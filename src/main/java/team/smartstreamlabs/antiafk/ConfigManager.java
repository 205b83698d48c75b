/*
 * Holds one process-wide Anti AFK settings object and keeps it in sync with a pretty-printed JSON
 * file through Gson. initialize only repoints the file path, so it has to run before load for a
 * custom directory to take effect; otherwise the path is resolved against the working directory.
 * load fills the object from the file, or from defaults when the file is absent or unreadable, and
 * then writes the result back. getConfig hands out the shared live object, which a later load
 * replaces.
 */
package team.smartstreamlabs.antiafk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("anti_afk");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Used until initialize is called, so an early load reads and writes config/anti_afk.json
     * under the working directory.
     */
    private static Path configPath = Path.of("config", "anti_afk.json");
    private static ModConfig config = ModConfig.defaults();

    private ConfigManager() {
    }

    public static void initialize(Path configDirectory) {
        configPath = configDirectory.resolve("anti_afk.json");
    }

    public static void load() {
        try {
            // Creating the parent directory first lets the following save open the file on a first
            // run.
            Files.createDirectories(configPath.getParent());
            if (Files.notExists(configPath)) {
                config = ModConfig.defaults();
                save();
                return;
            }

            try (Reader reader = Files.newBufferedReader(configPath)) {
                ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
                // Gson yields null for an empty file, which falls back to defaults; any other
                // result is repaired in place by sanitized.
                config = loaded == null ? ModConfig.defaults() : loaded.sanitized();
            } catch (JsonParseException exception) {
                // The invalid file is copied aside before the save below overwrites it with
                // defaults.
                Files.copy(configPath, configPath.resolveSibling("anti_afk.json.broken"), StandardCopyOption.REPLACE_EXISTING);
                LOGGER.error("Anti AFK config is not valid, kept as anti_afk.json.broken; using defaults", exception);
                config = ModConfig.defaults();
            }

            // Rewriting the file adds fields absent from the JSON with their initializer values
            // and stores the clamped values.
            save();
        } catch (IOException exception) {
            LOGGER.error("Failed to load Anti AFK config, using defaults", exception);
            config = ModConfig.defaults();
        }
    }

    public static void save() {
        // The writer truncates the file; on failure the error is only logged and the in-memory
        // config is kept.
        try (Writer writer = Files.newBufferedWriter(configPath)) {
            GSON.toJson(config, writer);
        } catch (IOException exception) {
            LOGGER.error("Failed to save Anti AFK config", exception);
        }
    }

    public static ModConfig getConfig() {
        return config;
    }

    public static final class ModConfig {
        public int afkTimeoutSeconds = 60;
        public int afkKickMinutes = 15;
        public boolean enableAfkKick = true;
        public boolean excludeAfkFromSleep = true;
        public double afkSafeZoneRadius = 30.0D;
        public List<String> kickBlacklist = new ArrayList<>();
        public SafeZone safeZone = new SafeZone();

        public static ModConfig defaults() {
            return new ModConfig();
        }

        /**
         * Clamps in place and returns the same object, so an afkTimeoutSeconds of 0 or -5 becomes
         * 1 and a radius of 0.5 becomes 1.0; JSON nulls for the list or zone are replaced with
         * empty instances.
         */
        public ModConfig sanitized() {
            this.afkTimeoutSeconds = Math.max(1, this.afkTimeoutSeconds);
            this.afkKickMinutes = Math.max(1, this.afkKickMinutes);
            this.afkSafeZoneRadius = Math.max(1.0D, this.afkSafeZoneRadius);
            if (this.kickBlacklist == null) {
                this.kickBlacklist = new ArrayList<>();
            }
            if (this.safeZone == null) {
                this.safeZone = new SafeZone();
            }
            return this;
        }
    }

    public static final class SafeZone {
        public boolean enabled = false;
        public String dimension = "";
        public double x = 0.0D;
        public double y = 0.0D;
        public double z = 0.0D;
    }
}
