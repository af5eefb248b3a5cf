// Stand-in for the host (Minecraft): a 3D vector.
package net.minecraft.util;

public class Vec3 {
    public double field_72450_a;
    public double field_72448_b;
    public double field_72449_c;

    /**
     * Keeps -0.0 as given; Minecraft's Vec3 constructor turns it into 0.0.
     */
    protected Vec3(double x, double y, double z) {
        field_72450_a = x;
        field_72448_b = y;
        field_72449_c = z;
    }

    public static Vec3 func_72443_a(double x, double y, double z) {
        return new Vec3(x, y, z);
    }

    public Vec3 func_72441_c(double x, double y, double z) {
        return new Vec3(field_72450_a + x, field_72448_b + y, field_72449_c + z);
    }

    public double func_72436_e(Vec3 o) {
        double dx = o.field_72450_a - field_72450_a;
        double dy = o.field_72448_b - field_72448_b;
        double dz = o.field_72449_c - field_72449_c;
        return dx * dx + dy * dy + dz * dz;
    }

    public double func_72438_d(Vec3 o) {
        return Math.sqrt(func_72436_e(o));
    }
}
