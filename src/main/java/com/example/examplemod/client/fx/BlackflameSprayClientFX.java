/*
 * Spawns a client-side stream of particles from a start point to an end point, plus a small
 * cluster at the end. spawn builds instances of the nested particle class and can adjust their
 * lifetime and scale through setMaxAge and mulScale. It then hands each one to mc.field_71452_i
 * via func_78873_a, and the particles shrink and fade themselves on each tick. One shared Random
 * drives all the jitter.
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
public final class BlackflameSprayClientFX {

    private static final Random RAND = new Random();

    private BlackflameSprayClientFX() {}

    public static void spawn(double sx, double sy, double sz, double ex, double ey, double ez) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) return;
        WorldClient w = mc.field_71441_e;
        if (w == null) return;

        IIcon icon = ShadowFireStitch.BLACKFLAME;
        // BLACKFLAME falls back to SHADOW_FIRE_0. If both are null, the particle constructor skips
        // func_110125_a and the particle keeps its default texture.
        if (icon == null) icon = ShadowFireStitch.SHADOW_FIRE_0;

        // More particles = thicker / longer stream.
        int count = 42;

        double dx = ex - sx;
        double dy = ey - sy;
        double dz = ez - sz;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // This guards the division below. With len forced to 1, a zero-length segment gets the
        // direction (0,0,0), so its particles only drift by jitter.
        if (len < 0.000001) len = 1.0;

        double nx = dx / len;
        double ny = dy / len;
        double nz = dz / len;

        for (int i = 0; i < count; i++) {
            // Slight acceleration toward the end gives a "push" feel.
            double t = i / (double) (count - 1);
            double tt = t * t;

            double px = sx + dx * tt;
            double py = sy + dy * tt;
            double pz = sz + dz * tt;

            // Scatter widens from 0.10 at the start to 0.28 at the end, and the vertical scatter
            // is three quarters of that.
            double spread = 0.10 + 0.18 * tt;
            px += RAND.nextGaussian() * spread;
            py += RAND.nextGaussian() * (spread * 0.75);
            pz += RAND.nextGaussian() * spread;

            double v = 0.08 + RAND.nextDouble() * 0.05;
            double vx = nx * v + RAND.nextGaussian() * 0.02;
            double vy = ny * v + RAND.nextGaussian() * 0.02;
            double vz = nz * v + RAND.nextGaussian() * 0.02;

            BlackflameParticleFX fx = new BlackflameParticleFX(w, px, py, pz, vx, vy, vz, icon);
            try { mc.field_71452_i.func_78873_a(fx); } catch (Throwable ignored) {}
        }

        // Extra impact spray around the end point.
        for (int i = 0; i < 10; i++) {
            double px = ex + RAND.nextGaussian() * 0.12;
            double py = ey + RAND.nextGaussian() * 0.12;
            double pz = ez + RAND.nextGaussian() * 0.12;

            double vx = RAND.nextGaussian() * 0.03;
            double vy = RAND.nextGaussian() * 0.03;
            double vz = RAND.nextGaussian() * 0.03;

            BlackflameParticleFX fx = new BlackflameParticleFX(w, px, py, pz, vx, vy, vz, icon);
            // Impact particles live 12 to 21 ticks instead of the constructor's 10 to 17.
            fx.setMaxAge(12 + RAND.nextInt(10));
            fx.mulScale(1.15f);
            try { mc.field_71452_i.func_78873_a(fx); } catch (Throwable ignored) {}
        }
    }

    private static final class BlackflameParticleFX extends EntityFX {
        private final IIcon icon;
        private float startScale;

        public BlackflameParticleFX(World w, double x, double y, double z, double vx, double vy, double vz, IIcon icon) {
            super(w, x, y, z, vx, vy, vz);
            this.icon = icon;
            if (this.icon != null) {
                try { func_110125_a(this.icon); } catch (Throwable ignored) {}
            }

            this.field_70145_X = true;
            this.field_70545_g = 0.0f;

            this.field_70547_e = 10 + RAND.nextInt(8);
            this.field_70544_f = 0.85f + RAND.nextFloat() * 0.55f;
            this.startScale = this.field_70544_f;

            this.field_70552_h = 1.0f;
            this.field_70553_i = 1.0f;
            this.field_70551_j = 1.0f;
            try {
                this.field_82339_as = 0.90f;
            } catch (Throwable ignored) {
            }
        }

        /** Override lifetime (used for impact sprays). */
        public void setMaxAge(int maxAge) {
            this.field_70547_e = maxAge;
        }

        /** Multiply scale (used for impact sprays). */
        public void mulScale(float mul) {
            this.field_70544_f *= mul;
            // startScale must be reset as well, because the per-tick scale is computed from
            // startScale and would otherwise undo the enlargement on the next tick.
            this.startScale = this.field_70544_f;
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
            // counter has reached field_70547_e, and the update stops there.
            if (this.field_70546_d++ >= this.field_70547_e) {
                this.func_70106_y();
                return;
            }

            // The move uses the velocity from before this tick's 10% damping and +0.002 vertical
            // push.
            this.func_70091_d(this.field_70159_w, this.field_70181_x, this.field_70179_y);
            this.field_70159_w *= 0.90;
            this.field_70181_x *= 0.90;
            this.field_70179_y *= 0.90;
            this.field_70181_x += 0.002;

            // Alpha holds at 0.90 until 60% of life and then falls linearly to zero; at life 0.8,
            // k is 0.5 and alpha is 0.45. Scale falls linearly to 65% of startScale.
            float life = (float) this.field_70546_d / (float) this.field_70547_e;
            if (life > 0.6f) {
                float k = 1.0f - ((life - 0.6f) / 0.4f);
                if (k < 0.0f) k = 0.0f;
                try { this.field_82339_as = 0.90f * k; } catch (Throwable ignored) {}
            }
            this.field_70544_f = startScale * (1.0f - 0.35f * life);
        }
    }
}
