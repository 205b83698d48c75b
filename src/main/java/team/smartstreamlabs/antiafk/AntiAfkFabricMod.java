/*
 * Connects Fabric server events to AntiAfkCommon. The loader's config directory feeds initialize.
 * Command registration, end-of-tick, join, disconnect and chat events then each forward to the
 * matching common hook, and server stop saves the config.
 */
package team.smartstreamlabs.antiafk;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;

public final class AntiAfkFabricMod implements ModInitializer {
    @Override
    public void onInitialize() {
        // Initialization runs before any callback is registered, so the manager exists before any
        // event can reach it.
        AntiAfkCommon.initialize(FabricLoader.getInstance().getConfigDir());

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> AntiAfkCommon.registerCommands(dispatcher));
        ServerTickEvents.END_SERVER_TICK.register(AntiAfkCommon::onServerTick);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> AntiAfkCommon.onPlayerLogin(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> AntiAfkCommon.onPlayerLogout(handler.player));
        // Only the sender is forwarded and the message and its parameters are ignored, so any chat
        // message counts as activity.
        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) -> AntiAfkCommon.onServerChat(sender));
        // Saving on stop keeps config changes made while the server ran.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ConfigManager.save());
    }
}
