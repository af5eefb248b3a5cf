// Stand-in for the host (Minecraft): a general statistic.
package net.minecraft.stats;

import net.minecraft.util.IChatComponent;

public class StatBasic extends StatBase {
    public StatBasic(String id, IChatComponent name) {
        super(id, name);
    }
}
