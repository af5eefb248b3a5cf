// Stand-in for the host (Minecraft): number helpers.
package net.minecraft.util;

public class MathHelper {
    /**
     * Exact here, unlike Minecraft's table-based sine.
     */
    public static float func_76126_a(float v) {
        return (float) Math.sin(v);
    }

    public static float func_76134_b(float v) {
        return (float) Math.cos(v);
    }

    public static float func_76129_c(float v) {
        return (float) Math.sqrt(v);
    }

    public static int func_76128_c(double v) {
        return (int) Math.floor(v);
    }
}
