// Stand-in for the host (Minecraft): the server's world.
package net.minecraft.world;

public class WorldServer extends World {
    public WorldServer() {
        super(false);
    }
}
