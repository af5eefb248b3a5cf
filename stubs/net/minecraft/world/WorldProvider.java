// Stand-in for the host (Minecraft): the dimension a world is.
package net.minecraft.world;

public class WorldProvider {
    public int field_76574_g;

    public String func_80007_l() {
        return field_76574_g == -1 ? "Nether" : field_76574_g == 1 ? "The End" : "Overworld";
    }
}
