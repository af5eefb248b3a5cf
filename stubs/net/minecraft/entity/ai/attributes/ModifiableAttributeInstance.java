// Stand-in for the host (Minecraft): a base value plus modifiers, clamped to the attribute's range.
package net.minecraft.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ModifiableAttributeInstance implements IAttributeInstance {
    private final IAttribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<UUID, AttributeModifier>();
    private double base;

    public ModifiableAttributeInstance(IAttribute attribute) {
        this.attribute = attribute;
        this.base = attribute.func_111110_b();
    }

    /**
     * Unlike Minecraft, setting the base here does not flag the value for recomputation or tell
     * the entity's attribute map it changed.
     */
    public void func_111128_a(double base) {
        this.base = base;
    }

    public double func_111126_e() {
        double v = base;
        for (AttributeModifier m : modifiers.values()) if (m.func_111169_c() == 0) v += m.func_111164_d();
        double out = v;
        for (AttributeModifier m : modifiers.values()) if (m.func_111169_c() == 1) out += v * m.func_111164_d();
        for (AttributeModifier m : modifiers.values()) if (m.func_111169_c() == 2) out *= 1.0D + m.func_111164_d();
        if (attribute instanceof RangedAttribute) {
            RangedAttribute r = (RangedAttribute) attribute;
            out = Math.max(r.min, Math.min(r.max, out));
        }
        return out;
    }

    public AttributeModifier func_111127_a(UUID id) {
        return modifiers.get(id);
    }

    public void func_111121_a(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.func_111167_a())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.func_111167_a(), modifier);
    }

    public void func_111124_b(AttributeModifier modifier) {
        modifiers.remove(modifier.func_111167_a());
    }
}
