// Stand-in for the host (Minecraft): one player's statistic values; an achievement needs its parent first.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayer;

public class StatisticsFile {
    private final Map<StatBase, Integer> values = new HashMap<StatBase, Integer>();

    public void add(EntityPlayer player, StatBase stat, int amount) {
        if (stat instanceof Achievement && !func_77442_b((Achievement) stat)) return;
        values.put(stat, func_77444_a(stat) + amount);
    }

    public int func_77444_a(StatBase stat) {
        Integer v = values.get(stat);
        return v == null ? 0 : v;
    }

    public boolean func_77443_a(Achievement a) {
        return values.containsKey(a);
    }

    public boolean func_77442_b(Achievement a) {
        return a.field_75992_c == null || func_77443_a(a.field_75992_c);
    }
}
