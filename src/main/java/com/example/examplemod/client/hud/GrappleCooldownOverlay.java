/*
 * Keeps grapple timers as NBT on the local player's entity and draws one bar row per timer still
 * running. syncState is the writer: it maps old state names onto the five current ones and stores
 * the remaining ticks, the max and the current world tick under keys named after the state. On
 * each frame, onHud rebuilds rows from those keys in the fixed STATES order, subtracting the ticks
 * elapsed since each stamp. It then reserves a block from HexPassiveProcTray and draws a coloured
 * chain icon, a label and a bar for each live row. A row appears only after syncState has run
 * while a world was present, since a zero stamp is skipped.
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
 * Client-only HUD for grapple hold / slam / throw timers.
 * State is stored on the local player's entity data via {@link #syncState}.
 */
@SideOnly(Side.CLIENT)
public final class GrappleCooldownOverlay {

    public static final String STATE_HOLD = "hold_window";
    public static final String STATE_SLAM_WINDOW = "slam_window";
    public static final String STATE_HOLD_COOLDOWN = "hold_cooldown";
    public static final String STATE_THROW_COOLDOWN = "throw_cooldown";
    public static final String STATE_SLAM_COOLDOWN = "slam_cooldown";

    /**
     * Old state names still accepted by syncState and mapped in normalizeState.
     */
    private static final String LEGACY_HOLD = "hold";
    private static final String LEGACY_COMBO = "combo";
    private static final String LEGACY_COOLDOWN = "cooldown";

    private static final int BAR_W = 104;
    private static final int BAR_H = 5;
    private static final int ROW_H = 18;

    private static final String KEY_REM_PREFIX = "HexGrappleHudRem_";
    private static final String KEY_MAX_PREFIX = "HexGrappleHudMax_";
    private static final String KEY_STAMP_PREFIX = "HexGrappleHudStamp_";
    /**
     * Fixes both which states are read and the top-to-bottom order of the rows.
     */
    private static final String[] STATES = new String[] {
            STATE_HOLD, STATE_SLAM_WINDOW, STATE_HOLD_COOLDOWN, STATE_THROW_COOLDOWN, STATE_SLAM_COOLDOWN
    };

    /**
     * Remaining ticks are clamped to at least 0 and max to at least 1, so a later bar never
     * divides by zero. Calling it with 0 remaining hides that row. Without a world the stamp stays
     * 0, and collectRows skips such entries. Any exception is swallowed, so the call never fails.
     */
    public static void syncState(String state, int remTicks, int maxTicks) {
        String safeState = normalizeState(state);
        int safeRem = Math.max(0, remTicks);
        int safeMax = Math.max(1, maxTicks);
        long stamp = 0L;
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71441_e != null) stamp = mc.field_71441_e.func_82737_E();
            if (mc != null && mc.field_71439_g != null) {
                NBTTagCompound tag = mc.field_71439_g.getEntityData();
                if (tag != null) {
                    tag.func_74768_a(KEY_REM_PREFIX + safeState, safeRem);
                    tag.func_74768_a(KEY_MAX_PREFIX + safeState, safeMax);
                    tag.func_74772_a(KEY_STAMP_PREFIX + safeState, stamp);
                }
            }
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.EXPERIENCE) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        if (mc.field_71462_r != null) return;

        NBTTagCompound tag = mc.field_71439_g.getEntityData();
        if (tag == null) return;

        long nowLocal = mc.field_71441_e.func_82737_E();
        GrappleRow[] rows = collectRows(tag, nowLocal);
        int activeCount = countRows(rows);
        if (activeCount <= 0) return;

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // Reserves 12 px plus 18 per live row: 66 px for three rows.
        int blockH = 12 + activeCount * ROW_H;
        int topY = HexPassiveProcTray.allocTopY(mc, event, mc.field_71439_g, blockH);
        int baseX = HexPassiveProcTray.baseX(sr, BAR_W);

        // The matrix mode is saved here because the code switches to the model-view matrix and
        // must restore the previous mode in the finally block.
        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            int index = 0;
            for (int i = 0; i < rows.length; i++) {
                GrappleRow row = rows[i];
                if (row == null) continue;
                // The index counts only drawn rows, so inactive states leave no gaps: the second
                // live row sits at topY + 31.
                int rowY = topY + 13 + index * ROW_H;
                int color = colorForState(row.state);
                drawChainIcon(baseX - 18, rowY - 12, color);
                drawRow(mc, baseX, rowY, BAR_W, row, color);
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
     * Returns an array parallel to STATES with null for states that are missing, unstamped or
     * expired, so the drawing loop keeps the fixed order. Each live row stores its remaining ticks
     * at the current tick and its max, clamped to at least 1.
     */
    private static GrappleRow[] collectRows(NBTTagCompound tag, long nowLocal) {
        GrappleRow[] rows = new GrappleRow[STATES.length];
        for (int i = 0; i < STATES.length; i++) {
            String state = STATES[i];
            int rem0 = safeInt(tag, KEY_REM_PREFIX + state);
            int max = Math.max(1, safeInt(tag, KEY_MAX_PREFIX + state));
            long stamp = safeLong(tag, KEY_STAMP_PREFIX + state);
            if (rem0 <= 0 || stamp <= 0L) continue;

            long elapsed = nowLocal - stamp;
            if (elapsed < 0L) elapsed = 0L;
            long rem = rem0 - elapsed;
            if (rem <= 0L) continue;
            rows[i] = new GrappleRow(state, rem, max);
        }
        return rows;
    }

    private static int countRows(GrappleRow[] rows) {
        if (rows == null) return 0;
        int count = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) count++;
        }
        return count;
    }

    /**
     * Null and unknown names fall through to the hold cooldown, which titleForState and
     * colorForState also use as their default.
     */
    private static String normalizeState(String state) {
        if (STATE_HOLD.equals(state) || STATE_SLAM_WINDOW.equals(state)
                || STATE_HOLD_COOLDOWN.equals(state) || STATE_THROW_COOLDOWN.equals(state)
                || STATE_SLAM_COOLDOWN.equals(state)) {
            return state;
        }
        if (LEGACY_HOLD.equals(state)) return STATE_HOLD;
        if (LEGACY_COMBO.equals(state)) return STATE_SLAM_WINDOW;
        if (LEGACY_COOLDOWN.equals(state)) return STATE_HOLD_COOLDOWN;
        return STATE_HOLD_COOLDOWN;
    }

    /**
     * A null tag or key, or any exception while reading, gives 0, so that state yields no row.
     */
    private static int safeInt(NBTTagCompound tag, String key) {
        try {
            return (tag == null || key == null) ? 0 : tag.func_74762_e(key);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static long safeLong(NBTTagCompound tag, String key) {
        try {
            return (tag == null || key == null) ? 0L : tag.func_74763_f(key);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static void drawRow(Minecraft mc, int x, int y, int w, GrappleRow row, int rgb) {
        if (mc == null || mc.field_71466_p == null || row == null) return;

        String label = titleForState(row.state) + " \u00A77" + formatTime(row.remaining);
        mc.field_71466_p.func_78261_a(label, x, y - 9, -1);

        Gui.func_73734_a(x, y, x + w, y + BAR_H, 0xAA000000);
        // The fill is the remaining share of max, clamped to 0 to 1, so a remaining time above max
        // draws a full bar. A 1 px translucent white line over the top edge of the fill gives it a
        // highlight.
        float pct = row.remaining / (float) Math.max(1, row.max);
        if (pct < 0f) pct = 0f;
        if (pct > 1f) pct = 1f;
        int fill = (int)(w * pct);
        if (fill > 0) {
            Gui.func_73734_a(x, y, x + fill, y + BAR_H, withAlpha(rgb, 230));
            Gui.func_73734_a(x, y, x + fill, y + 1, withAlpha(0xFFFFFF, 110));
        }
    }

    private static String titleForState(String state) {
        if (STATE_HOLD.equals(state)) return "Grapple Hold";
        if (STATE_SLAM_WINDOW.equals(state)) return "Slam Window";
        if (STATE_THROW_COOLDOWN.equals(state)) return "Throw Cooldown";
        if (STATE_SLAM_COOLDOWN.equals(state)) return "Slam Cooldown";
        return "Hold Cooldown";
    }

    private static int colorForState(String state) {
        if (STATE_HOLD.equals(state)) return 0x42D6FF;
        if (STATE_SLAM_WINDOW.equals(state)) return 0xB85CFF;
        if (STATE_THROW_COOLDOWN.equals(state)) return 0xFFB347;
        if (STATE_SLAM_COOLDOWN.equals(state)) return 0xC95CFF;
        return 0x6B8CFF;
    }

    /**
     * Rounds up to whole seconds: 61 ticks gives ceil(3.05) = 4 and shows "4s". A time of a minute
     * or more switches to m:ss, so 1300 ticks gives 65 s and shows "1:05".
     */
    private static String formatTime(long ticks) {
        int total = (int)Math.ceil(ticks / 20.0);
        int sec = total % 60;
        int min = total / 60;
        if (min > 0) return min + ":" + (sec < 10 ? "0" : "") + sec;
        return total + "s";
    }

    /**
     * Clamps alpha to 0 to 255 and places it in the top byte of the colour, so withAlpha(0x42D6FF,
     * 230) gives 0xE642D6FF, the ARGB form the rectangle fills expect.
     */
    private static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Tiny chain icon (2 linked rings), colored by state.
     */
    private static void drawChainIcon(int x, int y, int rgb) {
        // Each link is four filled bars around a dark centre; the second link is shifted 7 px
        // right and 1 px up so the two overlap. The whole icon fits within about 16×13 px from (x,
        // y).
        int main = withAlpha(rgb, 225);
        int dark = withAlpha(0x101018, 210);
        int shine = withAlpha(0xFFFFFF, 120);

        // first link
        Gui.func_73734_a(x + 2, y + 5, x + 8, y + 7, main);
        Gui.func_73734_a(x + 1, y + 7, x + 3, y + 12, main);
        Gui.func_73734_a(x + 7, y + 7, x + 9, y + 12, main);
        Gui.func_73734_a(x + 3, y + 11, x + 8, y + 13, main);
        Gui.func_73734_a(x + 4, y + 7, x + 6, y + 11, dark);

        // second link
        Gui.func_73734_a(x + 9, y + 4, x + 15, y + 6, main);
        Gui.func_73734_a(x + 8, y + 6, x + 10, y + 11, main);
        Gui.func_73734_a(x + 14, y + 6, x + 16, y + 11, main);
        Gui.func_73734_a(x + 10, y + 10, x + 15, y + 12, main);
        Gui.func_73734_a(x + 11, y + 6, x + 13, y + 10, dark);

        // gloss
        Gui.func_73734_a(x + 3, y + 5, x + 7, y + 6, shine);
        Gui.func_73734_a(x + 10, y + 4, x + 14, y + 5, shine);
    }

    /**
     * Immutable snapshot of one live timer, taken for a single frame.
     */
    private static final class GrappleRow {
        private final String state;
        private final long remaining;
        private final int max;

        private GrappleRow(String state, long remaining, int max) {
            this.state = state;
            this.remaining = remaining;
            this.max = max;
        }
    }
}
