// Stand-in for the host (Minecraft): read access to a world's blocks.
package net.minecraft.world;

public interface IBlockAccess {
    int func_72805_g(int x, int y, int z);
}
