// Stand-in for the host (Minecraft): a potion type applied for a number of ticks.
package net.minecraft.potion;

public class PotionEffect {
    private final int id;
    private final int duration;

    public PotionEffect(int id, int duration, int amplifier) {
        this.id = id;
        this.duration = duration;
    }

    public PotionEffect(int id, int duration, int amplifier, boolean ambient) {
        this(id, duration, amplifier);
    }

    public int func_76456_a() {
        return id;
    }

    public int func_76459_b() {
        return duration;
    }
}
