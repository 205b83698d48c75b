/*
 * Wires one shared AFKManager into Fabric server events so it can follow player activity.
 * Configuration is loaded before the manager is built from it; join, disconnect and server start
 * keep the manager's set of tracked players current, chat marks activity, and each server tick
 * lets the manager advance its own checks. Commands receive the same manager instance.
 */
package team.smartstreamlabs.antiafk;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class AntiAfkMod implements ModInitializer {

	public static final String MOD_ID = "anti_afk";
	/**
	 * Set only by onInitialize, so it stays null until the mod has initialised.
	 */
	private static AFKManager afkManager;

	@Override
	public void onInitialize() {
		// Must run before the next line, since the manager is built from the loaded configuration.
		ConfigManager.load();
		afkManager = new AFKManager(ConfigManager.getConfig());

		ServerLifecycleEvents.SERVER_STARTED.register(this::onServerStarted);
		// Drops all tracked state when the server stops.
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> afkManager.clear());

		ServerTickEvents.END_SERVER_TICK.register(afkManager::tick);

		ServerPlayConnectionEvents.JOIN.register((ServerGamePacketListenerImpl handler, PacketSender packetSender, MinecraftServer server) -> afkManager.track(handler.player));
		// Untracks by UUID, the same key the manager is expected to use for players tracked on
		// join.
		ServerPlayConnectionEvents.DISCONNECT.register((ServerGamePacketListenerImpl handler, MinecraftServer server) -> afkManager.untrack(handler.player.getUUID()));

		// Always returns true, so no chat message is ever blocked; the callback only records
		// activity.
		ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params) -> {
			// The pattern match also skips a null sender.
			if (sender instanceof ServerPlayer player) {
				afkManager.recordChatActivity(player);
			}
			return true;
		});

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> CommandHandler.register(dispatcher, afkManager));
	}

	private void onServerStarted(MinecraftServer server) {
		// Track players that are already online when the server starts
		server.getPlayerList().getPlayers().forEach(afkManager::track);
	}

	/**
	 * Returns null if called before onInitialize.
	 */
	public static AFKManager getAfkManager() {
		return afkManager;
	}
}
