// Stand-in for Minecraft's ChatType.
package net.minecraft.network.chat;

public final class ChatType {
    private ChatType() {
    }

    public record Bound(String chatType) {
    }
}
