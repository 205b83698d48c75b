// Stand-in for Minecraft's PlayerChatMessage: what a player said.
package net.minecraft.network.chat;

public record PlayerChatMessage(String text) {
}
