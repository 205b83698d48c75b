// Stand-in for Fabric API's ServerMessageEvents: chat is sent only while every ALLOW handler agrees.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

public final class ServerMessageEvents {
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>(handlers -> (message, sender, params) ->
            handlers.stream().allMatch(handler -> handler.allowChatMessage(message, sender, params)));
    public static final Event<ChatMessage> CHAT_MESSAGE = new Event<>(handlers -> (message, sender, params) ->
            handlers.forEach(handler -> handler.onChatMessage(message, sender, params)));

    private ServerMessageEvents() {
    }

    public interface AllowChatMessage {
        boolean allowChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }

    public interface ChatMessage {
        void onChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }
}
