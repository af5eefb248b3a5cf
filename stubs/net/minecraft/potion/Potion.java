// Stand-in for the host (Minecraft): a potion type, known by its id.
package net.minecraft.potion;

public class Potion {
    public static final Potion field_76441_p = new Potion(14);

    public final int field_76415_H;

    protected Potion(int id) {
        this.field_76415_H = id;
    }
}
