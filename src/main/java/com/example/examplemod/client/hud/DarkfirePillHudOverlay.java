/*
 * Draws a client-side darkfire panel after the hotbar overlay each frame. onHud picks a host stack
 * through findDarkfireHudHost and reads the ability type and charge from its NBT. It then draws
 * the stack icon, a text line and one set of bars chosen by that type. Type tests are prefix
 * matches on a colour-stripped, tag-stripped, lower-cased type string. Hold progress arrives
 * through the static setters into volatile fields that onHud clears each frame when the type does
 * not match, and every timer bar compares tag end ticks against the single `now` that onHud passes
 * down.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.client.fractured.FracturedKeyHandler;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Darkfire HUD: shows the selected darkfire ability with its charge, hold and timer bars.
 *
 * NOTE:
 * - Uses ExampleMod.GEM_ICONS (FLAT = META 24, ANIM = META 25) and draws on Post(HOTBAR).
 * - We still draw a normal item icon (+overlay) + our custom overlays.
 */
@SideOnly(Side.CLIENT)
public class DarkfirePillHudOverlay {

    // ------------------------------------------------------------------------
    // Render helpers
    // ------------------------------------------------------------------------

    private static final RenderItem RI = new RenderItem();

    // ------------------------------------------------------------------------
    // Config
    // ------------------------------------------------------------------------

    private static final int META_DARKFIRE_FLAT = 24;
    /**
     * A GEM_ICONS stack with either of these metadata values counts as a darkfire gem in
     * isHeldDarkfirePill before any NBT is looked at.
     */
    private static final int META_DARKFIRE_ANIM = 25;

    /**
     * Canonical type key; readDarkfireType and isHeldDarkfirePill try it before their alternate
     * spellings.
     */
    private static final String TAG_DARKFIRE_TYPE = "HexDarkFireType";
    /**
     * Charge and maximum are read as ints in onHud; for Ember Detonation each falls back to an
     * ember-specific key when this one is absent.
     */
    private static final String TAG_DF_CHARGE     = "HexDarkFireCharge";
    private static final String TAG_DF_CHARGE_MAX = "HexDarkFireChargeMax";

    // Ember detonation / shadow trail cooldown tags
    private static final String TAG_EMBER_DET_CD_START = "HexDF_EmberDetCDStart";
    /**
     * End values are absolute ticks compared against now; Max values are full cooldown lengths
     * used as the fill denominator.
     */
    private static final String TAG_EMBER_DET_CD_END   = "HexDF_EmberDetCDEnd";
    private static final String TAG_EMBER_DET_CD_MAX   = "HexDF_EmberDetCDMax";
    /**
     * Read only through getShadowTrailCdEnd and getShadowTrailCdMax, which turn any read failure
     * into 0, meaning no cooldown.
     */
    private static final String TAG_SHADOWTRAIL_CD_END = "HexDF_ShadowTrailCDEnd";
    private static final String TAG_SHADOWTRAIL_CD_MAX = "HexDF_ShadowTrailCDMax";
    // Ember HUD input state
    private static long EMBER_LAST_WORLD_TICK = -1L;

    /**
     * Used when the charge maximum is missing, zero or negative, so the percent division always
     * has a positive divisor; charge 250 with no max key shows 25%.
     */
    private static final int DEFAULT_MAX = 1000;

    // Layout
    private static final int BAR_W = 104;

    // Top UI (charge)
    private static final int HUD_Y_OFFSET = 12;
    /**
     * Offsets are relative to baseY in the hotbar layout: with HUD_Y_OFFSET 12, baseY is screen
     * height minus 72, the text sits 22 px above it and the 3 px flame bar starts 14 px below it.
     */
    private static final int TEXT_Y_DELTA = -22;
    private static final int FLAME_Y_DELTA = 14;
    private static final int FLAME_BAR_H = 3;

    // Blackflame Burn hold charge (0..1)
    private static volatile float HOLD_PCT_0_TO_1 = -1f;

    // Blackflame Burn rapid hold (0..2)
    private static volatile float RAPID_PCT_0_TO_2 = -1f;

    // Ember Detonation hold charge (0..1)
    private static volatile float EMBER_HOLD_PCT_0_TO_1 = -1f;

    /**
     * NaN and infinite input become 0 and the rest is clamped to 0..1, so every value stored here
     * is a drawable fraction; -1 means no hold and is written only by clearEmberHold, and the
     * field is volatile so the read in onHud sees the latest write.
     */
    public static void setEmberHoldPct(float pct0to1) {
        if (Float.isNaN(pct0to1) || Float.isInfinite(pct0to1)) pct0to1 = 0f;
        if (pct0to1 < 0f) pct0to1 = 0f;
        if (pct0to1 > 1f) pct0to1 = 1f;
        EMBER_HOLD_PCT_0_TO_1 = pct0to1;
    }

    /**
     * A negative value hides the ember hold bar; onHud also calls this every frame in which the
     * resolved type is not Ember Detonation.
     */
    public static void clearEmberHold() {
        EMBER_HOLD_PCT_0_TO_1 = -1f;
    }

    /**
     * Same clamping as setEmberHoldPct; onHud draws this single hold bar only while
     * RAPID_PCT_0_TO_2 is negative, since the rapid hold takes precedence.
     */
    public static void setHoldPct(float pct0to1) {
        if (Float.isNaN(pct0to1) || Float.isInfinite(pct0to1)) pct0to1 = 0f;
        if (pct0to1 < 0f) pct0to1 = 0f;
        if (pct0to1 > 1f) pct0to1 = 1f;
        HOLD_PCT_0_TO_1 = pct0to1;
    }

    /**
     * After clearing, a Blackflame Burn panel shows no hold bar unless a rapid hold value is set.
     */
    public static void clearHold() {
        HOLD_PCT_0_TO_1 = -1f;
    }

    /**
     * Writing a rapid value also clears the single hold value, so the two hold displays never
     * coexist; for example 1.4 draws a full first bar and a second bar 40% filled.
     */
    public static void setRapidHoldPct(float pct0to2) {
        // clamp 0..2 (0..1 fills first bar, 1..2 fills second bar)
        if (pct0to2 < 0f) pct0to2 = 0f;
        if (pct0to2 > 2f) pct0to2 = 2f;
        RAPID_PCT_0_TO_2 = pct0to2;
        HOLD_PCT_0_TO_1 = -1f;
    }

    /**
     * Once this is negative, onHud falls back to HOLD_PCT_0_TO_1 when that is non-negative.
     */
    public static void clearRapidHold() {
        RAPID_PCT_0_TO_2 = -1f;
    }


    /**
     * Hold bars are 2 px tall and start 2 px below the 3 px flame bar, at flameY + 5.
     */
    private static final int HOLD_BAR_H = 2;
    private static final int HOLD_GAP_Y = 2;

    // ------------------------------------------------------------------------
    // Main HUD hook
    // ------------------------------------------------------------------------
    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        // The handler only acts on the post-hotbar event, so the panel is drawn once per frame on
        // top of the hotbar.
        if (event == null) return;

        // Draw once per frame, after the hotbar
        if (event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;

        // All three client objects must exist before anything is drawn; if any is missing, the
        // frame is skipped.
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;

        // Hide HUD when a GUI is open (prevents darkfire HUD from drawing over menus/containers).
        if (mc.field_71462_r != null) return;

        EntityPlayer p = mc.field_71439_g;
        // This long is the single clock for flame animation and every timer comparison below,
        // passed to each helper so all bars in one frame agree.
        long now = mc.field_71441_e.func_82737_E();

        // Host-resolve once; reuse everywhere
        ItemStack held = findDarkfireHudHost(p, now);
        // If neither the selection nor active-timer discovery yields a stack, nothing is drawn.
        if (held == null) return;

        // The tag may be null; each reader below returns empty or zero for a null tag.
        NBTTagCompound tag = held.func_77978_p();

        // Icon
        final ItemStack icon;
        // A GEM_ICONS host is redrawn as a new count-one stack with the same metadata and no tag;
        // any other host is duplicated and forced to a count of one before drawing.
        if (held.func_77973_b() == ExampleMod.GEM_ICONS) {
            icon = new ItemStack(ExampleMod.GEM_ICONS, 1, held.func_77960_j());
        } else {
            icon = held.func_77946_l();
            icon.field_77994_a = 1;
        }

        // Type from tags, falling back to the display name
        String type = readDarkfireType(tag);
        // An empty tag type falls back to the colour-stripped display name, then to the literal
        // "Darkfire", so the type tests and forceDarkName always receive non-empty text.
        if (type.length() == 0) {
            type = stripColor(held.func_82833_r());
            if (type.length() == 0) type = "Darkfire";
        }

        // At most one of these flags is true for a given string, because each test requires a
        // different prefix and none of the prefixes starts another.
        final boolean isBlackflame = isBlackflameBurn(type);
        final boolean isCinder = isCinderWeakness(type);
        final boolean isAshen = isAshenLifesteal(type);
        final boolean isEmber = isEmberDetonation(type);
        final boolean isShadow = isShadowflameTrail(type);

        // Requires DARKFIRE selected, except for Ashen/Cinder which use the timer tray.
        final boolean darkSelected = isDarkfireSelected(p);
        // Ashen Lifesteal and Cinder Weakness draw even when another family is selected because
        // they use the passive tray; every other type requires DARKFIRE to be the selected family.
        if (!darkSelected && !isAshen && !isCinder) return;
        final boolean trayMode = isAshen || isCinder;

        // Ashen: only visible while its buff or cooldown is running
        if (isAshen && !shouldShowAshenHud(now, tag)) return;


        // Input-state reset when selection changes
        if (!isBlackflame) { clearHold(); clearRapidHold(); }
        // Because this reset runs every frame, a hold value set for one ability disappears on the
        // first frame another type resolves; for example, switching from Ember Detonation to
        // Shadowflame Trail hides the ember hold bar at once.
        if (!isEmber) { clearEmberHold(); }

        // Plain type text gets the §5 prefix here, and styled text passes through unchanged.
        final String baseLine = forceDarkName(type);

        // Only display percent for Blackflame Burn, Ember Detonation, or Shadowflame Trail
        float pct = 0f;
        // Timer-only types keep pct at 0 and show no percent.
        int pctInt = 0;

        if (isBlackflame || isEmber || isShadow) {
            int charge = 0;
            int max = DEFAULT_MAX;

            // The shared charge key wins whenever present; the ember keys are consulted only when
            // it is absent and the type is Ember Detonation.
            if (tag != null) {
                if (tag.func_74764_b(TAG_DF_CHARGE)) {
                    charge = tag.func_74762_e(TAG_DF_CHARGE);
                } else if (isEmber && tag.func_74764_b("HexDF_EmberCharge")) {
                    charge = tag.func_74762_e("HexDF_EmberCharge");
                }

                if (tag.func_74764_b(TAG_DF_CHARGE_MAX)) {
                    max = tag.func_74762_e(TAG_DF_CHARGE_MAX);
                } else if (isEmber && tag.func_74764_b("HexDF_EmberChargeMax")) {
                    max = tag.func_74762_e("HexDF_EmberChargeMax");
                }
            }

            // Bad tag values are normalised here: charge 1500 with max 1200 becomes pct 1.0 and
            // 100%, while charge 300 with max 0 is measured against 1000 and shows 30%.
            if (max <= 0) max = DEFAULT_MAX;
            if (charge < 0) charge = 0;
            if (charge > max) charge = max;

            pct = (max > 0) ? (charge / (float) max) : 0f;
            if (pct < 0f) pct = 0f;
            if (pct > 1f) pct = 1f;

            // The percent is rounded rather than truncated, so a fraction of 0.666 displays as 67.
            pctInt = Math.round(pct * 100.0f);
        }

        // Display line (selected ability)
        final String displayLineCore = "§5Darkfire§r: " + baseLine;
        final String displayLine;
        if (isBlackflame || isEmber || isShadow) {
            // Only the three charge types append the grey percent; the timer types show just the
            // ability name.
            displayLine = displayLineCore + " §7" + pctInt + "%";
        } else {
            displayLine = displayLineCore;
        }

        // sw and sh are scaled GUI dimensions, and every coordinate below is in the same scaled
        // space.
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int sw = sr.func_78326_a();
        int sh = sr.func_78328_b();

        // Tray placement for timer abilities, otherwise above the hotbar
        final int baseX;
        final int iconX;
        final int iconY;
        final int textY;
        final int flameY;
        if (trayMode) {
            // A 48 px block is reserved from HexPassiveProcTray, with the text at its top, the
            // first timer bar 18 px lower and the icon 2 px above the top and 18 px left of the
            // text.
            int topY = HexPassiveProcTray.allocTopY(mc, event, p, 48);
            baseX = HexPassiveProcTray.baseX(sr, BAR_W);
            final int baseY = topY + 10;
            iconX = baseX - 18;
            iconY = baseY - 12;
            textY = topY;
            flameY = topY + 18;
        } else {
            // Hotbar layout example: on a 320 by 240 scaled screen, baseX = 160 - 52 = 108 and
            // baseY = 168, which puts the text at y 146, the flame bar at y 182 and the icon at
            // (90, 143).
            baseX = (sw / 2) - (BAR_W / 2);
            final int baseY = sh - 60 - HUD_Y_OFFSET;
            iconX = baseX - 18;
            iconY = baseY - 25;
            textY = baseY + TEXT_Y_DELTA;
            flameY = baseY + FLAME_Y_DELTA;
        }

        // Wrap custom drawing in attrib + matrix guards.
        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);

        // All drawing below is bracketed by an attribute push and a modelview push; the outer
        // finally pops both and restores the saved matrix mode, so an exception inside any bar
        // helper still returns GL state to how the hotbar pass left it.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            GL11.glColor4f(1f, 1f, 1f, 1f);

            // Draw item icon (inventory-style) + overlay
            RenderHelper.func_74520_c();
            // Both item passes run inside this try, and the finally then turns off lighting and
            // rescale-normal and resets the colour, so the flat Gui rectangles drawn next are not
            // shaded by state those passes left on.
            try {
                RI.func_82406_b(mc.field_71466_p, mc.func_110434_K(), icon, iconX, iconY);
                RI.func_77021_b(mc.field_71466_p, mc.func_110434_K(), icon, iconX, iconY);
            } finally {
                // Restore GL state we changed
                RenderHelper.func_74518_a();
                GL11.glDisable(GL11.GL_LIGHTING);
                GL11.glDisable(GL12.GL_RESCALE_NORMAL);
                GL11.glColor4f(1f, 1f, 1f, 1f);
            }

            // Line 1: text
            mc.field_71466_p.func_78261_a(displayLine, baseX, textY, 0xFFFFFF);

            // Charged bar for charge pills
            if (isBlackflame) {
                // Hold bars stack directly under the flame bar, and the rapid pair wins when both
                // hold values are non-negative.
                drawBlackFlameBar(baseX, flameY, BAR_W, FLAME_BAR_H, pct, now);

                if (RAPID_PCT_0_TO_2 >= 0f) {
                    int holdY = flameY + FLAME_BAR_H + HOLD_GAP_Y;
                    drawRapidHoldBars(baseX, holdY, BAR_W, HOLD_BAR_H, RAPID_PCT_0_TO_2);
                } else if (HOLD_PCT_0_TO_1 >= 0f) {
                    int holdY = flameY + FLAME_BAR_H + HOLD_GAP_Y;
                    drawHoldBars(baseX, holdY, BAR_W, HOLD_BAR_H, HOLD_PCT_0_TO_1);
                }
            } else if (isShadow) {
                // Flame charge bar for Shadowflame Trail
                drawBlackFlameBar(baseX, flameY, BAR_W, FLAME_BAR_H, pct, now);

                // Cooldown bar (only while the cooldown runs)
                int barY = flameY + FLAME_BAR_H + HOLD_GAP_Y;
                // A negative fill means no shadow trail cooldown is running, so the cooldown bar
                // is left out entirely.
                float cdFill = getShadowTrailCooldownFill(held, now);
                if (cdFill >= 0f) {
                    drawShadowflameCooldownBar(baseX, barY, BAR_W, FLAME_BAR_H, cdFill, now);
                }
            } else if (isEmber) {
                // Charge bar
                drawEmberChargeBar(baseX, flameY, BAR_W, FLAME_BAR_H, pct, now);

                // Further bars go below the charge bar
                int barY = flameY + FLAME_BAR_H + HOLD_GAP_Y;

                // Hold-to-fill bar while charging Ember Detonation
                if (EMBER_HOLD_PCT_0_TO_1 >= 0f) {
                    // The cooldown row moves down one bar height plus gap only when this hold bar
                    // is drawn, so the cooldown bar never leaves an empty row above itself.
                    drawMiniBar(baseX, barY, BAR_W, FLAME_BAR_H, EMBER_HOLD_PCT_0_TO_1, 0xAA000000, 0xFF111111, 0xFFFF6A00);
                    barY += (FLAME_BAR_H + HOLD_GAP_Y);
                }

                // The fill grows toward 1 as the detonation cooldown nears its end, and -1 hides
                // the bar.
                float cdFill = getEmberDetCooldownFill(held, now);
                if (cdFill >= 0f) {
                    drawMiniBar(baseX, barY, BAR_W, FLAME_BAR_H, cdFill, 0xAA000000, 0xFF111111, 0xFF7A1BFF);
                }
            } else if (isCinder) {
                // Cinder Weakness timers
                drawCinderTimerBars(mc, baseX, flameY, BAR_W, now, tag);
            } else if (isAshen) {
                // Ashen Lifesteal timers
                drawAshenTimerBars(mc, baseX, flameY, BAR_W, now, tag);
            }

        } finally {
            // Reset the current color before restoring state.
            GL11.glColor4f(1f, 1f, 1f, 1f);

            // The matrix is popped while modelview is still current, before the attribute pop, so
            // it pops the same stack that was pushed above.
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }

/**
 * The family string is compared ignoring case, and an empty string or any exception while reading
 * it counts as not selected.
 */
private static boolean isDarkfireSelected(EntityPlayer p) {
    if (p == null) return false;
    try {
        String s = p.getEntityData().func_74779_i("HexSelFamily");
        return (s != null && s.length() > 0 && "DARKFIRE".equalsIgnoreCase(s));
    } catch (Throwable ignored) {
        return false;
    }
}
/**
 * Maps a value into 0..1; used by both cooldown-fill helpers and drawMiniBar.
 */
private static float clamp01(float v) {
    if (v < 0f) return 0f;
    if (v > 1f) return 1f;
    return v;
}


/**
 * Tries the static GameSettings check on the binding first; if that throws, it asks the binding
 * object directly, and a second failure yields false.
 */
private static boolean isUseKeyDown(Minecraft mc) {
    if (mc == null || mc.field_71474_y == null) return false;
    try {
        return GameSettings.func_100015_a(mc.field_71474_y.field_74313_G);
    } catch (Throwable ignored) {
        try {
            return mc.field_71474_y.field_74313_G.func_151470_d();
        } catch (Throwable ignored2) {
            return false;
        }
    }
}
/**
 * Returns 0 for a null stack, a stack that fails the tag check, or any read failure, and
 * getEmberDetCooldownFill treats 0 as no cooldown.
 */
private static long getEmberDetCdEnd(ItemStack stack) {
    try {
        if (stack == null || !stack.func_77942_o()) return 0L;
        return stack.func_77978_p().func_74763_f(TAG_EMBER_DET_CD_END);
    } catch (Throwable ignored) {
        return 0L;
    }
}

/**
 * Same fallbacks as getEmberDetCdEnd; a zero max also hides the bar, since the fill helper needs a
 * positive denominator.
 */
private static long getEmberDetCdMax(ItemStack stack) {
    try {
        if (stack == null || !stack.func_77942_o()) return 0L;
        return stack.func_77978_p().func_74763_f(TAG_EMBER_DET_CD_MAX);
    } catch (Throwable ignored) {
        return 0L;
    }
}

/**
 * Fill rises from 0 toward 1 as the cooldown runs out: with max 100, end 1000 and now 940, remain
 * is 60 and fill is 0.4. The result is -1 once now reaches end or when either tag is missing, and
 * a remain larger than max is clamped to 0.
 */
private static float getEmberDetCooldownFill(ItemStack stack, long nowTick) {
    long end = getEmberDetCdEnd(stack);
    long max = getEmberDetCdMax(stack);
    if (end <= 0L || max <= 0L) return -1f;
    if (nowTick < 0L) return -1f;
    if (nowTick >= end) return -1f;
    long remain = end - nowTick;

    float fill = 1.0f - ((float) remain / (float) max);
    return clamp01(fill);
}


/**
 * Returns 0 when there is no stack, no tag or a read error, and 0 means no shadow trail cooldown.
 */
private static long getShadowTrailCdEnd(ItemStack stack) {
    try {
        if (stack == null || !stack.func_77942_o()) return 0L;
        return stack.func_77978_p().func_74763_f(TAG_SHADOWTRAIL_CD_END);
    } catch (Throwable ignored) {
        return 0L;
    }
}

/**
 * A zero or missing max makes getShadowTrailCooldownFill return -1, hiding the bar.
 */
private static long getShadowTrailCdMax(ItemStack stack) {
    try {
        if (stack == null || !stack.func_77942_o()) return 0L;
        return stack.func_77978_p().func_74763_f(TAG_SHADOWTRAIL_CD_MAX);
    } catch (Throwable ignored) {
        return 0L;
    }
}

/**
 * Same arithmetic as the ember version using the shadow trail keys: with max 200, end 5200 and now
 * 5050, remain is 150 and fill is 0.25.
 */
private static float getShadowTrailCooldownFill(ItemStack stack, long nowTick) {
    long end = getShadowTrailCdEnd(stack);
    long max = getShadowTrailCdMax(stack);
    if (end <= 0L || max <= 0L) return -1f;
    if (nowTick < 0L) return -1f;
    if (nowTick >= end) return -1f;
    long remain = end - nowTick;
    float fill = 1.0f - ((float) remain / (float) max);
    return clamp01(fill);
}

/**
 * Puts the ember tick marker back to its initial value of -1.
 */
private static void resetEmberInputState() {
    EMBER_LAST_WORLD_TICK = -1L;
}

/**
 * Only the type flag is consulted, and the ember hold is cleared when the type is not Ember
 * Detonation.
 */
private static void tickEmberInput(Minecraft mc, ItemStack held, boolean isEmber, long nowTick) {
    if (!isEmber) clearEmberHold();
}

/**
 * Draws an outer rectangle, an inner background inset 1 px on every side, then a fill of
 * floor(inner width times pct); with w 104 and pct 0.5 that is 51 of the 102 inner pixels.
 */
private static void drawMiniBar(int x, int y, int w, int h, float pct, int border, int bg, int fill) {
    pct = clamp01(pct);
    Gui.func_73734_a(x, y, x + w, y + h, border);
    Gui.func_73734_a(x + 1, y + 1, x + w - 1, y + h - 1, bg);
    int fw = (int) Math.floor((w - 2) * (double) pct);
    if (fw > 0) Gui.func_73734_a(x + 1, y + 1, x + 1 + fw, y + h - 1, fill);
}

/**
 * Search order is the held darkfire item, then the selected host or socket when the family is
 * DARKFIRE, then darkfire gems socketed in the held item, then each of four armor slots, checking
 * the armor item itself before its sockets. A non-empty family other than DARKFIRE ends the search
 * with null before any fallback.
 */
private static ItemStack findDarkfirePillHeldOrSocketed(EntityPlayer p) {
        if (p == null) return null;

        ItemStack held = p.func_71045_bC();
        if (isHeldDarkfirePill(held)) return held;

        // Enforce selection gating: if HexSel says another family, don't show darkfire HUD.
        // If player selected DARKFIRE, prefer selected HOST/SOCKET if it is darkfire.
        // All selection reads are guarded (client-side safe).
        String selFam = "";
        // A failed read leaves the family empty, which lets discovery run.
        try { selFam = p.getEntityData().func_74779_i("HexSelFamily"); } catch (Throwable ignored) {}
        if (selFam != null && selFam.length() > 0 && !"DARKFIRE".equals(selFam)) {
            // Only enforce gating when a valid selection exists; otherwise allow normal discovery.
            return null;
        }

        // If selection says DARKFIRE, use the selected host/socket if it points at darkfire
        if ("DARKFIRE".equals(selFam)) {
            // If reading the socket index fails, it stays at -1, which resolveSelectedOrbStack
            // takes as selecting the host itself rather than a socket.
            int hk = 0, hs = 0, si = -1;
            try { hk = p.getEntityData().func_74762_e("HexSelHostKind"); } catch (Throwable ignored) {}
            try { hs = p.getEntityData().func_74762_e("HexSelHostSlot"); } catch (Throwable ignored) {}
            try { si = p.getEntityData().func_74762_e("HexSelSocketIdx"); } catch (Throwable ignored) {}

            // The selection is used only if it resolves to something that passes the darkfire
            // test; otherwise discovery continues.
            ItemStack chosen = resolveSelectedOrbStack(p, hk, hs, si);
            if (isHeldDarkfirePill(chosen)) return chosen;
        }

        // Fallback discovery: held socketed darkfire
        ItemStack fromHeld = findSocketedDarkfireInHost(held);
        if (fromHeld != null) return fromHeld;

        // Fallback discovery: armor (socketed darkfire)
        for (int slot = 0; slot < 4; slot++) {
            ItemStack armor = p.func_82169_q(slot);
            if (isHeldDarkfirePill(armor)) return armor;
            ItemStack fromArmor = findSocketedDarkfireInHost(armor);
            if (fromArmor != null) return fromArmor;
        }

        return null;
    }

/**
 * Host kind 0 takes the held stack, and kind 1 takes an index into the inventory array
 * field_70460_b after a bounds check. Any other kind or an out-of-range slot gives null. A
 * negative socket index returns the host, otherwise HexSocketAPI supplies the gem at that index,
 * and any exception yields null.
 */
private static ItemStack resolveSelectedOrbStack(EntityPlayer player, int hostKind, int hostSlot, int socketIdx) {
        try {
            if (player == null) return null;

            ItemStack host = null;
            if (hostKind == 0) host = player.func_71045_bC();
            else if (hostKind == 1 && player.field_71071_by != null && player.field_71071_by.field_70460_b != null
                    && hostSlot >= 0 && hostSlot < player.field_71071_by.field_70460_b.length) {
                host = player.field_71071_by.field_70460_b[hostSlot];
            }

            if (host == null) return null;

            if (socketIdx < 0) return host; // carrier/host virtual selection
            return HexSocketAPI.getGemAt(host, socketIdx);
        } catch (Throwable ignored) {
            return null;
        }
}


/**
 * HUD host resolver (client-side):
 *  1) The selected darkfire HUD stack wins when there is one.
 *  2) Discovery fallback scans held + armor hosts and their darkfire sockets for active timers.
 */
private static ItemStack findDarkfireHudHost(EntityPlayer p, long now) {
        // Unlike findDarkfirePillHeldOrSocketed, discovery here needs an active debuff or cooldown
        // timer, so an unselected gem with no running timer draws nothing.
        if (p == null) return null;

        // 1) Selection first.
        try {
            // An exception from the key handler falls through to discovery instead of cancelling
            // the frame.
            ItemStack sel = FracturedKeyHandler.getSelectedHudStackOfKind(p, "darkfire");
            if (sel != null) return sel;
        } catch (Throwable ignored) {}

        // 2) Discovery fallback: held pill.
        ItemStack held = null;
        try { held = p.func_71045_bC(); } catch (Throwable ignored) {}

        // A held darkfire item is returned only while one of its HUD timers is running; otherwise
        // its sockets are searched next.
        if (isHeldDarkfirePill(held) && hasAnyDarkfireTimerActive(now, held.func_77978_p())) {
            return held;
        }

        ItemStack fromHeld = findSocketedDarkfireWithActiveTimers(p.func_71045_bC(), now);
        if (fromHeld != null) return fromHeld;

        // Every entry of the field_70460_b array is scanned, and the first socketed gem with a
        // running timer wins.
        if (p.field_71071_by != null && p.field_71071_by.field_70460_b != null) {
            for (int i = 0; i < p.field_71071_by.field_70460_b.length; i++) {
                ItemStack armor = p.field_71071_by.field_70460_b[i];
                ItemStack fromArmor = findSocketedDarkfireWithActiveTimers(armor, now);
                if (fromArmor != null) return fromArmor;
            }
        }

        return null;
    }


/**
 * Walks sockets from 0 up to the filled count and returns the first darkfire gem whose tag has a
 * running timer; an exception from the socket API ends the scan with null.
 */
private static ItemStack findSocketedDarkfireWithActiveTimers(ItemStack host, long now) {
        if (host == null) return null;
        try {
            int filled = HexSocketAPI.getSocketsFilled(host);
            for (int i = 0; i < filled; i++) {
                ItemStack gem = HexSocketAPI.getGemAt(host, i);
                if (!isHeldDarkfirePill(gem)) continue;
                NBTTagCompound tag = gem.func_77978_p();
                if (tag != null && hasAnyDarkfireTimerActive(now, tag)) return gem;
            }
        } catch (Throwable ignored) {}
        return null;
}


/**
 * A timer is running when its end tick is positive and strictly after now, and each end is taken
 * from the first present key among five spellings; for example, a debuff ending at tick 1200 is
 * already over when now is 1200.
 */
private static boolean hasAnyDarkfireTimerActive(long now, NBTTagCompound tag) {
        if (tag == null) return false;
        long debuffEnd = readLongAny(tag,
            "HexDarkFireHudDebuffEnd", "HexDarkFireHudDebuffEndT", "HexDarkFireHudDebuffEndTick",
            "HexDarkFireHudDebuffUntil", "HexDarkFireHudDebuffUntilT");
        long cdEnd = readLongAny(tag,
            "HexDarkFireHudCDEnd", "HexDarkFireHudCDEndT", "HexDarkFireHudCDEndTick",
            "HexDarkFireHudCDUntil", "HexDarkFireHudCDUntilT");
        return (debuffEnd > 0L && debuffEnd > now) || (cdEnd > 0L && cdEnd > now);
}


/**
 * Returns the first socketed darkfire gem whether or not any timer is running.
 */
private static ItemStack findSocketedDarkfireInHost(ItemStack host) {
        if (host == null) return null;
        try {
            int filled = HexSocketAPI.getSocketsFilled(host);
            for (int i = 0; i < filled; i++) {
                ItemStack gem = HexSocketAPI.getGemAt(host, i);
                if (isHeldDarkfirePill(gem)) return gem;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * A stack qualifies through GEM_ICONS metadata, then any of three type keys, then a stripped,
     * lower-cased display name containing "dark fire pill" or "darkfire", so any stack with such a
     * name passes.
     */
    private static boolean isHeldDarkfirePill(ItemStack s) {
        if (s == null) return false;

        if (s.func_77973_b() == ExampleMod.GEM_ICONS) {
            int m = s.func_77960_j();
            if (m == META_DARKFIRE_FLAT || m == META_DARKFIRE_ANIM) return true;
        }

        NBTTagCompound tag = s.func_77978_p();
        if (tag != null) {
            // Primary key (canonical)
            if (tag.func_74764_b(TAG_DARKFIRE_TYPE)) return true;

            // Tolerant fallbacks
            if (tag.func_74764_b("HexDarkfireType")) return true;
            if (tag.func_74764_b("HexDarkFireHudType")) return true;
        }

        // Name-based last resort
        String dn = stripColor(s.func_82833_r()).toLowerCase();
        if (dn.contains("dark fire pill")) return true;
        if (dn.contains("darkfire")) return true;

        return false;
    }

    /**
     * Returns the first non-blank trimmed value among the three keys; blank values fall through to
     * the next key, and an exception yields the empty string, which onHud replaces with the
     * display name.
     */
    private static String readDarkfireType(NBTTagCompound tag) {
        if (tag == null) return "";
        try {
            // Primary
            String t = safeStr(tag.func_74779_i(TAG_DARKFIRE_TYPE));
            if (t.length() > 0) return t;

            // Fallbacks
            if (tag.func_74764_b("HexDarkfireType")) {
                t = safeStr(tag.func_74779_i("HexDarkfireType"));
                if (t.length() > 0) return t;
            }
            if (tag.func_74764_b("HexDarkFireHudType")) {
                t = safeStr(tag.func_74779_i("HexDarkFireHudType"));
                if (t.length() > 0) return t;
            }

            return "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Text containing a section sign or '<' is returned as is; plain text gets the §5 prefix, so
     * "Ember Detonation" becomes "§5Ember Detonation".
     */
    private static String forceDarkName(String type) {
        String t = safeStr(type);
        if (t.length() == 0) return "§5Darkfire";
        if (t.indexOf('§') >= 0 || t.indexOf('<') >= 0) return t; // already styled
        return "§5" + t;
    }

    /**
     * Converts null to empty and trims, so callers can test length directly.
     */
    private static String safeStr(String s) {
        if (s == null) return "";
        return s.trim();
    }

    /**
     * Drops each section sign together with the character after it, then trims, so "§5Cinder
     * Weakness " becomes "Cinder Weakness"; a section sign at the very end is simply dropped.
     */
    private static String stripColor(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§') { i++; continue; }
            out.append(c);
        }
        return out.toString().trim();
    }

    /** Remove colour tags like <orange>...</orange> or <rgb:aaaaaa> */
    private static String stripHexTags(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length());
        // Everything from '<' through the next '>' is skipped, and an unclosed '<' drops the rest
        // of the string; the result is not trimmed, so callers trim it.
        boolean inTag = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') { inTag = true; continue; }
            if (inTag) {
                if (c == '>') inTag = false;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Blackflame Burn pill detection (name based). */
    private static boolean isBlackflameBurn(String type) {
        // Section codes are removed before angle tags and lower-casing comes last, so
        // "§5<orange>Blackflame Burn</orange>" normalises to "blackflame burn" and matches.
        String plain = stripHexTags(stripColor(type)).trim().toLowerCase();
        return plain.startsWith("blackflame burn");
    }


/** Shadowflame Trail pill detection (name based). */
boolean isShadowflameTrail(String type) {
    String plain = stripHexTags(stripColor(type)).trim().toLowerCase();
    // Accept either "Shadowflame Trail" or styled variants that start with it.
    return plain.startsWith("shadowflame trail");
}

/**
 * Prefix match on the same normalised form, so "Cinder Weakness II" matches.
 */
private static boolean isCinderWeakness(String type) {
    isAshenLifesteal(type);
    String plain = stripHexTags(stripColor(type)).trim().toLowerCase();
    return plain.startsWith("cinder weakness");
}

/**
 * Ashen Lifesteal drives both the tray placement and the visibility gate in onHud.
 */
private static boolean isAshenLifesteal(String type) {
        String plain = stripHexTags(stripColor(type)).trim().toLowerCase();
        return plain.startsWith("ashen lifesteal");
    }

/**
 * Matched types also read the ember-specific charge keys when the shared ones are missing.
 */
private static boolean isEmberDetonation(String type) {
        String plain = stripHexTags(stripColor(type)).trim().toLowerCase();
        return plain.startsWith("ember detonation");
    }

/**
 * Each timer's full length comes from an explicit max key, else from end minus start, else a
 * fallback: 140 ticks for the debuff and none for the cooldown, so a cooldown with unknown length
 * stays hidden. Example: debuff end 1140, start 1000 and no max give max 140; at now 1070, remain
 * is 70, fill is 0.5 and the label reads 3.5s.
 */
private static void drawCinderTimerBars(Minecraft mc, int x, int firstBarY, int w, long now, NBTTagCompound tag) {
        if (mc == null || mc.field_71466_p == null) return;

        // Debuff (hidden unless active)
        long debuffEnd = readLongAny(tag,
            "HexDarkFireHudDebuffEnd", "HexDarkfireHudDebuffEnd",
            "HexDarkFireHudDebuffUntil", "HexDarkfireHudDebuffUntil",
            "HexDF_CinderWeakUntilT", "HexDF_CinderWeakUntil", "HexDF_CinderUntil"
        );
        long debuffStart = readLongAny(tag, "HexDarkFireHudDebuffStart", "HexDarkfireHudDebuffStart");
        int debuffMax = readIntAny(tag, "HexDarkFireHudDebuffMax", "HexDarkfireHudDebuffMax", "HexDarkFireHudDebuffDur", "HexDarkfireHudDebuffDur");
        if (debuffMax <= 0 && debuffStart > 0L && debuffEnd > debuffStart) {
            long d = debuffEnd - debuffStart;
            if (d > 0L && d < Integer.MAX_VALUE) debuffMax = (int) d;
        }
        if (debuffMax <= 0) debuffMax = 140;

        // Remaining ticks are 0 once the end has passed, and the bar fill is remaining over full
        // length, so it empties as the timer runs.
        long debuffRem = (debuffEnd > 0L && debuffEnd > now) ? (debuffEnd - now) : 0L;
        float debuffPct = (debuffMax > 0) ? (debuffRem / (float) debuffMax) : 0f;
        if (debuffPct < 0f) debuffPct = 0f;
        if (debuffPct > 1f) debuffPct = 1f;

        // Cooldown (hidden unless active)
        long cdEnd = readLongAny(tag,
            "HexDarkFireHudCDEnd", "HexDarkfireHudCDEnd",
            "HexDarkFireHudCooldownEnd", "HexDarkfireHudCooldownEnd",
            "HexDarkFireHudCDUntil", "HexDarkfireHudCDUntil",
            "HexDF_CinderCDEnd", "HexDF_CinderCooldownUntil"
        );
        long cdStart = readLongAny(tag, "HexDarkFireHudCDStart", "HexDarkfireHudCDStart", "HexDarkFireHudCooldownStart", "HexDarkfireHudCooldownStart");
        int cdMax = readIntAny(tag, "HexDarkFireHudCDMax", "HexDarkfireHudCDMax", "HexDarkFireHudCooldownMax", "HexDarkfireHudCooldownMax", "HexDarkFireHudCDDur", "HexDarkfireHudCDDur");
        if (cdMax <= 0 && cdStart > 0L && cdEnd > cdStart) {
            long d = cdEnd - cdStart;
            if (d > 0L && d < Integer.MAX_VALUE) cdMax = (int) d;
        }
        if (cdMax <= 0) cdMax = 0;

        long cdRem = (cdEnd > 0L && cdEnd > now) ? (cdEnd - now) : 0L;
        float cdPct = (cdMax > 0) ? (cdRem / (float) cdMax) : 0f;
        if (cdPct < 0f) cdPct = 0f;
        if (cdPct > 1f) cdPct = 1f;

        final boolean showDebuff = (debuffEnd > 0L && debuffEnd > now);
        // The cooldown additionally waits until its start tick when one is set, so a staged
        // cooldown stays hidden until it begins.
        final boolean showCd = (cdEnd > 0L && cdEnd > now && cdMax > 0 && (cdStart <= 0L || now >= cdStart));

        if (!showDebuff && !showCd) return;

        final int barH = 3;
        final int labelH = 9;
        final int gap = 3;

        // Each label sits 9 px above its bar, and the second bar is placed 18 px lower so its
        // label clears the first bar.
        int y = firstBarY;

        if (showDebuff) {
            final int labelY = y - labelH;
            drawLabeledTime(mc, x, labelY, w, "§7Debuff", debuffRem, true);
            drawAnimatedTimerBar(
                x, y, w, barH, debuffPct, now,
                0xAA444444, 0xAA2B0033,
                0xAA7A7A7A, 0xAA4A0054
            );
            y += 18;
        }

        if (showCd) {
            final int labelY = y - labelH;
            drawLabeledTime(mc, x, labelY, w, "§7Cooldown", cdRem, true);
            drawAnimatedTimerBar(
                x, y, w, barH, cdPct, now,
                0xAA8A0000, 0xAA2B0033,
                0xAAFF2A2A, 0xAA4A0054
            );
        }
    }


/**
 * Applies the same end, start and max test as the drawers but over its own key lists; here the
 * cooldown needs an explicit max key, because no length is derived from start and end.
 */
private static boolean shouldShowAshenHud(long now, NBTTagCompound tag) {
        if (tag == null) return false;

        long debuffEnd = readLongAny(tag,
            "HexDarkFireHudDebuffEnd", "HexDarkFireHudDebuffEndT", "HexDarkFireHudDebuffEndTick",
            "HexDarkFireHudDebuffUntil", "HexDarkFireHudDebuffUntilT"
        );
        long cdEnd = readLongAny(tag,
            "HexDarkFireHudCDEnd", "HexDarkFireHudCDEndT", "HexDarkFireHudCDEndTick",
            "HexDarkFireHudCDUntil", "HexDarkFireHudCDUntilT"
        );

        // If a timer is staged but not started (start > now), treat it as not displayable yet.
        long cdStart = readLongAny(tag,
            "HexDarkFireHudCDStart", "HexDarkFireHudCDStartT", "HexDarkFireHudCDStartTick"
        );
        int cdMax = readIntAny(tag, "HexDarkFireHudCDMax", "HexDarkFireHudCDMaxTicks");

        boolean showBuff = debuffEnd > 0L && debuffEnd > now;
        boolean showCd = cdEnd > 0L && cdEnd > now && cdMax > 0 && (cdStart <= 0L || now >= cdStart);
        return showBuff || showCd;
}

/**
 * Ashen Lifesteal timers:
 * - Buff bar
 * - Cooldown bar
 */
private static void drawAshenTimerBars(Minecraft mc, int x, int firstBarY, int w, long now, NBTTagCompound tag) {
        if (mc == null || mc.field_71466_p == null) return;

        // Buff (hidden unless active)
        long debuffEnd = readLongAny(tag,
            "HexDarkFireHudDebuffEnd", "HexDarkfireHudDebuffEnd",
            "HexDarkFireHudDebuffUntil", "HexDarkfireHudDebuffUntil",
            "HexDF_CinderWeakUntilT", "HexDF_CinderWeakUntil", "HexDF_CinderUntil"
        );
        long debuffStart = readLongAny(tag, "HexDarkFireHudDebuffStart", "HexDarkfireHudDebuffStart");
        int debuffMax = readIntAny(tag, "HexDarkFireHudDebuffMax", "HexDarkfireHudDebuffMax", "HexDarkFireHudDebuffDur", "HexDarkfireHudDebuffDur");
        if (debuffMax <= 0 && debuffStart > 0L && debuffEnd > debuffStart) {
            long d = debuffEnd - debuffStart;
            if (d > 0L && d < Integer.MAX_VALUE) debuffMax = (int) d;
        }
        // Same derivation as the Cinder debuff: explicit max, else end minus start, else 140
        // ticks.
        if (debuffMax <= 0) debuffMax = 140;

        long debuffRem = (debuffEnd > 0L && debuffEnd > now) ? (debuffEnd - now) : 0L;
        float debuffPct = (debuffMax > 0) ? (debuffRem / (float) debuffMax) : 0f;
        if (debuffPct < 0f) debuffPct = 0f;
        if (debuffPct > 1f) debuffPct = 1f;

        // Cooldown (hidden unless active)
        long cdEnd = readLongAny(tag,
            "HexDarkFireHudCDEnd", "HexDarkfireHudCDEnd",
            "HexDarkFireHudCooldownEnd", "HexDarkfireHudCooldownEnd",
            "HexDarkFireHudCDUntil", "HexDarkfireHudCDUntil",
            "HexDF_CinderCDEnd", "HexDF_CinderCooldownUntil"
        );
        long cdStart = readLongAny(tag, "HexDarkFireHudCDStart", "HexDarkfireHudCDStart", "HexDarkFireHudCooldownStart", "HexDarkfireHudCooldownStart");
        int cdMax = readIntAny(tag, "HexDarkFireHudCDMax", "HexDarkfireHudCDMax", "HexDarkFireHudCooldownMax", "HexDarkfireHudCooldownMax", "HexDarkFireHudCDDur", "HexDarkfireHudCDDur");
        if (cdMax <= 0 && cdStart > 0L && cdEnd > cdStart) {
            long d = cdEnd - cdStart;
            if (d > 0L && d < Integer.MAX_VALUE) cdMax = (int) d;
        }
        // With no max key and no usable start, the cooldown length stays 0 and showCd is false.
        if (cdMax <= 0) cdMax = 0;

        long cdRem = (cdEnd > 0L && cdEnd > now) ? (cdEnd - now) : 0L;
        float cdPct = (cdMax > 0) ? (cdRem / (float) cdMax) : 0f;
        if (cdPct < 0f) cdPct = 0f;
        if (cdPct > 1f) cdPct = 1f;

        final boolean showDebuff = (debuffEnd > 0L && debuffEnd > now);
        final boolean showCd = (cdEnd > 0L && cdEnd > now && cdMax > 0 && (cdStart <= 0L || now >= cdStart));

        if (!showDebuff && !showCd) return;

        final int barH = 3;
        final int labelH = 9;
        final int gap = 3;

        int y = firstBarY;

        if (showDebuff) {
            final int labelY = y - labelH;
            // The Ashen buff uses a green label and its own palette, and the layout matches the
            // Cinder bars.
            drawLabeledTime(mc, x, labelY, w, "§aBuff", debuffRem, true);
            drawAnimatedTimerBar(
                x, y, w, barH, debuffPct, now,
                0xAA003344, 0xAA001122,
                0xAA33CCFF, 0xAA4A0054
            );
            y += 18;
        }

        if (showCd) {
            final int labelY = y - labelH;
            drawLabeledTime(mc, x, labelY, w, "§7Cooldown", cdRem, true);
            drawAnimatedTimerBar(
                x, y, w, barH, cdPct, now,
                0xAA8A0000, 0xAA2B0033,
                0xAAFF2A2A, 0xAA4A0054
            );
        }
    }

/**
 * The left label is drawn at x and the right text is right-aligned to end at x + w using its
 * measured font width; passing false for hasTimer shows "--" instead of seconds.
 */
private static void drawLabeledTime(Minecraft mc, int x, int y, int w, String left, long ticks, boolean hasTimer) {
        String right = hasTimer ? ("§f" + formatSeconds(ticks) + "s") : "§8--";

        mc.field_71466_p.func_78261_a(left, x, y, 0xFF_FF_FF);
        int rw = mc.field_71466_p.func_78256_a(right);
        int rx = x + w - rw;
        mc.field_71466_p.func_78261_a(right, rx, y, 0xFF_FF_FF);
    }

/**
 * Uses opaque colours, while the Cinder and Ashen timer palettes are translucent.
 */
private static void drawShadowflameCooldownBar(int x, int y, int w, int h, float fill0to1, long nowT) {
        // Same animated strip as other timer bars; blue palette.
        int cA = 0xFF2AE8FF;
        int cB = 0xFF2A5BFF;
        int sparkA = 0xCC7FFBFF;
        int sparkB = 0xCC2A5BFF;
        drawAnimatedTimerBar(x, y, w, h, fill0to1, nowT, cA, cB, sparkA, sparkB);
    }

/**
 * Shared animated fill strip for timer bars.
 * - pct0to1: portion of width to fill.
 */
private static void drawAnimatedTimerBar(int x, int y, int w, int h, float pct0to1, long nowT, int cA, int cB, int sparkA, int sparkB) {
        // Fills floor(w times pct) pixels in 2 px columns whose colour moves between cA and cB
        // along a sine of tick and column, and each column at a multiple of 4 px gets a 1 px spark
        // 1 to 4 px tall above the bar. With w 104 and pct 0.5 that is 52 px, 26 columns and 13
        // sparks.
        if (w <= 0 || h <= 0) return;
        if (pct0to1 < 0f) pct0to1 = 0f;
        if (pct0to1 > 1f) pct0to1 = 1f;

        final int bg = 0x66000000;
        Gui.func_73734_a(x, y, x + w, y + h, bg);

        // An empty fill returns before the border lines, so a zero timer shows only the
        // background.
        int fill = (int) Math.floor(w * pct0to1);
        if (fill <= 0) return;

        // Column-ish animated fill
        int step = 2; // 2px columns
        for (int px = 0; px < fill; px += step) {
            double wave = Math.sin(nowT * 0.35 + px * 0.55);
            float wf = (float) (0.5 + 0.5 * wave);
            int c = lerpARGB(cA, cB, wf);
            int x0 = x + px;
            int x1 = x + px + step;
            if (x1 > x + fill) x1 = x + fill;
            Gui.func_73734_a(x0, y, x1, y + h, c);

            // small tip flicker
            if ((px & 3) == 0) {
                int spike = 1 + (int) (wf * 3.0f);
                int sc = lerpARGB(sparkA, sparkB, wf);
                Gui.func_73734_a(x0, y - spike, x0 + 1, y, sc);
            }
        }

        // 1px border for clarity
        Gui.func_73734_a(x, y, x + w, y + 1, 0x66000000);
        Gui.func_73734_a(x, y + h - 1, x + w, y + h, 0x66000000);
    }

/**
 * Same column animation as the timer bar but inside a 1 px inset over a dark red base, with the
 * fill truncated from the inner width: w 104 and pct 0.75 give an inner width of 102 and a 76 px
 * fill.
 */
private static void drawEmberChargeBar(int x, int y, int w, int h, float pct, long nowT) {
        if (w <= 0 || h <= 0) return;
        if (pct < 0f) pct = 0f;
        if (pct > 1f) pct = 1f;

        // border + bg (matches blackflame bar)
        Gui.func_73734_a(x, y, x + w, y + h, 0xAA000000);

        int innerW = w - 2;
        if (innerW <= 0) return;

        int fill = (int) (innerW * pct);
        if (fill < 0) fill = 0;
        if (fill > innerW) fill = innerW;

        int baseX = x + 1;
        int baseY = y + 1;
        int baseH = h - 2;
        // With the 3 px height used by onHud the inner height is 1, and the floor of 1 keeps
        // thinner bars from vanishing.
        if (baseH < 1) baseH = 1;

        if (fill > 0) {
            // Dark red base fill
            Gui.func_73734_a(baseX, baseY, baseX + fill, baseY + baseH, 0xCC3A0F00);

            // Animated columns over the base fill
            final int cA = 0xFFFF6A00; // orange
            final int cB = 0xFF7A1BFF; // violet
            final int sparkA = 0x66FFD36A;
            final int sparkB = 0x667A1BFF;

            int step = 2; // 2px columns
            for (int px = 0; px < fill; px += step) {
                double wave = Math.sin(nowT * 0.35 + px * 0.55);
                float wf = (float) (0.5 + 0.5 * wave);
                int c = lerpARGB(cA, cB, wf);
                int x0 = baseX + px;
                int x1 = baseX + px + step;
                if (x1 > baseX + fill) x1 = baseX + fill;
                Gui.func_73734_a(x0, baseY, x1, baseY + baseH, c);

                // subtle tip flicker (above the filled area)
                if ((px & 3) == 0) {
                    int spike = 1 + (int) (wf * 3.0f);
                    int sc = lerpARGB(sparkA, sparkB, wf);
                    Gui.func_73734_a(x0, baseY - spike, x0 + 1, baseY, sc);
                }
            }
        }

        // 1px border for clarity
        Gui.func_73734_a(x, y, x + w, y + 1, 0x66000000);
        Gui.func_73734_a(x, y + h - 1, x + w, y + h, 0x66000000);
    }

/**
 * Returns the value of the first key present, so argument order sets priority; a key that throws
 * is skipped, and when none is present the result is 0, which every caller treats as no timer.
 */
private static long readLongAny(NBTTagCompound tag, String... keys) {
        if (tag == null || keys == null) return 0L;
        for (int i = 0; i < keys.length; i++) {
            String k = keys[i];
            if (k == null) continue;
            try {
                if (tag.func_74764_b(k)) return tag.func_74763_f(k);
            } catch (Throwable ignored) {}
        }
        return 0L;
    }

/**
 * Same first-present rule as readLongAny; 0 means no length and sends the caller to its derived or
 * default value.
 */
private static int readIntAny(NBTTagCompound tag, String... keys) {
        if (tag == null || keys == null) return 0;
        for (int i = 0; i < keys.length; i++) {
            String k = keys[i];
            if (k == null) continue;
            try {
                if (tag.func_74764_b(k)) return tag.func_74762_e(k);
            } catch (Throwable ignored) {}
        }
        return 0;
    }

/**
 * Converts ticks at 20 per second to tenths with rounding, so 70 ticks give "3.5" and 2 ticks give
 * "0.1"; zero or negative input gives "0.0".
 */
private static String formatSeconds(long ticks) {
        if (ticks <= 0L) return "0.0";
        float s = ticks / 20.0f;
        // 1 decimal place
        int t = Math.round(s * 10.0f);
        if (t < 0) t = 0;
        int whole = t / 10;
        int frac = t % 10;
        return whole + "." + frac;
    }

    /**
     * HOLD bar (charge while holding)
     * - Dark red to purple animated fill from the left
     * - Red flicker tips
     * - Center guide mark
     */
    private static void drawHoldBars(int x, int y, int w, int h, float pct0to1) {
        // Clamps the fraction, then fills floor(w times pct) pixels in 2 px columns blending dark
        // red toward purple.
        if (w <= 0 || h <= 0) return;

        // Local flame-ish palette
        final int bg = 0x66000000;

        final int RED_A = 0xAAFF2A2A;
        final int RED_DARK_A = 0xAA8A0000;
        final int PURPLE_A = 0xAA2B0033;

        if (pct0to1 < 0f) pct0to1 = 0f;
        if (pct0to1 > 1f) pct0to1 = 1f;

        // background
        Gui.func_73734_a(x, y, x + w, y + h, bg);

        // timewave for flicker
        long nowT = 0L;
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71441_e != null) {
                nowT = mc.field_71441_e.func_82737_E();
            }
        } catch (Throwable ignored) {}
        // When no world tick is available or it reads 0, time falls back to wall-clock
        // milliseconds in 50 ms steps, so the flicker keeps moving.
        if (nowT == 0L) nowT = System.currentTimeMillis() / 50L;

        int fill = (int) Math.floor(w * pct0to1);

        if (fill > 0) {
            // animated fill
            int step = 2;
            for (int px = 0; px < fill; px += step) {
                double wave = Math.sin(nowT * 0.35 + px * 0.55);
                float wf = (float) (0.5 + 0.5 * wave);
                int c = lerpARGB(RED_DARK_A, PURPLE_A, wf);

                int x0 = x + px;
                int x1 = x + px + step;
                if (x1 > x + fill) x1 = x + fill;

                Gui.func_73734_a(x0, y, x1, y + h, c);

                // tiny up-and-down tip
                int spike = 1 + (int) (wf * 4.0f);
                if ((px & 3) == 0) {
                    int flameC = lerpARGB(RED_A, RED_DARK_A, wf);
                    Gui.func_73734_a(x0, y - spike, x0 + 1, y, flameC);
                }
            }
        }

        // subtle center guide
        int mid = x + (w / 2);
        // The guide mark sits at half width and overhangs the bar by 1 px above and below, showing
        // the halfway point.
        Gui.func_73734_a(mid, y - 1, mid + 1, y + h + 1, 0x88FFFFFF);
    }

    
/**
 * Splits 0..2 into two fractions: the top bar takes min(v, 1) and the second takes v - 1 once v
 * passes 1. For example, 1.3 draws a full first bar and a second bar 1 px below it with (int)(104
 * * 0.3) = 31 px filled.
 */
private static void drawRapidHoldBars(int x, int y, int w, int h, float pct0to2) {
        float top = pct0to2;
        if (top < 0f) top = 0f;
        if (top > 1f) top = 1f;

        float bot = (pct0to2 <= 1f) ? 0f : (pct0to2 - 1f);
        if (bot < 0f) bot = 0f;
        if (bot > 1f) bot = 1f;

        // Top bar (0..1) uses the regular hold bar
        drawHoldBars(x, y, w, h, top);

        // Second bar (1..2) is purple and appears only when pct0to2 > 1.0
        if (pct0to2 > 1.0f) {
            final int gap = 1;
            final int y2 = y + h + gap;

            // Smooth, time-based flicker for the second bar
            long t = System.currentTimeMillis();

            int filled = (int) (w * bot);

            // Draw second bar background (slightly dark, same width)
            Gui.func_73734_a(x, y2, x + w, y2 + h, 0x55000000);

            // Filled region with horizontal gradient
            for (int i = 0; i < filled; i++) {
                // left dark violet -> right bright violet
                float u = (w <= 1) ? 0f : (float) i / (float) (w - 1);
                int col = blend(0xFF4E2A8A, 0xFFB81CFF, u);

                // inner shimmer: brighter pixels near the leading edge
                if (i > filled - 6) {
                    float flick = (float) (0.5 + 0.5 * Math.sin(t * 0.02 + i * 0.6));
                    col = blend(col, 0xFFFFFFFF, 0.15f * flick);
                }

                Gui.func_73734_a(x + i, y2, x + i + 1, y2 + h, col);
            }

            // Sparse flame licks above the second bar
            for (int i = 0; i < filled; i += 3) {
                float u = (w <= 1) ? 0f : (float) i / (float) (w - 1);
                float wave = (float) Math.sin(t * 0.012 + i * 0.25);
                // Licks are placed every third pixel and are 1 to 4 px tall, following the
                // absolute sine value.
                int lickH = 1 + (int) Math.floor(Math.abs(wave) * 3.0f);

                int col = blend(0xFFB81CFF, 0xFFFFFFFF, 0.25f + 0.35f * Math.abs(wave));
                Gui.func_73734_a(x + i, y2 - lickH, x + i + 1, y2, col);
            }
        }
    }
/**
 * Interpolates each 8-bit channel separately and truncates toward the first colour, so t 0 returns
 * a and t 1 returns b; for example, alpha 0xAA to 0x66 at t 0.5 gives 170 + (int)(-34) = 136,
 * which is 0x88.
 */
private static int lerpARGB(int a, int b, float t) {
        if (t < 0f) t = 0f;
        if (t > 1f) t = 1f;

        int aa = (a >>> 24) & 0xFF;
        int ar = (a >>> 16) & 0xFF;
        int ag = (a >>> 8) & 0xFF;
        int ab = (a) & 0xFF;

        int ba = (b >>> 24) & 0xFF;
        int br = (b >>> 16) & 0xFF;
        int bg = (b >>> 8) & 0xFF;
        int bb = (b) & 0xFF;

        int oa = aa + (int) ((ba - aa) * t);
        int or = ar + (int) ((br - ar) * t);
        int og = ag + (int) ((bg - ag) * t);
        int ob = ab + (int) ((bb - ab) * t);

        return (oa << 24) | (or << 16) | (og << 8) | ob;
    }

    /**
     * Alias of lerpARGB used by the rapid hold bar.
     */
    private static int blend(int a, int b, float t) { return lerpARGB(a, b, t); }

    /**
     * Black flame animated fill renderer.
     * Draws a dark background, then spiky flame columns that jut above the top border.
     */
    private static void drawBlackFlameBar(int x, int y, int w, int h, float pct, long now) {
        // Spike heights come from an xorshift of tick and column, so the flame pattern is fixed
        // within one tick and changes on the next; each frame in the same tick draws identical
        // flames.
        if (w <= 0 || h <= 0) return;
        if (pct < 0f) pct = 0f;
        if (pct > 1f) pct = 1f;

        // Background (dark, readable)
        Gui.func_73734_a(x, y, x + w, y + h, 0xAA000000);

        int innerW = w - 2;
        if (innerW <= 0) return;

        int fill = (int) (innerW * pct);
        if (fill < 0) fill = 0;
        if (fill > innerW) fill = innerW;

        if (fill > 0) {
            int baseX = x + 1;
            int baseY = y + 1;
            int baseH = h - 2;
            if (baseH < 1) baseH = 1;

            // Base fill
            Gui.func_73734_a(baseX, baseY, baseX + fill, baseY + baseH, 0xAA120012);

            int spikeMax = 8;
            int step = 2; // 2px columns
            for (int px = 0; px < fill; px += step) {
                // Pseudo-random spike height per column and tick (xorshift)
                long seed = now * 1315423911L + px * 2654435761L;
                seed ^= (seed << 13);
                seed ^= (seed >>> 17);
                seed ^= (seed << 5);
                int r = (int) (seed & 0xFF);

                // r is 0..255, so r % 7 is 0..6 and the spike starts at 2..8 px; a positive sine
                // adds at most 2 more, and the cap keeps every spike at 8 or less.
                int spike = 2 + r % (spikeMax - 1);

                // Sine wave only grows the flame
                double wave = Math.sin(now * 0.35 + px * 0.45);
                if (wave > 0) spike += (int) (wave * 2);

                if (spike > spikeMax) spike = spikeMax;
                if (spike < 2) spike = 2;

                int colL = baseX + px;
                int colR = colL + step;
                if (colR > baseX + fill) colR = baseX + fill;

                // Each column spans from the spike top down to the bar's last row, with the upper
                // half of the spike drawn in the lighter tongue colour.
                int bottom = y + h - 1;
                int top = y - spike;
                int clampTop = y - spikeMax;
                if (top < clampTop) top = clampTop;
                int mid = y - spike / 2;

                // Lower flame body, then upper tongue
                Gui.func_73734_a(colL, mid, colR, bottom, 0xAA1A001A);
                Gui.func_73734_a(colL, top, colR, mid, 0xAA2C0030);

                // Occasional spark above the tip
                if ((r & 0x0F) == 0) {
                    Gui.func_73734_a(colL, top - 1, colL + 1, top, 0xAA4A0054);
                }
            }
        }

        // 1px border for clarity
        Gui.func_73734_a(x, y, x + w, y + 1, 0x66000000);
        // The top and bottom border lines are drawn last so they sit over the flame columns.
        Gui.func_73734_a(x, y + h - 1, x + w, y + h, 0x66000000);
    }
}
