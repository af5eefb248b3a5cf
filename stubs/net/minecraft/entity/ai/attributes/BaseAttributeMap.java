// Stand-in for the host (Minecraft): a living entity's attributes, looked up by name.
package net.minecraft.entity.ai.attributes;

import java.util.Map;

public class BaseAttributeMap {
    private final Map<IAttribute, IAttributeInstance> attributes;

    public BaseAttributeMap(Map<IAttribute, IAttributeInstance> attributes) {
        this.attributes = attributes;
    }

    public IAttributeInstance func_111152_a(String name) {
        for (Map.Entry<IAttribute, IAttributeInstance> e : attributes.entrySet()) {
            if (e.getKey().func_111108_a().equals(name)) return e.getValue();
        }
        return null;
    }
}
