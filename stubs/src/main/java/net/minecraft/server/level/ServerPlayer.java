// Stand-in for Minecraft's ServerPlayer: a connected player's profile, level, position, sleep and game mode.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.Vec3;

public final class ServerPlayer {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final GameProfile profile;
    public ServerLevel level;
    public Vec3 position;
    public boolean sleeping;
    public boolean spectator;

    public ServerPlayer(GameProfile profile, ServerLevel level, Vec3 position) {
        this.profile = profile;
        this.level = level;
        this.position = position;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Component getName() {
        return Component.literal(profile.name());
    }

    public String getScoreboardName() {
        return profile.name();
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    /**
     * Both flags are ignored: waking only clears sleeping and logs a line, with nothing sent to
     * the level or other players.
     */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        sleeping = false;
        level.getServer().log(profile.name() + " wakes up");
    }
}
