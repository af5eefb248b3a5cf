/*
 * Draws a HUD block of up to two timer bars for whichever item carries fire-timer NBT keys,
 * checking the held item before the player's inventory array. For each of the two key suffixes,
 * the tag stores a remaining tick count and a stamp, and the time left is that count minus the
 * ticks elapsed since the stamp on the world clock. The suffix with the most time left picks the
 * keys, the icon and the title. The block's height goes to HexPassiveProcTray, which returns the
 * top Y, and the icon, title, buff bar and cooldown bar are laid out from there. All GL state
 * changed while drawing is pushed first and popped in a finally block.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.api.HexSocketAPI;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

/**
 * Fire Pill HUD (client-only):
 * - Fire-gradient progress bars for buff/cooldown with remaining seconds
 * - Left side icon + type title
 */
 @SideOnly(Side.CLIENT)
 public class FirePillHudOverlay {

    private static final ResourceLocation ICON_FLAT = new ResourceLocation("hexcolortext",
            "textures/items/gems/pill_fire_textured_64.png");
    private static final ResourceLocation ICON_ANIM = new ResourceLocation("hexcolortext",
            "textures/items/gems/pill_fire_animated_64_anim.png");
    private static final ResourceLocation PERFECT_CORE_ICON_ANIM = new ResourceLocation("hexcolortext",
            "textures/items/gems/evolved_rainbow_gem_64_anim_8f.png");

    private static final int BAR_W = 104;
    private static final int BAR_H = 5;
    /**
     * Key suffixes, in the order they are scanned; on equal remaining time pickActiveSuffix keeps
     * the earlier one.
     */
    private static final String[] SUFS = new String[] {"anim", "flat"};

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        // Runs only on the post event for the experience element, so the block is drawn once per
        // frame.
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.EXPERIENCE) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        if (mc.field_71462_r != null) return;

        EntityPlayer p = mc.field_71439_g;
        ItemStack host = findHost(p);
        if (host == null) return;
        NBTTagCompound tag = host.func_77978_p();
        if (tag == null) return;

        // Both computeRem calls subtract the stored stamps from this value, so the remaining times
        // are recomputed each frame with no writes to the tag.
        long nowLocal = mc.field_71441_e.func_82737_E();
        String suf = pickActiveSuffix(tag, nowLocal);
        if (suf == null) return;

        long buffRem = computeRem(tag, "HexFireHudBuffLocalRem_" + suf, "HexFireHudBuffLocalStamp_" + suf, nowLocal);
        long cdRem = computeRem(tag, "HexFireHudCDLocalRem_" + suf, "HexFireHudCDLocalStamp_" + suf, nowLocal);
        // Nothing is drawn when both timers have run out, even if the keys are still present.
        if (buffRem <= 0L && cdRem <= 0L) return;

        int buffMax = safeInt(tag, "HexFireHudBuffMax_" + suf);
        int cdMax = safeInt(tag, "HexFireHudCDMax_" + suf);
        // A missing or zero max falls back to the current remaining time, so the bar is drawn
        // full. For example, buffRem 60 with no max gives buffMax 60 and pct 1.
        if (buffMax <= 0) buffMax = (int) Math.max(1L, buffRem);
        if (cdMax <= 0) cdMax = (int) Math.max(1L, cdRem);

        String title = safeStr(tag.func_74779_i("HexFireHudType_" + suf));
        if (title.length() == 0) title = "Fire Punch";

        // Counts only the bars that will be drawn, so the height reserved below is 20 plus 15 per
        // bar: 35 for one bar, 50 for two.
        int bars = 0;
        if (buffRem > 0L) bars++;
        if (cdRem > 0L) bars++;

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int blockH = 20 + bars * 15;
        int topY = HexPassiveProcTray.allocTopY(mc, event, p, blockH);
        int baseX = HexPassiveProcTray.baseX(sr, BAR_W);
        // The title sits at baseY - 10, which is topY, and the icon sits 18 px left of the bars
        // and 12 px above baseY.
        int baseY = topY + 10;

        int iconX = baseX - 18;
        int iconY = baseY - 12;

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1f, 1f, 1f, 1f);
            drawHudIcon(host, suf, iconX, iconY);

            mc.field_71466_p.func_78261_a(styleType(title), baseX, baseY - 10, -1);

            // The first bar's top edge is 10 px below baseY, and each label is drawn 9 px above
            // its bar; a second bar moves 15 px further down.
            int y = baseY + 10;
            if (buffRem > 0L) {
                // Rounds ticks up to whole seconds at 20 ticks per second: 21 ticks gives
                // (21+19)/20 = 2, shown as 2s, and 20 ticks gives 1s.
                long sec = (buffRem + 19L) / 20L;
                String label = styleType("Flame") + " \u00a77" + sec + "s";
                mc.field_71466_p.func_78261_a(label, baseX, y - 9, -1);
                Gui.func_73734_a(baseX, y, baseX + BAR_W, y + BAR_H, 0xAA000000);
                float pct = buffRem / (float) buffMax;
                if (pct < 0f) pct = 0f;
                if (pct > 1f) pct = 1f;
                // The fill width is truncated, so 104 × 0.5 gives 52 px, and a very small pct
                // gives 0 and skips the gradient.
                int fill = (int)(BAR_W * pct);
                if (fill > 0) {
                    drawFireGradientFill(baseX, y, fill, BAR_H, nowLocal, true);
                }
                y += 15;
            }

            if (cdRem > 0L) {
                long sec = (cdRem + 19L) / 20L;
                String label = "\u00a77Cooldown \u00a7f" + sec + "s";
                mc.field_71466_p.func_78261_a(label, baseX, y - 9, -1);
                Gui.func_73734_a(baseX, y, baseX + BAR_W, y + BAR_H, 0xAA000000);
                float pct = cdRem / (float) cdMax;
                if (pct < 0f) pct = 0f;
                if (pct > 1f) pct = 1f;
                int fill = (int)(BAR_W * pct);
                if (fill > 0) {
                    drawFireGradientFill(baseX, y, fill, BAR_H, nowLocal, false);
                }
            }
        } finally {
            // Runs in finally so that an exception while drawing still pops the matrix and
            // attributes pushed above.
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glColor4f(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Returns the first match only: the held stack wins over any stack in the inventory array, and
     * null means no HUD.
     */
    private static ItemStack findHost(EntityPlayer p) {
        if (p == null) return null;
        ItemStack held = p.func_71045_bC();
        if (isHostStack(held)) return held;
        if (p.field_71071_by == null || p.field_71071_by.field_70460_b == null) return null;
        for (int i = 0; i < p.field_71071_by.field_70460_b.length; i++) {
            ItemStack s = p.field_71071_by.field_70460_b[i];
            if (isHostStack(s)) return s;
        }
        return null;
    }

    /**
     * A stack qualifies when either suffix has a buff or cooldown remaining key, even if that
     * timer has already expired.
     */
    private static boolean isHostStack(ItemStack s) {
        if (s == null) return false;
        NBTTagCompound tag = s.func_77978_p();
        if (tag == null) return false;
        for (int i = 0; i < SUFS.length; i++) {
            String suf = SUFS[i];
            if (tag.func_74764_b("HexFireHudBuffLocalRem_" + suf) || tag.func_74764_b("HexFireHudCDLocalRem_" + suf)) return true;
        }
        return false;
    }

    /**
     * For each suffix, takes the larger of its buff and cooldown remaining times and keeps the
     * suffix with the largest. Because the comparison is strict, a tie keeps the earlier entry of
     * SUFS, and null comes back when every timer is zero.
     */
    private static String pickActiveSuffix(NBTTagCompound tag, long nowLocal) {
        if (tag == null) return null;
        String best = null;
        long bestRem = 0L;
        for (int i = 0; i < SUFS.length; i++) {
            String suf = SUFS[i];
            long buffRem = computeRem(tag, "HexFireHudBuffLocalRem_" + suf, "HexFireHudBuffLocalStamp_" + suf, nowLocal);
            long cdRem = computeRem(tag, "HexFireHudCDLocalRem_" + suf, "HexFireHudCDLocalStamp_" + suf, nowLocal);
            long rem = Math.max(buffRem, cdRem);
            if (rem > bestRem) {
                bestRem = rem;
                best = suf;
            }
        }
        return bestRem > 0L ? best : null;
    }

    /**
     * Subtracts the ticks since the stamp from the stored count. For example, rem0 100, stamp 1000
     * and now 1030 give 70. A missing count or stamp reads as 0 and yields 0, and a clock reading
     * earlier than the stamp is treated as no elapsed time, so the result never exceeds rem0.
     */
    private static long computeRem(NBTTagCompound tag, String kRem0, String kStamp, long nowLocal) {
        int rem0 = safeInt(tag, kRem0);
        long stamp = safeLong(tag, kStamp);
        if (rem0 <= 0 || stamp <= 0L) return 0L;
        long elapsed = nowLocal - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = rem0 - elapsed;
        return rem > 0L ? rem : 0L;
    }

    private static String styleType(String s) {
        if (s == null) return "";
        // The section-sign codes colour the text gold and then reset the formatting, so text
        // appended after it is unaffected.
        return "\u00a76" + s + "\u00a7r";
    }

    private static void drawHudIcon(ItemStack host, String suf, int x, int y) {
        // Any exception from the socket check leaves the anim or flat choice made here.
        ResourceLocation rl = "anim".equals(suf) ? ICON_ANIM : ICON_FLAT;
        try {
            if (shouldUsePerfectCoreIcon(host)) {
                rl = PERFECT_CORE_ICON_ANIM;
            }
        } catch (Throwable ignored) {}
        drawIconTexture(rl, x, y);
    }

    /**
     * Scans socket indices 0 up to the filled count and matches either substring in any case; null
     * keys are skipped, and any exception from the socket API yields false.
     */
    private static boolean shouldUsePerfectCoreIcon(ItemStack host) {
        if (host == null) return false;
        try {
            if (!HexSocketAPI.hasSocketData(host)) return false;
            int filled = HexSocketAPI.getSocketsFilled(host);
            for (int i = 0; i < filled; i++) {
                String k = HexSocketAPI.getGemKeyAt(host, i);
                if (k == null) continue;
                String lk = k.toLowerCase();
                if (lk.indexOf("evolved_rainbow_gem") >= 0 || lk.indexOf("perfect_core") >= 0) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    private static void drawIconTexture(ResourceLocation rl, int x, int y) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) return;
        mc.func_110434_K().func_110577_a(rl);
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glColor4f(1f, 1f, 1f, 1f);
        
        float u0 = 0f;
        float u1 = 1f;
        float v0 = 0f;
        float v1 = 1f;
        
        // A texture with several frames stacked vertically shows one frame at a time, each lasting
        // 120 ms. For example, with 8 frames at 1000 ms, 1000/120 = 8 and 8 % 8 = 0, so v runs
        // from 0 to 0.125.
        int frames = getVerticalAnimFrames(rl);
        if (frames > 1) {
            try {
                long ms = Minecraft.func_71386_F();
                int frame = (int)((ms / 120L) % frames);
                v0 = frame / (float) frames;
                v1 = (frame + 1) / (float) frames;
            } catch (Throwable ignored) {}
        }

        // Draws a 16×16 quad with its top-left corner at (x, y), mapping the chosen vertical slice
        // of the texture onto it.
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(x, y + 16, 0.0D, u0, v1);
        t.func_78374_a(x + 16, y + 16, 0.0D, u1, v1);
        t.func_78374_a(x + 16, y, 0.0D, u1, v0);
        t.func_78374_a(x, y, 0.0D, u0, v0);
        t.func_78381_a();
        GL11.glPopAttrib();
    }

    private static int getVerticalAnimFrames(ResourceLocation rl) {
        if (rl == null) return 1;
        // This check comes before the path rules, which would otherwise give 8 for this texture's
        // path containing "_anim", so the fire icon is drawn as one whole image.
        if (rl.equals(ICON_ANIM)) return 1;
        if (rl.equals(PERFECT_CORE_ICON_ANIM)) return 8;

        try {
            String p = String.valueOf(rl.func_110623_a()).toLowerCase();
            if (p.indexOf("_anim_8f") >= 0) return 8;
            if (p.indexOf("_anim_16f") >= 0) return 16;
            // A path with "_anim" but no frame-count marker defaults to 8 frames, while a path
            // without "_anim" is a single frame.
            if (p.indexOf("_anim") < 0) return 1;
            return 8;
        } catch (Throwable ignored) {
            return 1;
        }
    }

    /**
     * Fills the bar in 2 px vertical strips, each drawn in its own colour. The hue runs from 0.02
     * at the left edge to 0.12 at the right, plus a sine ripple of ±0.01 that moves with the tick
     * count, clamped to 0 to 0.16. For example, the strip at sx 26 of a 52 px fill has pos 0.5 and
     * a base hue of 0.07. The buff bar is drawn more saturated, brighter and more opaque than the
     * cooldown bar.
     */
    private static void drawFireGradientFill(int x, int y, int w, int h, long now, boolean buff) {
        if (w <= 0 || h <= 0) return;
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        Tessellator t = Tessellator.field_78398_a;
        int step = 2;
        int alpha = buff ? 215 : 175;
        for (int sx = 0; sx < w; sx += step) {
            // The last strip is cut at w, so an odd width still ends exactly at the fill edge.
            int ex = Math.min(w, sx + step);
            float pos = sx / (float) Math.max(1, w);
            float hue = 0.02f + 0.10f * pos; // orange -> yellow/gold
            hue += (float) Math.sin((now * 0.03) + (pos * 6.0f)) * 0.01f;
            if (hue < 0f) hue = 0f;
            if (hue > 0.16f) hue = 0.16f;
            float sat = buff ? 0.98f : 0.65f;
            float bri = buff ? 1.00f : 0.90f;
            int rgb = Color.HSBtoRGB(hue, sat, bri) & 0x00FFFFFF;

            t.func_78382_b();
            t.func_78384_a(rgb, alpha);
            t.func_78377_a(x + sx, y + h, 0.0D);
            t.func_78377_a(x + ex, y + h, 0.0D);
            t.func_78377_a(x + ex, y, 0.0D);
            t.func_78377_a(x + sx, y, 0.0D);
            t.func_78381_a();
        }

        GL11.glPopAttrib();
    }

    /**
     * A null tag or key, or any exception while reading, gives 0, which computeRem treats as an
     * absent timer.
     */
    private static int safeInt(NBTTagCompound tag, String k) {
        try {
            return (tag == null || k == null) ? 0 : tag.func_74762_e(k);
        } catch (Throwable t) {
            return 0;
        }
    }

    private static long safeLong(NBTTagCompound tag, String k) {
        try {
            return (tag == null || k == null) ? 0L : tag.func_74763_f(k);
        } catch (Throwable t) {
            return 0L;
        }
    }

    private static String safeStr(String s) {
        return s == null ? "" : s;
    }
 }
