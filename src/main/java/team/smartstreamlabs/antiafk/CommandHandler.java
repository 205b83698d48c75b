/*
 * Registers two Brigadier command trees that call into the shared AFKManager. /afk toggles manual
 * AFK for the running player, and /afk list prints each AFK player with durations and counts.
 * /afkzone set, clear and info manage the safe zone and are open only to operator players. Each
 * handler sends feedback to the source and returns 1, 0 or a count as the Brigadier result.
 */
package team.smartstreamlabs.antiafk;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public final class CommandHandler {
    private CommandHandler() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, AFKManager afkManager) {
        // The requires check covers the whole /afk tree, list included, so only a ServerPlayer
        // entity can run it and console sources cannot.
        dispatcher.register(
                Commands.literal("afk")
                        .requires(source -> source.getEntity() instanceof ServerPlayer)
                        .executes(context -> toggle(context.getSource(), afkManager))
                        .then(
                                Commands.literal("list")
                                        .executes(context -> list(context.getSource(), afkManager))
                        )
        );

        // /afkzone has no executes of its own, so it runs only with one of its three subcommands.
        dispatcher.register(
                Commands.literal("afkzone")
                        .requires(source -> {
                            ServerPlayer player = source.getPlayer();
                            // A non-player source has no player here, so it is refused before the
                            // operator lookup.
                            if (player == null) {
                                return false;
                            }

                            return source.getServer().getPlayerList().isOp(new NameAndId(player.getGameProfile()));
                        })
                        .then(
                                Commands.literal("set")
                                        .executes(context -> setZone(context.getSource(), afkManager))
                        )
                        .then(
                                Commands.literal("clear")
                                        .executes(context -> clearZone(context.getSource(), afkManager))
                        )
                        .then(
                                Commands.literal("info")
                                        .executes(context -> info(context.getSource(), afkManager))
                        )
        );
    }

    /**
     * toggleManualAfk returns the new state, where true means the player is now AFK, and the
     * message follows it.
     */
    private static int toggle(CommandSourceStack source, AFKManager afkManager) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        boolean nowAfk = afkManager.toggleManualAfk(player);
        // The false argument keeps this personal feedback from being broadcast to operators.
        source.sendSuccess(
                () -> Component.literal(nowAfk ? "You are now AFK." : "You are no longer AFK."),
                false
        );
        return 1;
    }

    /**
     * Returns 0 when nobody is AFK, otherwise the number listed. For example, three AFK players
     * give the header "AFK players (3):", three entry lines and a result of 3.
     */
    private static int list(CommandSourceStack source, AFKManager afkManager) {
        List<AFKManager.AfkEntry> afkPlayers = afkManager.getAfkPlayers(source.getServer());

        if (afkPlayers.isEmpty()) {
            source.sendSuccess(() -> Component.literal("There are no AFK players right now."), false);
            return 0;
        }

        source.sendSuccess(() -> Component.literal("AFK players (" + afkPlayers.size() + "):"), false);
        for (AFKManager.AfkEntry afkEntry : afkPlayers) {
            // Tick counts for the current and longest AFK spans are turned into text by
            // formatDuration.
            source.sendSuccess(
                    () -> Component.literal(
                            "- "
                                    + afkEntry.playerName()
                                    + " ("
                                    + afkManager.formatDuration(afkEntry.afkTicks())
                                    + ") | AFK count: "
                                    + afkEntry.afkCount()
                                    + " | Longest: "
                                    + afkManager.formatDuration(afkEntry.longestAfkTicks())
                    ),
                    false
            );
        }

        return afkPlayers.size();
    }

    /**
     * The zone is taken from the running player, and the reply echoes the new description; true
     * broadcasts this admin change to operators.
     */
    private static int setZone(CommandSourceStack source, AFKManager afkManager) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        afkManager.setSafeZone(player);
        source.sendSuccess(
                () -> Component.literal("AFK safe zone set. " + afkManager.describeSafeZone()),
                true
        );
        return 1;
    }

    private static int clearZone(CommandSourceStack source, AFKManager afkManager) {
        // clearSafeZone reports whether a zone existed, so the result is 1 only when one was
        // removed and 0 otherwise.
        boolean removed = afkManager.clearSafeZone();
        source.sendSuccess(
                () -> Component.literal(removed ? "AFK safe zone cleared." : "No AFK safe zone was set."),
                true
        );
        return removed ? 1 : 0;
    }

    /**
     * Only reports the current zone description, so it always returns 1.
     */
    private static int info(CommandSourceStack source, AFKManager afkManager) {
        source.sendSuccess(() -> Component.literal(afkManager.describeSafeZone()), false);
        return 1;
    }
}
