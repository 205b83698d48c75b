// Stand-in for the dedicated server's start: loads the mods as Fabric does, then runs the console lines typed on standard input.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class Main {
    private Main() {
    }

    /**
     * Unlike the real server, mods are initialized before the server is built, and each
     * standard-input line is a scripted action until a line reading stop or the end of input.
     */
    public static void main(String[] args) throws Exception {
        FabricLoader.getInstance().initializeMods();
        MinecraftServer server = new MinecraftServer();
        server.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.strip().equals("stop"); line = input.readLine()) {
            try {
                run(server, line.strip());
            } catch (CommandSyntaxException | RuntimeException exception) {
                System.out.println("Error: " + exception.getMessage());
            }
        }
        server.stop();
    }

    private static void run(MinecraftServer server, String line) throws CommandSyntaxException {
        String[] words = line.split("\\s+");
        // A line that starts with none of these words runs on the dispatcher as the console; for
        // example "move Alex 1 64 2 the_nether" switches Alex's level before setting the position,
        // and "particles" prints each level's particles and then empties that list.
        switch (words[0]) {
            case "" -> { }
            case "join" -> server.join(words[1]);
            case "leave" -> server.leave(player(server, words[1]));
            case "op" -> server.getPlayerList().op(new NameAndId(player(server, words[1]).getGameProfile()));
            case "move" -> {
                ServerPlayer player = player(server, words[1]);
                if (words.length > 5) {
                    ServerLevel level = server.getLevel(MinecraftServer.dimension(words[5]));
                    if (level == null) {
                        throw new IllegalArgumentException("No dimension " + words[5]);
                    }
                    player.level = level;
                }
                player.position = new Vec3(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            }
            case "chat" -> server.chat(player(server, words[1]), line.split("\\s+", 3)[2]);
            case "sleep" -> player(server, words[1]).sleeping = true;
            case "team" -> {
                Scoreboard scoreboard = server.getScoreboard();
                PlayerTeam team = scoreboard.getPlayerTeam(words[1]);
                scoreboard.addPlayerToTeam(player(server, words[2]).getScoreboardName(),
                        team == null ? scoreboard.addPlayerTeam(words[1]) : team);
            }
            case "tick" -> server.tick(Integer.parseInt(words[1]));
            case "list" -> {
                System.out.println("There are " + server.getPlayerList().getPlayers().size() + " players online:");
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    PlayerTeam team = server.getScoreboard().getPlayersTeam(player.getScoreboardName());
                    System.out.println((team == null ? "" : team.getPlayerPrefix().getString()) + player.getScoreboardName());
                }
            }
            case "particles" -> {
                for (ServerLevel level : server.getAllLevels()) {
                    for (ServerLevel.Particle particle : level.particles) {
                        System.out.printf("%s %.2f %.2f %.2f%n", level.dimension().identifier(), particle.x(), particle.y(), particle.z());
                    }
                    level.particles.clear();
                }
            }
            case "as" -> server.runCommand(player(server, words[1]), line.split("\\s+", 3)[2]);
            default -> server.runCommand(null, line);
        }
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return player;
    }
}
