// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; the server drops a kicked one after the tick.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private Component kickReason;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Only stored; Minecraft's closes the connection.
     */
    public void disconnect(Component reason) {
        kickReason = reason;
    }

    public Component getKickReason() {
        return kickReason;
    }
}
