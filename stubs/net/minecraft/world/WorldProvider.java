// Stand-in for the host (Minecraft): the dimension a world is.
package net.minecraft.world;

public class WorldProvider {
    public int field_76574_g;
}
