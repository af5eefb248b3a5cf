/*
 * Draws an animated, tinted shimmer over a box near the lower right of the HUD, after the full
 * overlay has rendered, when RarityRenderCache reports anything for the held stack.
 * onRenderOverlay runs the guards, reads rarity, pseudoBlack and glossSeed from the cached state,
 * sizes and places the box from the scaled resolution and the swing value, and picks tint, alpha
 * and sweep period from the rarity string. Two sloped bands sweep across the box on a shared time
 * phase, and higher tiers add a stepped centre glow. Every shape is drawn through drawRect as an
 * additive untextured quad, between a GL state push and a restore in finally.
 */
package com.example.examplemod.client;

import com.example.examplemod.ModConfig;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

public final class HeldItemShimmerOverlay {
    /**
     * Used instead of the rarity colour when the cached state is pseudoBlack; it is darker than
     * the 0x606060 that colorForRarity returns for "black".
     */
    private static final int PSEUDO_BLACK_SHADE_RGB = 0x2A2A2A;
    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // Post fires once per HUD element, so filtering to ALL draws the shimmer once per frame,
        // on top of everything else.
        if (event.type != RenderGameOverlayEvent.ElementType.ALL) return;

        Minecraft mc = Minecraft.func_71410_x();
        // Each guard returns before any GL state is pushed, so these early exits need no cleanup.
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        if (mc.field_71462_r != null) return;
        if (mc.field_71474_y == null || mc.field_71474_y.field_74320_O != 0) return;

        ItemStack held = mc.field_71439_g.func_71045_bC();
        if (held == null) return;

        RarityRenderCache.State state = RarityRenderCache.get(held);
        if (!state.hasAny()) return;

        final String rarity = state.rarity;
        final boolean pseudoBlack = state.pseudoBlack;
        // Masking keeps the low 32 bits as a non-negative long, so the phase division never sees a
        // negative time.
        final long ms = Minecraft.func_71386_F() & 0xFFFFFFFFL;
        final float partial = event.partialTicks;

        // Clamped to 0..1, this moves the box up to 10 px left and 5 px down. For example, 0.5
        // gives 5 px left and about 3 px down.
        float swing = safeClamp(mc.field_71439_g.func_70678_g(partial), 0.0f, 1.0f);
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int sw = sr.func_78326_a();
        int sh = sr.func_78328_b();

        // Example at 480x270 scaled with no swing: w = max(84, 86) = 86, h = max(72, 59) = 72, x =
        // 480 - 86 - 14 = 380, y = 270 - 72 - 27 = 171.
        int w = Math.max(84, Math.round(sw * 0.18f));
        int h = Math.max(72, Math.round(sh * 0.22f));
        int x = sw - w - Math.round(sw * 0.03f) - Math.round(swing * 10f);
        int y = sh - h - Math.round(sh * 0.10f) + Math.round(swing * 5f);

        // Shift the area down a little and trim its height.
        int ph = h;
        // ph keeps the untrimmed height so both adjustments use the same base. With h = 72, y
        // moves down 4 and h becomes 66.
        y += Math.round(ph * 0.06f);
        h -= Math.round(ph * 0.08f);

        int tint = pseudoBlack ? PSEUDO_BLACK_SHADE_RGB : colorForRarity(rarity);
        int alpha = alphaForRarity(rarity, pseudoBlack);

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_ALPHA_TEST);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            // GL_ONE makes blending additive, so the tint brightens what is underneath and alpha
            // works as a brightness scale; dark tints such as the pseudoBlack shade add very
            // little.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glColor4f(1f, 1f, 1f, 1f);

            float phaseA = glossPhaseForSeed(state.glossSeed, ms, periodForRarity(rarity, pseudoBlack));
            // The second band trails the first by 36% of a cycle, and is drawn at 58% alpha (at
            // least 10) with a flatter slope, so the two never overlap in step.
            float phaseB = (phaseA + 0.36f) % 1f;

            drawGlossBand(x, y, w, h, phaseA, alpha, tint, 0.78f);
            drawGlossBand(x, y, w, h, phaseB, Math.max(10, (int)(alpha * 0.58f)), tint, 0.52f);

            if (!pseudoBlack && isHigherTier(rarity)) {
                // Higher tiers get an extra soft glow in the center.
                int popAlpha = Math.max(8, (int)(alpha * 0.28f));
                drawSoftCenterGlow(x, y, w, h, tint, popAlpha);
            }
        } finally {
            // Defaults are set back explicitly before the pops, and the pop of all attribute bits
            // then restores whatever the caller had.
            GL11.glDepthMask(true);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    /**
     * Seven names count as higher tiers, and only these get the centre glow; "effervescent_" is a
     * separate entry from "effervescent".
     */
    private static boolean isHigherTier(String rarity) {
        return "legendary".equals(rarity)
            || "pearlescent".equals(rarity)
            || "seraph".equals(rarity)
            || "etech".equals(rarity)
            || "glitch".equals(rarity)
            || "effervescent".equals(rarity)
            || "effervescent_".equals(rarity);
    }

    /**
     * Milliseconds for one full sweep, so a smaller value means a faster shimmer. Any other
     * string, including null, "common" and "black", gets 2350.
     */
    private static float periodForRarity(String rarity, boolean pseudoBlack) {
        if (pseudoBlack) return 1900f;
        if ("effervescent_".equals(rarity)) return 1050f;
        if ("effervescent".equals(rarity)) return 1250f;
        if ("glitch".equals(rarity)) return 1650f;
        if ("etech".equals(rarity)) return 1450f;
        if ("pearlescent".equals(rarity)) return 1550f;
        if ("seraph".equals(rarity)) return 1500f;
        if ("legendary".equals(rarity)) return 1700f;
        if ("epic".equals(rarity)) return 1850f;
        if ("rare".equals(rarity)) return 2000f;
        if ("uncommon".equals(rarity)) return 2200f;
        return 2350f;
    }

    /**
     * Peak band alpha on a 0..255 scale, rising with tier; any unlisted string or null gets 18.
     */
    private static int alphaForRarity(String rarity, boolean pseudoBlack) {
        if (pseudoBlack) return 26;
        if ("effervescent_".equals(rarity)) return 46;
        if ("effervescent".equals(rarity)) return 42;
        if ("glitch".equals(rarity)) return 38;
        if ("etech".equals(rarity)) return 36;
        if ("pearlescent".equals(rarity) || "seraph".equals(rarity)) return 34;
        if ("legendary".equals(rarity)) return 31;
        if ("epic".equals(rarity)) return 28;
        if ("rare".equals(rarity)) return 24;
        if ("uncommon".equals(rarity)) return 21;
        return 18;
    }

    /**
     * The nine configurable tiers take their colour from ModConfig through col24. "black" and the
     * two effervescent names use fixed colours, and null or unknown names give white.
     */
    static int colorForRarity(String rarity) {
        if (rarity == null) return 0xFFFFFF;
        if ("common".equals(rarity)) return ModConfig.col24(ModConfig.overlay_common);
        if ("uncommon".equals(rarity)) return ModConfig.col24(ModConfig.overlay_uncommon);
        if ("rare".equals(rarity)) return ModConfig.col24(ModConfig.overlay_rare);
        if ("epic".equals(rarity)) return ModConfig.col24(ModConfig.overlay_epic);
        if ("legendary".equals(rarity)) return ModConfig.col24(ModConfig.overlay_legend);
        if ("pearlescent".equals(rarity)) return ModConfig.col24(ModConfig.overlay_pearl);
        if ("seraph".equals(rarity)) return ModConfig.col24(ModConfig.overlay_seraph);
        if ("etech".equals(rarity)) return ModConfig.col24(ModConfig.overlay_etech);
        if ("glitch".equals(rarity)) return ModConfig.col24(ModConfig.overlay_glitch);
        if ("black".equals(rarity)) return 0x606060;
        if ("effervescent".equals(rarity)) return 0x7FFFEA;
        if ("effervescent_".equals(rarity)) return 0x9AFFFF;
        return 0xFFFFFF;
    }

    private static float glossPhaseForSeed(int seed, long ms, float basePeriodMs) {
        // The seed is masked to non-negative and reduced mod 10000 to a start offset in [0, 1).
        // Example: seed 12345 gives 0.2345; with ms 3400 and period 1700 the phase is (2.0 +
        // 0.2345) % 1 = 0.2345.
        float off = ((seed & 0x7FFFFFFF) % 10_000) / 10_000.0f;
        float phase = ((ms / basePeriodMs) + off) % 1.0f;
        // Keeps the result in [0, 1) if the sum were ever negative.
        if (phase < 0f) phase += 1f;
        return phase;
    }

    private static void drawGlossBand(int x, int y, int w, int h, float phase, int alpha, int tintRgb, float slope) {
        // cx runs from -21 to w + 21 over one phase, so the band enters and leaves fully outside
        // the box. With w = 86 and phase 0.5, cx = 43, which is the centre.
        float cx = phase * (w + 42.0f) - 21.0f;
        float bandW = Math.max(10f, w * 0.17f);
        final int slices = 8;

        for (int i = 0; i < slices; i++) {
            float fx0 = (float)i / (float)slices;
            float fx1 = (float)(i + 1) / (float)slices;
            // The band spans cx ± bandW, split into eight slices whose local positions run from -1
            // to 1.
            float local0 = (-1f + (2f * fx0));
            float local1 = (-1f + (2f * fx1));
            float px0 = (float)x + cx + (local0 * bandW);
            float px1 = (float)x + cx + (local1 * bandW);

            // Clips the slice horizontally to the box, and skips it when nothing is left.
            int ix0 = (int)Math.floor(Math.max(px0, x));
            int ix1 = (int)Math.ceil(Math.min(px1, x + w));
            if (ix1 <= ix0) continue;

            float mid = (local0 + local1) * 0.5f;
            // Quadratic falloff from the band centre. The outermost slices (mid ±0.875) keep about
            // 1.6% of alpha, which truncates to 0 and is skipped; the inner ones (±0.125) keep
            // about 77%.
            float falloff = 1f - Math.min(1f, Math.abs(mid));
            int a = (int)(alpha * falloff * falloff);
            if (a <= 0) continue;

            // The shear grows with distance from the box centre: slices to the right lose their
            // top and slices to the left lose their bottom, which gives the diagonal. Example with
            // w = 86, slope 0.78 and a slice from x+60 to x+62: dy = 13 and 14, so it covers from
            // 13 px below the top to the bottom.
            int dy0 = (int)(((ix0 - x) - (w * 0.5f)) * slope);
            int dy1 = (int)(((ix1 - x) - (w * 0.5f)) * slope);
            int y0 = y + Math.min(dy0, dy1);
            int y1 = y + h + Math.max(dy0, dy1);
            if (y0 < y) y0 = y;
            if (y1 > y + h) y1 = y + h;
            if (y1 <= y0) continue;

            drawRect(ix0, y0, ix1 - ix0, y1 - y0, tintRgb, a);
        }
    }

    /**
     * For w = 86 and h = 66 the glow is 25x16. Each of the five steps insets by 3 px horizontally
     * and 2 px vertically with alpha scaled by t² from 1 down to 0.16, so additive overlap makes
     * the centre brightest. The last step has zero height and drawRect skips it.
     */
    private static void drawSoftCenterGlow(int x, int y, int w, int h, int tintRgb, int alpha) {
        // Nested, shrinking rectangles with fading alpha approximate a soft glow.
        int glowW = Math.max(22, (int)(w * 0.30f));
        int glowH = Math.max(16, (int)(h * 0.22f));
        int gx = x + (w - glowW) / 2;
        int gy = y + (h - glowH) / 2;

        final int slices = 5;
        for (int i = 0; i < slices; i++) {
            float t = 1f - ((float)i / (float)slices);
            int a = Math.max(1, (int)(alpha * (t * t)));
            int insetW = i * 3;
            int insetH = i * 2;
            drawRect(gx + insetW, gy + insetH, glowW - (insetW * 2), glowH - (insetH * 2), tintRgb, a);
        }
    }

    private static void drawRect(int x, int y, int w, int h, int rgb, int a) {
        // Zero or negative size, or alpha, draws nothing, which the callers rely on after
        // clipping.
        if (w <= 0 || h <= 0 || a <= 0) return;
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b = (rgb & 0xFF) / 255.0f;
        // Alpha is masked to its low byte before scaling to 0..1, so values above 255 wrap instead
        // of saturating.
        float af = (a & 0xFF) / 255.0f;
        GL11.glColor4f(r, g, b, af);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x, y + h);
        GL11.glVertex2f(x + w, y + h);
        GL11.glVertex2f(x + w, y);
        GL11.glVertex2f(x, y);
        GL11.glEnd();
    }

    private static float safeClamp(float v, float lo, float hi) {
        if (v < lo) return lo;
        if (v > hi) return hi;
        return v;
    }
}
