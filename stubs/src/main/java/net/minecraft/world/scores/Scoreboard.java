// Stand-in for Minecraft's Scoreboard: the teams and which team each player is on.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public final class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        PlayerTeam team = new PlayerTeam(name);
        // An existing team of that name is replaced, where Minecraft throws.
        teams.put(name, team);
        return team;
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        return teamsByPlayer.put(player, team) != team;
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        teamsByPlayer.remove(player, team);
    }
}
