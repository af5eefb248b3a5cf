// Stand-in for the host (Minecraft): one player's statistic values (achievement parents are not enforced).
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatisticsFile {
    private final Map<StatBase, Integer> values = new HashMap<StatBase, Integer>();

    public void add(StatBase stat, int amount) {
        values.put(stat, func_77444_a(stat) + amount);
    }

    public int func_77444_a(StatBase stat) {
        Integer v = values.get(stat);
        return v == null ? 0 : v;
    }

    public boolean func_77443_a(Achievement a) {
        // Counts a stored 0, unlike Minecraft.
        return values.containsKey(a);
    }
}
