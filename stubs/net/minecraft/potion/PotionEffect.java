// Stand-in for the host (Minecraft): a potion effect on a living entity (only its potion id is read here).
package net.minecraft.potion;

public class PotionEffect {
    private final int id;

    public PotionEffect(int id, int duration, int amplifier, boolean ambient) {
        this.id = id;
    }

    public int func_76456_a() {
        return id;
    }
}
