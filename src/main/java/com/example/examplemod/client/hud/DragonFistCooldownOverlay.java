/*
 * Client-side HUD that shows per-method Dragon Fist cooldown bars and a short rush-window bar
 * above the hotbar. The static sync methods write the remaining ticks, the maximum and a tick
 * stamp into the local player's entity data. Each frame, onHud reads those values back and
 * subtracts the ticks elapsed since the stamp to get what is left. The sync and render sides share
 * no state other than that tag. A sync made while no world exists leaves a zero stamp, which makes
 * the renderers skip that entry.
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

import org.lwjgl.opengl.GL11;

/**
 * Registered as an event listener instance for onHud; the sync methods are static and need no
 * instance.
 */
@SideOnly(Side.CLIENT)
public final class DragonFistCooldownOverlay {

    /**
     * The cooldown tray bar is 104 by 5 pixels; the rush bar uses the smaller 86 by 4 size.
     */
    private static final int BAR_W = 104;
    private static final int BAR_H = 5;
    private static final int RUSH_BAR_W = 86;
    private static final int RUSH_BAR_H = 4;
    /**
     * Vertical spacing per tray row, used both for the reserved block height and for each row's y
     * offset.
     */
    private static final int ROW_H = 18;

    /**
     * Fixed draw order of the tray; collectRows keeps rows at these indexes, so rush always sits
     * below normal when both show.
     */
    private static final String[] METHODS = new String[] { "normal", "rush", "loop", "blast" };

    /**
     * These shared keys hold whichever method was synced last; collectRows reads them only as a
     * fallback for that method.
     */
    private static final String KEY_METHOD = "HexDragonFistHudMethod";
    private static final String KEY_LOCAL_REM = "HexDragonFistHudLocalRem";
    private static final String KEY_CD_MAX = "HexDragonFistHudCDMax";
    private static final String KEY_LOCAL_STAMP = "HexDragonFistHudLocalStamp";

    /**
     * Per-method keys, suffixed with the normalized method name, let several cooldowns run at
     * once.
     */
    private static final String KEY_LOCAL_REM_PREFIX = "HexDragonFistHudLocalRem_";
    private static final String KEY_CD_MAX_PREFIX = "HexDragonFistHudCDMax_";
    private static final String KEY_LOCAL_STAMP_PREFIX = "HexDragonFistHudLocalStamp_";

    /**
     * Rush-window keys hold one window at a time; a new sync overwrites the previous one.
     */
    private static final String KEY_RUSH_REM = "HexDragonFistRushHudRem";
    private static final String KEY_RUSH_MAX = "HexDragonFistRushHudMax";
    private static final String KEY_RUSH_STAMP = "HexDragonFistRushHudStamp";
    private static final String KEY_RUSH_METHOD = "HexDragonFistRushHudMethod";

    private static final boolean DEBUG = false;
    private static boolean pendingRenderDebug = false;

    /**
     * Convenience form that files the cooldown under "normal".
     */
    public static void syncCooldown(int remTicks, int maxTicks) {
        syncCooldown("normal", remTicks, maxTicks);
    }

    /**
     * Negative remaining ticks clamp to 0 and the maximum to at least 1, so later percent math
     * never divides by zero. Both the shared and the per-method keys are written with the same
     * stamp.
     */
    public static void syncCooldown(String method, int remTicks, int maxTicks) {
        String safeMethod = normalizeMethod(method);
        int safeRem = Math.max(0, remTicks);
        int safeMax = Math.max(1, maxTicks);
        // Stays 0 when no world is loaded; a zero stamp hides the entry at render time.
        long stamp = 0L;

        // Any failure while writing is swallowed, so the update is lost instead of reaching the
        // caller.
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71441_e != null) {
                stamp = mc.field_71441_e.func_82737_E();
            }
            if (mc != null && mc.field_71439_g != null) {
                NBTTagCompound tag = mc.field_71439_g.getEntityData();
                if (tag != null) {
                    tag.func_74778_a(KEY_METHOD, safeMethod);
                    tag.func_74768_a(KEY_LOCAL_REM, safeRem);
                    tag.func_74768_a(KEY_CD_MAX, safeMax);
                    tag.func_74772_a(KEY_LOCAL_STAMP, stamp);

                    tag.func_74768_a(KEY_LOCAL_REM_PREFIX + safeMethod, safeRem);
                    tag.func_74768_a(KEY_CD_MAX_PREFIX + safeMethod, safeMax);
                    tag.func_74772_a(KEY_LOCAL_STAMP_PREFIX + safeMethod, stamp);
                }
            }
        } catch (Throwable ignored) {}

        pendingRenderDebug = true;
    }

    /**
     * Defaults to attack method 1, which methodNameForAttack maps to "rush".
     */
    public static void syncRushWindow(int remTicks, int maxTicks) {
        syncRushWindow(remTicks, maxTicks, 1);
    }

    /**
     * Stores a single rush window; the attack method number is turned into a name before storing,
     * so the render side only deals with strings.
     */
    public static void syncRushWindow(int remTicks, int maxTicks, int attackMethod) {
        int safeRem = Math.max(0, remTicks);
        int safeMax = Math.max(1, maxTicks);
        long stamp = 0L;
        String activeMethod = methodNameForAttack(attackMethod);

        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71441_e != null) {
                stamp = mc.field_71441_e.func_82737_E();
            }
            if (mc != null && mc.field_71439_g != null) {
                NBTTagCompound tag = mc.field_71439_g.getEntityData();
                if (tag != null) {
                    tag.func_74768_a(KEY_RUSH_REM, safeRem);
                    tag.func_74768_a(KEY_RUSH_MAX, safeMax);
                    tag.func_74772_a(KEY_RUSH_STAMP, stamp);
                    tag.func_74778_a(KEY_RUSH_METHOD, activeMethod);
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Draws only after the hotbar element, and not while field_71462_r is set. The rush bar is
     * drawn first, then the tray; each decides on its own whether anything is left to show.
     */
    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null) return;
        if (event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        if (mc.field_71462_r != null) return;

        NBTTagCompound tag = mc.field_71439_g.getEntityData();
        if (tag == null) return;

        final long nowLocal = mc.field_71441_e.func_82737_E();
        // All placement uses the scaled size, so the bars follow the GUI scale.
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);

        renderRushWindow(mc, sr, tag, nowLocal);
        renderCooldownTray(mc, event, sr, tag, nowLocal);
    }

    /**
     * Remaining ticks are the stored value minus the ticks since the stamp; a stored 40 stamped at
     * 1000 with now at 1025 leaves 15, so the bar fills 15/max of its width.
     */
    private static void renderRushWindow(Minecraft mc, ScaledResolution sr, NBTTagCompound tag, long nowLocal) {
        int rem0 = safeInt(tag, KEY_RUSH_REM);
        int max = Math.max(1, safeInt(tag, KEY_RUSH_MAX));
        long stamp = safeLong(tag, KEY_RUSH_STAMP);
        if (rem0 <= 0 || stamp <= 0L) return;

        long elapsed = nowLocal - stamp;
        // A stamp ahead of the current tick counts as no time passed, so rem never exceeds the
        // stored value.
        if (elapsed < 0L) elapsed = 0L;

        long rem = rem0 - elapsed;
        if (rem <= 0L) return;
        String method = normalizeMethod(tag.func_74779_i(KEY_RUSH_METHOD));

        // Centred horizontally (86 wide gives x = half width - 43) and placed 54 scaled pixels
        // above the bottom.
        int x = (sr.func_78326_a() / 2) - (RUSH_BAR_W / 2);
        int y = sr.func_78328_b() - 54;

        // The matrix mode is saved and all attributes are pushed, so the finally block restores GL
        // state for the rest of the HUD even if drawing throws.
        final int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            drawActiveWindowBar(mc, x, y, RUSH_BAR_W, rem, max, method);
        } finally {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }

    /**
     * Asks HexPassiveProcTray for a top y and base x sized to the active rows, then draws an icon
     * and a bar for each row.
     */
    private static void renderCooldownTray(Minecraft mc,
                                           RenderGameOverlayEvent.Post event,
                                           ScaledResolution sr,
                                           NBTTagCompound tag,
                                           long nowLocal) {
        CooldownRow[] rows = collectRows(tag, nowLocal);
        int activeCount = countRows(rows);
        if (activeCount <= 0) return;

        if (pendingRenderDebug) {}

        // Reserves 12 pixels of header room plus one row height per active row; two rows reserve
        // 48.
        final int blockH = 12 + (activeCount * ROW_H);
        final int topY = HexPassiveProcTray.allocTopY(mc, event, mc.field_71439_g, blockH);
        final int baseX = HexPassiveProcTray.baseX(sr, BAR_W);

        final int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            // index counts only drawn rows, so skipped methods leave no gaps; two rows land at
            // topY + 13 and topY + 31.
            int index = 0;
            for (int i = 0; i < rows.length; i++) {
                CooldownRow row = rows[i];
                if (row == null) continue;

                int rowY = topY + 13 + (index * ROW_H);
                // The icon sits 19 pixels left of the bar and 12 above its top, beside the label.
                int iconX = baseX - 19;
                int iconY = rowY - 12;
                int color = colorForMethod(row.method);

                drawMiniDragonIcon(iconX, iconY, color);
                drawCooldownRow(mc, baseX, rowY, BAR_W, row, color);
                index++;
            }
        } finally {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }

    /**
     * Returns an array the length of METHODS, with null for any method that has no time left,
     * keeping each row at its method's position.
     */
    private static CooldownRow[] collectRows(NBTTagCompound tag, long nowLocal) {
        CooldownRow[] rows = new CooldownRow[METHODS.length];

        for (int i = 0; i < METHODS.length; i++) {
            String method = METHODS[i];
            int rem0 = safeInt(tag, KEY_LOCAL_REM_PREFIX + method);
            int max = Math.max(1, safeInt(tag, KEY_CD_MAX_PREFIX + method));
            long stamp = safeLong(tag, KEY_LOCAL_STAMP_PREFIX + method);

            // Falls back to the shared keys only when the per-method entry is empty and that
            // method is the one last synced.
            if ((rem0 <= 0 || stamp <= 0L)
                    && method.equals(normalizeMethod(tag.func_74779_i(KEY_METHOD)))) {
                rem0 = safeInt(tag, KEY_LOCAL_REM);
                max = Math.max(1, safeInt(tag, KEY_CD_MAX));
                stamp = safeLong(tag, KEY_LOCAL_STAMP);
            }

            if (rem0 <= 0 || stamp <= 0L) continue;

            long elapsed = nowLocal - stamp;
            if (elapsed < 0L) elapsed = 0L;

            long rem = rem0 - elapsed;
            if (rem <= 0L) continue;

            rows[i] = new CooldownRow(method, rem, max);
        }

        return rows;
    }

    /**
     * Counts non-null entries; a null array counts as zero.
     */
    private static int countRows(CooldownRow[] rows) {
        if (rows == null) return 0;
        int count = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) count++;
        }
        return count;
    }

    /**
     * Any exception while reading yields 0, which callers treat as no cooldown.
     */
    private static int safeInt(NBTTagCompound tag, String key) {
        if (tag == null || key == null) return 0;
        try {
            return tag.func_74762_e(key);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Works like safeInt but for long stamps; 0 means no stamp.
     */
    private static long safeLong(NBTTagCompound tag, String key) {
        if (tag == null || key == null) return 0L;
        try {
            return tag.func_74763_f(key);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Trims and lowercases, so " Blast " becomes "blast"; null or any unknown name becomes
     * "normal".
     */
    private static String normalizeMethod(String method) {
        if (method == null) return "normal";
        String s = method.trim().toLowerCase();
        if ("rush".equals(s) || "loop".equals(s) || "blast".equals(s)) return s;
        return "normal";
    }

    /**
     * Expects a normalized name; any other value gets the plain title.
     */
    private static String titleForMethod(String method) {
        if ("rush".equals(method)) return "Dragon Fist - Rush";
        if ("loop".equals(method)) return "Dragon Fist - Loop";
        if ("blast".equals(method)) return "Dragon Fist - Blast";
        return "Dragon Fist";
    }

    /**
     * Returns RGB without alpha; withAlpha adds the alpha before drawing.
     */
    private static int colorForMethod(String method) {
        if ("rush".equals(method)) return 0xFFF0A8;
        if ("loop".equals(method)) return 0xFFB83D;
        if ("blast".equals(method)) return 0xFF7A1A;
        return 0xF2B322;
    }

    /**
     * Maps 1, 2 and 3 to rush, loop and blast; any other number gives "normal".
     */
    private static String methodNameForAttack(int attackMethod) {
        if (attackMethod == 2) return "loop";
        if (attackMethod == 3) return "blast";
        if (attackMethod == 1) return "rush";
        return "normal";
    }

    /**
     * Snapshot of one tray row for a single frame, built fresh by collectRows each time.
     */
    private static final class CooldownRow {
        private final String method;
        private final long remaining;
        private final int max;

        private CooldownRow(String method, long remaining, int max) {
            this.method = method;
            this.remaining = remaining;
            this.max = max;
        }
    }

    /**
     * Draws the title 16 pixels right of and 9 above the bar, then a dark full-width background,
     * then the coloured fill with a one-pixel highlight strip on its top edge.
     */
    private static void drawActiveWindowBar(Minecraft mc, int x, int y, int w, long rem, int max, String method) {
        if (mc == null || mc.field_71466_p == null) return;
        int rgb = colorForMethod(method);
        String title = "rush".equals(method) ? "Rush Ready" : "blast".equals(method) ? "Blast Ready" : "Loop Ready";
        mc.field_71466_p.func_78261_a(title, x + 16, y - 9, rgb);

        Gui.func_73734_a(x, y, x + w, y + RUSH_BAR_H, 0xAA000000);

        // Fraction left, clamped to 0..1; rem 30 of max 60 gives 0.5 and fills 43 of 86 pixels.
        float pct = (float) rem / (float) Math.max(1, max);
        if (pct < 0f) pct = 0f;
        if (pct > 1f) pct = 1f;

        int fill = (int) (w * pct);
        // Skips the fill when it truncates to 0 pixels.
        if (fill > 0) {
            Gui.func_73734_a(x, y, x + fill, y + RUSH_BAR_H, withAlpha(rgb, 235));
            Gui.func_73734_a(x, y, x + fill, y + 1, withAlpha(0xFFFFFF, 120));
        }
    }

    /**
     * Same layout as the rush bar, but the label is the method title plus the remaining time,
     * drawn at the bar's left edge.
     */
    private static void drawCooldownRow(Minecraft mc, int x, int y, int w, CooldownRow row, int rgb) {
        if (mc == null || mc.field_71466_p == null || row == null) return;

        // The section-sign code switches the colour for the time part of the label.
        String label = titleForMethod(row.method) + " §7" + formatTime(row.remaining);
        mc.field_71466_p.func_78261_a(label, x, y - 9, 0xFFFFFFFF);

        Gui.func_73734_a(x, y, x + w, y + BAR_H, 0xAA000000);

        // For example, 300 ticks left of a 600 maximum fills 52 of 104 pixels.
        float pct = (float) row.remaining / (float) Math.max(1, row.max);
        if (pct < 0f) pct = 0f;
        if (pct > 1f) pct = 1f;

        int fill = (int) (w * pct);
        if (fill > 0) {
            Gui.func_73734_a(x, y, x + fill, y + BAR_H, withAlpha(rgb, 230));
            Gui.func_73734_a(x, y, x + fill, y + 1, withAlpha(0xFFF8D6, 120));
        }
    }

    /**
     * Rounds ticks up to whole seconds at 20 ticks each, so a partial second still shows: 45 ticks
     * gives "3s", and 1250 ticks gives 63 seconds, shown as "1:03".
     */
    private static String formatTime(long ticks) {
        int total = (int) Math.ceil(ticks / 20.0);
        int sec = total % 60;
        int min = total / 60;
        if (min > 0) return min + ":" + (sec < 10 ? "0" : "") + sec;
        return total + "s";
    }

    /**
     * Alpha is clamped to 0..255 and placed in the top byte over the low 24 RGB bits; any alpha
     * already in rgb is dropped.
     */
    private static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Paints the icon from filled rectangles inside a box about 19 by 16 pixels at x, y; later
     * rectangles paint over earlier ones.
     */
    private static void drawMiniDragonIcon(int x, int y, int rgb) {
        int gold = withAlpha(rgb, 230);
        int light = withAlpha(0xFFF0A8, 230);
        int dark = withAlpha(0x9A4E0A, 230);
        int eye = withAlpha(0xFFFFFF, 240);

        // compact dragon sigil: head, horn, eye and wing sweep
        Gui.func_73734_a(x + 10, y + 2, x + 15, y + 7, gold);   // head
        Gui.func_73734_a(x + 12, y + 1, x + 14, y + 3, light);  // horn
        Gui.func_73734_a(x + 14, y + 3, x + 17, y + 5, gold);   // snout
        Gui.func_73734_a(x + 12, y + 4, x + 13, y + 5, eye);    // eye

        Gui.func_73734_a(x + 4, y + 7, x + 12, y + 10, gold);   // upper wing
        Gui.func_73734_a(x + 3, y + 10, x + 10, y + 13, gold);  // mid wing
        Gui.func_73734_a(x + 6, y + 13, x + 14, y + 16, gold);  // lower wing

        // Light strips are drawn after the wing blocks so they sit on top as highlights.
        Gui.func_73734_a(x + 4, y + 8, x + 11, y + 9, light);
        Gui.func_73734_a(x + 4, y + 11, x + 9, y + 12, light);
        Gui.func_73734_a(x + 7, y + 14, x + 13, y + 15, light);

        // Dark blocks at the left edge come first, then light spikes near the snout.
        Gui.func_73734_a(x + 1, y + 5, x + 5, y + 7, dark);
        Gui.func_73734_a(x + 0, y + 4, x + 2, y + 5, dark);
        Gui.func_73734_a(x + 15, y + 1, x + 16, y + 4, light);
        Gui.func_73734_a(x + 16, y + 0, x + 17, y + 2, light);

        Gui.func_73734_a(x + 16, y + 6, x + 19, y + 7, light);
    }
}
