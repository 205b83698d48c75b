// Stand-in for Minecraft's PlayerList: the players online and the operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public void op(NameAndId player) {
        // Only the id is kept, with no permission level.
        operators.add(player.id());
    }

    public boolean isOp(NameAndId player) {
        return operators.contains(player.id());
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        // The overlay flag is ignored and the message is only logged, not sent to players.
        server.log("[Broadcast] " + message.getString());
    }
}
