// Stand-in for Minecraft's GameRules: a level's rule values, each rule's default until set.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

public final class GameRules {
    public static final Rule<Integer> PLAYERS_SLEEPING_PERCENTAGE = new Rule<>("playersSleepingPercentage", 100);

    private final Map<Rule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(Rule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(Rule<T> rule, T value) {
        values.put(rule, value);
    }

    public record Rule<T>(String id, T defaultValue) {
    }
}
