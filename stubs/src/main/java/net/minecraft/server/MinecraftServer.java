// Stand-in for Minecraft's dedicated server: its levels, players, scoreboard and clocks, and the Fabric events it fires.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

public final class MinecraftServer {
    public final List<String> log = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final ClockManager clockManager = new ClockManager(this);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer() {
        for (String name : List.of("overworld", "the_nether", "the_end")) {
            ResourceKey<Level> key = dimension(name);
            levels.put(key, new ServerLevel(this, key, name.equals("overworld")));
        }
    }

    public static ResourceKey<Level> dimension(String id) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.tryParse(id));
    }

    public void start() {
        // Commands are registered once at start, with the DEDICATED selection and a null
        // registryAccess.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().accept(this);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().accept(this);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().accept(this);
    }

    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // Every player joins at 0, 64, 0 in the overworld, and the join event gets a PacketSender
        // that sends nothing.
        ServerPlayer player = new ServerPlayer(new GameProfile(id, name), getLevel(dimension("overworld")), new Vec3(0, 64, 0));
        playerList.getPlayers().add(player);
        log(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new PacketSender() { }, this);
        return player;
    }

    public void leave(ServerPlayer player) {
        playerList.getPlayers().remove(player);
        log(player.getScoreboardName() + " left the game");
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
    }

    public void tick(int count) {
        for (int tick = 0; tick < count; tick++) {
            // Each tick fires only END_SERVER_TICK; then any player whose connection holds a kick
            // reason is logged and removed, and nothing else of Minecraft's tick runs.
            ServerTickEvents.END_SERVER_TICK.invoker().accept(this);
            for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
                if (player.connection.getKickReason() != null) {
                    log(player.getScoreboardName() + " was kicked: " + player.connection.getKickReason().getString());
                    leave(player);
                }
            }
        }
    }

    public void chat(ServerPlayer player, String text) {
        PlayerChatMessage message = new PlayerChatMessage(text);
        ChatType.Bound params = new ChatType.Bound("minecraft:chat");
        // Chat is only logged and passed to the two message events, never sent to players.
        if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, player, params)) {
            log("<" + player.getScoreboardName() + "> " + text);
            ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(message, player, params);
        }
    }

    public int runCommand(ServerPlayer player, String command) throws CommandSyntaxException {
        return dispatcher.execute(command, new CommandSourceStack(this, player));
    }

    public void log(String line) {
        System.out.println(line);
        log.add(line);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public ClockManager clockManager() {
        return clockManager;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }
}
