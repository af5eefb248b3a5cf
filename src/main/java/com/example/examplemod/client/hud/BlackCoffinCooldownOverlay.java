/*
 * Keeps a Black Coffin cooldown reported through syncCooldown and draws it on the HUD as an icon,
 * a title and a draining bar. syncCooldown writes the mode, remaining ticks, maximum and a
 * func_82737_E stamp into the player's getEntityData tag under four keys. onHud reads those keys
 * back and subtracts the ticks elapsed since the stamp to get the time left. Vertical space comes
 * from HexPassiveProcTray.allocTopY. Nothing shows until a sync has stored a positive remaining
 * count and a positive stamp.
 */
package com.example.examplemod.client.hud;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

/**
 * Black Coffin cooldown HUD (client-only).
 */
@SideOnly(Side.CLIENT)
public final class BlackCoffinCooldownOverlay {

    /**
     * Bar size in scaled GUI pixels; BAR_W is also passed to HexPassiveProcTray.baseX so the tray
     * can position the block horizontally.
     */
    private static final int BAR_W = 104;
    private static final int BAR_H = 5;

    /**
     * syncCooldown writes under these keys and onHud reads them back, so both sides must keep the
     * same strings.
     */
    private static final String KEY_MODE = "HexBlackCoffinHudMode";
    private static final String KEY_LOCAL_REM = "HexBlackCoffinHudLocalRem";
    private static final String KEY_CD_MAX = "HexBlackCoffinHudCDMax";
    private static final String KEY_LOCAL_STAMP = "HexBlackCoffinHudLocalStamp";

    private static final boolean DEBUG = true;
    /**
     * Each sync sets this when DEBUG is on, and the first render after it clears it, so only one
     * render log line is printed per sync.
     */
    private static boolean pendingRenderDebug = false;

    /**
     * Null or blank modes become "normal", and modes are trimmed and lowercased so " ThirdForm "
     * matches "thirdform". Negative remaining ticks clamp to 0, and the maximum is at least 1 so
     * the bar's division never divides by zero.
     */
    public static void syncCooldown(String mode, int remTicks, int maxTicksIn) {
        String safeMode = (mode == null ? "normal" : mode.trim().toLowerCase());
        if (safeMode.isEmpty()) safeMode = "normal";

        final int safeRem = Math.max(0, remTicks);
        final int safeMax = Math.max(1, maxTicksIn);

        // If field_71441_e is null the stamp stays 0, and onHud treats a stamp of 0 or less as no
        // cooldown, so nothing is drawn.
        long stamp = 0L;
        // Any Throwable here can leave the tag partly written or not written at all, but the debug
        // flag and log line still run.
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71441_e != null) {
                stamp = mc.field_71441_e.func_82737_E();
            }

            if (mc != null && mc.field_71439_g != null) {
                NBTTagCompound tag = mc.field_71439_g.getEntityData();
                if (tag != null) {
                    tag.func_74778_a(KEY_MODE, safeMode);
                    tag.func_74768_a(KEY_LOCAL_REM, safeRem);
                    tag.func_74768_a(KEY_CD_MAX, safeMax);
                    tag.func_74772_a(KEY_LOCAL_STAMP, stamp);
                }
            }
        } catch (Throwable ignored) {}

        pendingRenderDebug = DEBUG;

        if (DEBUG) {
            System.out.println("[HexColorText][BC CD] syncCooldown mode=" + safeMode
                + " rem=" + safeRem + " max=" + safeMax + " stamp=" + stamp);
        }
    }

    /**
     * Only the EXPERIENCE element passes the filter, so the block draws once per frame; it is also
     * skipped while field_71462_r is set.
     */
    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null) return;
        if (event.type != RenderGameOverlayEvent.ElementType.EXPERIENCE) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        if (mc.field_71462_r != null) return;

        NBTTagCompound tag = mc.field_71439_g.getEntityData();
        if (tag == null) return;

        long nowLocal = mc.field_71441_e.func_82737_E();

        String mode = safeStr(tag.func_74779_i(KEY_MODE));
        if (mode.length() == 0) mode = "normal";

        int rem0 = safeInt(tag, KEY_LOCAL_REM);
        int max = Math.max(1, safeInt(tag, KEY_CD_MAX));
        long stamp = safeLong(tag, KEY_LOCAL_STAMP);

        // A remaining count of zero or a missing stamp means there is nothing to show.
        if (rem0 <= 0 || stamp <= 0L) return;

        // Remaining ticks are derived from the world time stamped at sync.
        long elapsed = nowLocal - stamp;
        // A stamp ahead of the current value is clamped so the time left never grows past the
        // synced amount.
        if (elapsed < 0L) elapsed = 0L;

        // Example: rem0=200, stamp=1000 and nowLocal=1150 give rem=50; at nowLocal=1200 rem is 0
        // and the method returns.
        long rem = (long) rem0 - elapsed;
        if (rem <= 0L) return;

        if (DEBUG && pendingRenderDebug) {
            pendingRenderDebug = false;
            System.out.println("[HexColorText][BC CD] rendering tray mode=" + mode
                + " rem=" + rem + " max=" + max);
        }

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);

        final int activeCount = 1;
        // 10 + 10 + 15 = 35 pixels: a title row, a label row and one 15-pixel row for the single
        // active entry, reserved from the shared tray.
        final int blockH = 10 + 10 + activeCount * 15;
        final int topY = HexPassiveProcTray.allocTopY(mc, event, mc.field_71439_g, blockH);

        final int baseX = HexPassiveProcTray.baseX(sr, BAR_W);
        // The title sits at baseY-10 (equal to topY), the bar label at baseY+1 and the bar at
        // baseY+10; the icon sits 18 pixels left of baseX.
        final int baseY = topY + 10;

        int iconX = baseX - 18;
        int iconY = baseY - 12;

        // State is saved here and restored in reverse order in finally, so an exception while
        // drawing cannot leave changed GL state behind.
        final int prevMatrixMode = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL11.GL_MATRIX_MODE);
        org.lwjgl.opengl.GL11.glPushAttrib(org.lwjgl.opengl.GL11.GL_ALL_ATTRIB_BITS);
        org.lwjgl.opengl.GL11.glMatrixMode(org.lwjgl.opengl.GL11.GL_MODELVIEW);
        org.lwjgl.opengl.GL11.glPushMatrix();
        try {
            org.lwjgl.opengl.GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_TEXTURE_2D);
            org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_ALPHA_TEST);
            org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_BLEND);
            org.lwjgl.opengl.GL11.glBlendFunc(org.lwjgl.opengl.GL11.GL_SRC_ALPHA, org.lwjgl.opengl.GL11.GL_ONE_MINUS_SRC_ALPHA);

            drawCoffinIcon(iconX, iconY, colorForMode(mode));

            mc.field_71466_p.func_78261_a(titleForMode(mode), baseX, baseY - 10, 0xFFF2EAFF);

            org.lwjgl.opengl.GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            drawCooldownBar(mc, baseX, baseY + 10, BAR_W, rem, max);
        } finally {
            org.lwjgl.opengl.GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            org.lwjgl.opengl.GL11.glPopMatrix();
            org.lwjgl.opengl.GL11.glPopAttrib();
            org.lwjgl.opengl.GL11.glMatrixMode(prevMatrixMode);
        }
    }

    /**
     * Returns 0 for a null tag, a null key or any Throwable, and onHud reads 0 as no cooldown.
     */
    private static int safeInt(NBTTagCompound tag, String key) {
        try {
            return tag == null || key == null ? 0 : tag.func_74762_e(key);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static long safeLong(NBTTagCompound tag, String key) {
        try {
            return tag == null || key == null ? 0L : tag.func_74763_f(key);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static String safeStr(String s) {
        return s == null ? "" : s;
    }

    private static void drawCooldownBar(Minecraft mc, int x, int y, int w, long rem, int max) {
        if (mc == null || mc.field_71466_p == null) return;

        String label = "Cooldown \u00A77" + formatTime(rem);
        mc.field_71466_p.func_78261_a(label, x, y - 9, 0xFFFFFFFF);

        Gui.func_73734_a(x, y, x + w, y + BAR_H, 0xAA000000);

        // Example: rem=50 and max=200 give pct=0.25, so fill=26 of 104 pixels; rem above max
        // clamps to a full bar.
        float pct = (float) rem / (float) Math.max(1, max);
        if (pct < 0.0F) pct = 0.0F;
        if (pct > 1.0F) pct = 1.0F;

        int fill = (int) (w * pct);
        if (fill > 0) {
            // The fill colour comes from the mode stored in the player tag, or "normal" when there
            // is no player.
            int fillColor = colorForMode(safeStr(
                Minecraft.func_71410_x() != null && Minecraft.func_71410_x().field_71439_g != null
                    ? Minecraft.func_71410_x().field_71439_g.getEntityData().func_74779_i(KEY_MODE)
                    : "normal"
            ));
            Gui.func_73734_a(x, y, x + fill, y + BAR_H, withAlpha(fillColor, 0xE6));
            // One-pixel translucent white strip along the top of the filled part.
            Gui.func_73734_a(x, y, x + fill, y + 1, withAlpha(0xFFFFFF, 0x5A));
        }
    }

    /**
     * Matching is exact, so "normal" and any unknown mode get the default title; colorForMode
     * below follows the same rule.
     */
    private static String titleForMode(String mode) {
        if ("thirdform".equals(mode)) return "Black Coffin - 3rd Form";
        if ("chant".equals(mode)) return "Black Coffin - Chant";
        return "Black Coffin";
    }

    private static int colorForMode(String mode) {
        if ("thirdform".equals(mode)) return 0xFF73EF;
        if ("chant".equals(mode)) return 0x9F2FFF;
        return 0x7B52FF;
    }

    /**
     * Alpha is clamped to 0..255 and replaces the top byte; for example, withAlpha(0x7B52FF, 0xE6)
     * gives 0xE67B52FF.
     */
    private static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Rounds up to whole seconds: 50 ticks is 2.5, shown as "3s"; 1250 ticks is 62.5 seconds,
     * rounded to 63 and shown as "1:03".
     */
    private static String formatTime(long ticks) {
        int total = (int) Math.ceil(ticks / 20.0);
        int sec = total % 60;
        int min = total / 60;
        if (min > 0) return min + ":" + (sec < 10 ? "0" : "") + sec;
        return total + "s";
    }

    /**
     * Draws a 16x16 icon: a coloured frame, a dark inner panel, three glow strips forming a cross,
     * and a faint coloured base line.
     */
    private static void drawCoffinIcon(int x, int y, int rgb) {
        int outer = withAlpha(rgb, 0xD2);
        int inner = withAlpha(0x120018, 0xDC);
        int glow = withAlpha(0xF6E7FF, 0x78);

        Gui.func_73734_a(x + 2, y + 0, x + 14, y + 16, outer);
        Gui.func_73734_a(x + 3, y + 1, x + 13, y + 15, inner);

        Gui.func_73734_a(x + 5, y + 3, x + 11, y + 4, glow);
        Gui.func_73734_a(x + 7, y + 3, x + 8, y + 12, glow);
        Gui.func_73734_a(x + 5, y + 7, x + 10, y + 8, glow);

        Gui.func_73734_a(x + 1, y + 15, x + 15, y + 16, withAlpha(rgb, 0x6E));
    }
}
