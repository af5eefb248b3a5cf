// Stand-in for the host (Minecraft): a particle; it ages, falls by its gravity and moves, and is drawn as a
// camera-facing quad with its sprite and colour.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.Entity;
import net.minecraft.util.IIcon;
import net.minecraft.world.World;

public class EntityFX extends Entity {
    protected IIcon particleIcon;
    protected int field_70546_d;
    protected int field_70547_e;
    protected float field_70544_f;
    protected float field_70545_g;
    protected float field_70552_h = 1F;
    protected float field_70553_i = 1F;
    protected float field_70551_j = 1F;
    protected float field_82339_as = 1F;

    public EntityFX(World world, double x, double y, double z, double vx, double vy, double vz) {
        super(world);
        field_70130_N = field_70131_O = 0.2F;
        func_70107_b(x, y, z);
        field_70169_q = field_70142_S = x;
        field_70167_r = field_70137_T = y;
        field_70166_s = field_70136_U = z;
        // The velocity is used as given, and the scale and lifetime are fixed at 1 and 20 ticks;
        // vanilla's constructor jitters the velocity and picks a random scale and lifetime.
        field_70159_w = vx;
        field_70181_x = vy;
        field_70179_y = vz;
        field_70544_f = 1F;
        field_70547_e = 20;
    }

    public void func_110125_a(IIcon icon) {
        particleIcon = icon;
    }

    /** 0: particle sheet, 1: block atlas. */
    public int func_70537_b() {
        return 0;
    }

    public void func_70071_h_() {
        field_70169_q = field_70165_t;
        field_70167_r = field_70163_u;
        field_70166_s = field_70161_v;
        if (field_70546_d++ >= field_70547_e) func_70106_y();
        field_70181_x -= 0.04D * field_70545_g;
        func_70091_d(field_70159_w, field_70181_x, field_70179_y);
        field_70159_w *= 0.98D;
        field_70181_x *= 0.98D;
        field_70179_y *= 0.98D;
    }

    /** The quad at the interpolated position, relative to the camera, spanned by the camera's right and up axes. */
    public void func_70539_a(Tessellator t, float partial, float rx, float rxz, float rz, float ryz, float rxy,
            double camX, double camY, double camZ) {
        // With no icon, this stub spans the whole bound texture; vanilla picks a cell of the
        // particle sheet by its texture index.
        float u0 = particleIcon == null ? 0F : particleIcon.func_94209_e();
        float u1 = particleIcon == null ? 1F : particleIcon.func_94212_f();
        float v0 = particleIcon == null ? 0F : particleIcon.func_94206_g();
        float v1 = particleIcon == null ? 1F : particleIcon.func_94210_h();
        float s = 0.1F * field_70544_f;
        double x = field_70169_q + (field_70165_t - field_70169_q) * partial - camX;
        double y = field_70167_r + (field_70163_u - field_70167_r) * partial - camY;
        double z = field_70166_s + (field_70161_v - field_70166_s) * partial - camZ;
        t.func_78369_a(field_70552_h, field_70553_i, field_70551_j, field_82339_as);
        t.func_78374_a(x - rx * s - ryz * s, y - rxz * s, z - rz * s - rxy * s, u1, v1);
        t.func_78374_a(x - rx * s + ryz * s, y + rxz * s, z - rz * s + rxy * s, u1, v0);
        t.func_78374_a(x + rx * s + ryz * s, y + rxz * s, z + rz * s + rxy * s, u0, v0);
        t.func_78374_a(x + rx * s - ryz * s, y - rxz * s, z + rz * s - rxy * s, u0, v1);
    }
}
