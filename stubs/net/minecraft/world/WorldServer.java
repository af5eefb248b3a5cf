// Stand-in for the host (Minecraft): the server's world.
package net.minecraft.world;

public class WorldServer extends World {
    public WorldServer() {
        super(false);
    }

    /** Particles for the clients around; nothing to draw on the server. */
    public void func_147487_a(String name, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }
}
