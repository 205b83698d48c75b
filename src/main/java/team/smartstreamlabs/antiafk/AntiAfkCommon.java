/*
 * Holds the one AFKManager shared by the loader hooks, and forwards server ticks, joins,
 * disconnects and chat to it. initialize must run before any other method, because it loads the
 * config and builds the manager; until then afkManager is null and every forwarding call would
 * throw.
 */
package team.smartstreamlabs.antiafk;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class AntiAfkCommon {
    public static final String MOD_ID = "anti_afk";

    private static AFKManager afkManager;

    private AntiAfkCommon() {
    }

    public static void initialize(Path configDir) {
        ConfigManager.initialize(configDir);
        // The manager is built from whatever getConfig returns after loading, so these three steps
        // must keep this order.
        ConfigManager.load();
        afkManager = new AFKManager(ConfigManager.getConfig());
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        CommandHandler.register(dispatcher, afkManager);
    }

    public static void onServerTick(MinecraftServer server) {
        afkManager.tick(server);
    }

    public static void onPlayerLogin(ServerPlayer player) {
        afkManager.track(player);
    }

    public static void onPlayerLogout(ServerPlayer player) {
        // Only the UUID is passed, so the tracked entry is removed by id, not by player object.
        afkManager.untrack(player.getUUID());
    }

    public static void onServerChat(ServerPlayer player) {
        afkManager.recordChatActivity(player);
    }

    public static AFKManager getAfkManager() {
        return afkManager;
    }
}
