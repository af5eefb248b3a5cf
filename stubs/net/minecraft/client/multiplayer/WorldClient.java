// Stand-in for the host (Minecraft): the client's own copy of the world (field_72995_K is true).
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;

public class WorldClient extends World {
    public WorldClient() {
        super(true);
    }
}
