// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console when none).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Object getEntity() {
        return player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /**
     * broadcastToAdmins is ignored; the message is only logged with its recipient's name and is
     * never passed on to operators as in Minecraft.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        server.log("[to " + (player == null ? "Server" : player.getScoreboardName()) + "] " + message.get().getString());
    }
}
