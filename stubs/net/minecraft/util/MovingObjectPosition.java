// Stand-in for the host (Minecraft): what a ray hit: the point (the block and side are not kept; nothing reads them).
package net.minecraft.util;

public class MovingObjectPosition {
    public Vec3 field_72307_f;

    public MovingObjectPosition(int x, int y, int z, int side, Vec3 hit) {
        field_72307_f = hit;
    }
}
