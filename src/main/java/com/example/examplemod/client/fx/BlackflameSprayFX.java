/*
 * A particle class plus a static spawner for it. The constructor applies the BLACKFLAME icon and a
 * random lifetime and scale, and on each tick the particle fades, slows, drifts upward and moves.
 * spawnLine lays particles along a start-to-end segment, with density set by its length, then adds
 * a burst at the end, passing each particle to mc.field_71452_i via func_78873_a.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.client.ShadowFireStitch;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.particle.EntityFX;
import net.minecraft.util.IIcon;
import net.minecraft.world.World;

@SideOnly(Side.CLIENT)
public class BlackflameSprayFX extends EntityFX {

    private static final java.util.Random R = new java.util.Random();

    public BlackflameSprayFX(World w, double x, double y, double z, double vx, double vy, double vz) {
        super(w, x, y, z, vx, vy, vz);
        // Use the dedicated blackflame icon.
        IIcon icon = ShadowFireStitch.BLACKFLAME;
        // When BLACKFLAME is null, no icon is applied and the base class's texture stays.
        if (icon != null) {
            func_110125_a(icon);
        }
        // Shorter lifetime for a weapon-like burst.
        this.field_70547_e = 10 + R.nextInt(8);
        // Scale ranges from 0.55 to 1.00.
        this.field_70544_f = 0.55f + R.nextFloat() * 0.45f;
        this.field_70545_g = 0.0f;
        this.field_70552_h = 1.0f;
        this.field_70553_i = 1.0f;
        this.field_70551_j = 1.0f;
        this.field_82339_as = 0.92f;

        this.field_70145_X = true;
    }

    @Override
    public int func_70537_b() {
        return 1;
    }

    @Override
    public void func_70071_h_() {
        this.field_70169_q = this.field_70165_t;
        this.field_70167_r = this.field_70163_u;
        this.field_70166_s = this.field_70161_v;

        // The counter is compared before it is incremented, so func_70106_y is called once the
        // counter has reached field_70547_e.
        if (this.field_70546_d++ >= this.field_70547_e) {
            this.func_70106_y();
            return;
        }

        // Fade out and slow down.
        this.field_82339_as *= 0.92f;
        // Here damping happens before the move. Alpha shrinks geometrically, to about 43% of its
        // starting value after ten ticks (0.92^10 ≈ 0.434).
        this.field_70159_w *= 0.88;
        this.field_70181_x *= 0.88;
        this.field_70179_y *= 0.88;

        // Slight upward drift so it looks like an emitted flame.
        this.field_70181_x += 0.0025;

        this.func_70091_d(this.field_70159_w, this.field_70181_x, this.field_70179_y);
    }

    /**
     * Spawns particles along a straight line from start->end.
     */
    public static void spawnLine(double sx, double sy, double sz, double ex, double ey, double ez) {
        // Any exception silently ends spawning, and particles already added stay in place.
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null) return;
            WorldClient w = mc.field_71441_e;
            if (w == null) return;

            double dx = ex - sx;
            double dy = ey - sy;
            double dz = ez - sz;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Segments shorter than 0.001 spawn nothing, not even the impact burst.
            if (len < 0.001) return;

            // Direction.
            double nx = dx / len;
            double ny = dy / len;
            double nz = dz / len;

            // Density scales with distance.
            int steps = (int) Math.max(10, Math.min(42, len * 2.2));

            // steps is len × 2.2, clamped to the range 10..42. For example, len 8 gives 17 steps,
            // and because the loop includes both ends it spawns 18 particles.
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / (double) steps;
                // Particles are evenly spaced along the line, with uniform jitter of ±0.08
                // horizontally and ±0.06 vertically.
                double px = sx + dx * t + (R.nextDouble() - 0.5) * 0.16;
                double py = sy + dy * t + (R.nextDouble() - 0.5) * 0.12;
                double pz = sz + dz * t + (R.nextDouble() - 0.5) * 0.16;

                // Small random spread around the stream direction.
                double spread = 0.035 + R.nextDouble() * 0.03;
                // Forward speed along the unit direction is 0.10 to 0.15 on x and z and 0.08 to
                // 0.12 on y.
                double vx = nx * (0.10 + R.nextDouble() * 0.05) + (R.nextDouble() - 0.5) * spread;
                double vy = ny * (0.08 + R.nextDouble() * 0.04) + (R.nextDouble() - 0.5) * (spread * 0.65);
                double vz = nz * (0.10 + R.nextDouble() * 0.05) + (R.nextDouble() - 0.5) * spread;

                BlackflameSprayFX fx = new BlackflameSprayFX(w, px, py, pz, vx, vy, vz);
                mc.field_71452_i.func_78873_a(fx);
            }

            // Impact burst: bigger flames at the hit point.
            int burst = 14 + R.nextInt(10);
            // The burst has 14 to 23 particles, each with a small random velocity, a +0.02 upward
            // bias and a 15% larger scale.
            for (int i = 0; i < burst; i++) {
                double px = ex + (R.nextDouble() - 0.5) * 0.25;
                double py = ey + (R.nextDouble() - 0.5) * 0.20;
                double pz = ez + (R.nextDouble() - 0.5) * 0.25;
                double vx = (R.nextDouble() - 0.5) * 0.18;
                double vy = (R.nextDouble() - 0.5) * 0.12 + 0.02;
                double vz = (R.nextDouble() - 0.5) * 0.18;
                BlackflameSprayFX fx = new BlackflameSprayFX(w, px, py, pz, vx, vy, vz);
                fx.field_70544_f *= 1.15f;
                mc.field_71452_i.func_78873_a(fx);
            }
        } catch (Throwable ignored) {
        }
    }
}
