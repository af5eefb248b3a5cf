// Stand-in for the host (Minecraft): an attribute clamped to a range.
package net.minecraft.entity.ai.attributes;

public class RangedAttribute implements IAttribute {
    private final String name;
    private final double def;
    final double min;
    final double max;

    /**
     * Ranges are unchecked here; Minecraft rejects bad ones.
     */
    public RangedAttribute(String name, double def, double min, double max) {
        this.name = name;
        this.def = def;
        this.min = min;
        this.max = max;
    }

    public String func_111108_a() {
        return name;
    }

    public double func_111110_b() {
        return def;
    }
}
