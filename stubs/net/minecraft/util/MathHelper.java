// Stand-in for the host (Minecraft): number helpers.
package net.minecraft.util;

public class MathHelper {
    public static int func_76128_c(double v) {
        return (int) Math.floor(v);
    }
}
