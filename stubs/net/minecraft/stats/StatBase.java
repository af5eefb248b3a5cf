// Stand-in for the host (Minecraft): a statistic with a unique id.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.IChatComponent;

public class StatBase {
    static final Map<String, StatBase> ALL = new HashMap<String, StatBase>();

    public final String field_75975_e;

    /**
     * Unlike Minecraft's StatBase, this stub drops the name.
     */
    public StatBase(String id, IChatComponent name) {
        this.field_75975_e = id;
    }

    public StatBase func_75966_h() {
        return this;
    }

    public StatBase func_75971_g() {
        if (ALL.containsKey(field_75975_e)) {
            throw new RuntimeException("Duplicate stat id: \"" + field_75975_e + "\"");
        }
        ALL.put(field_75975_e, this);
        return this;
    }
}
