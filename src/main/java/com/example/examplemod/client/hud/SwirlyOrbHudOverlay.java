/*
 * Draws a client-side HUD panel of countdown bars for up to seven timed effects, read from NBT
 * keys on a held or worn item stack. onHud runs after the experience bar is drawn. It finds the
 * host stack, counts the effects still running, and asks HexPassiveProcTray for a vertical slot of
 * exactly the needed height. It then draws an icon, a title and one labelled rainbow bar per
 * running effect. Each effect's time left is its stored remainder minus the world ticks elapsed
 * since its stamp. All GL state is saved before drawing and restored afterwards.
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
 * Holds no instance state and every helper is static, so the only entry point is onHud. An
 * instance must be registered as an event listener for anything to appear.
 */
@SideOnly(Side.CLIENT)
public class SwirlyOrbHudOverlay {

    /**
     * Static icon, drawn when no perfect-core condition holds and no socketed gem key names an
     * animated swirly loop.
     */
    private static final ResourceLocation SWIRLY_ICON_RL =
            new ResourceLocation("hexcolortext", "textures/items/gems/orb_gem_swirly_64.png");

    // 8-frame vertical loop strip.
    private static final ResourceLocation SWIRLY_ICON_ANIM_RL =
            new ResourceLocation("hexcolortext", "textures/items/gems/orb_gem_swirly_loop.png");
    /**
     * Both animated textures are 8-frame vertical strips. drawIconTexture detects them by
     * reference comparison, so these exact constants must be passed for the frame UVs to apply.
     */
    private static final ResourceLocation PERFECT_CORE_ICON_ANIM_RL =
            new ResourceLocation("hexcolortext", "textures/items/gems/evolved_rainbow_gem_64_anim_8f.png");

    // Visual tuning
    private static final int BAR_W = 104;
    /**
     * Each row advances y by BAR_H + 10 = 15 pixels, which matches the 15 per active row that
     * onHud reserves in blockH.
     */
    private static final int BAR_H = 5;

    private static final int HUD_Y_OFFSET = 12;

    // Display order of the effect rows
    private static final String[] EFFECT_ORDER = {
            "fist",   // Rainbow Fist
            "rush",   // Rainbow Rush
            "shock",  // Shockwave
            "arc",    // Chain Arc
            "heal",   // Heal
            "pblast", // Push Blast
            "swirl"   // Swirl
    };

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        // Post fires once per overlay element, so filtering on a single element type keeps the
        // panel from being drawn several times per frame.
        if (event == null) return;
        // Only render once, on the EXPERIENCE element.
        if (event.type != RenderGameOverlayEvent.ElementType.EXPERIENCE) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;

        // Don't draw while any screen is open.
        if (mc.field_71462_r != null) return;

        EntityPlayer p = mc.field_71439_g;

        // Show HUD for any held or worn item carrying our energized/cooldown tags.
        ItemStack host = findEnergizedHudHost(p);
        if (host == null) return;

        NBTTagCompound tag = host.func_77978_p();
        if (tag == null) return;

        // World total time in ticks is the clock that the LocalStamp values are compared against.
        // Remaining times are in ticks, since the bars later divide them by 20 to get seconds.
        long nowLocal = mc.field_71441_e.func_82737_E();

        // Count active effects first so shared HUD layout reserves the exact height we need.
        int activeCount = 0;
        // Uses the same activity test as drawEnergizedEffectBar, so the reserved height matches
        // the rows actually drawn.
        for (int i = 0; i < EFFECT_ORDER.length; i++) {
            String suf = EFFECT_ORDER[i];
            if (hasActiveEffect(tag, suf, nowLocal)) activeCount++;
        }
        // A stack can carry HUD keys while none of its timers are running; in that case nothing is
        // drawn and no tray space is claimed.
        if (activeCount <= 0) return;

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // With three running effects the reserved height is 20 + 3 * 15 = 65 pixels.
        int blockH = 20 + (activeCount * 15); // title+icon band, then 10px label + 5px bar per active row

        // The tray decides where this block goes so it can stack with other panels. The height
        // passed here must match what is drawn below.
        int topY = HexPassiveProcTray.allocTopY(mc, event, p, blockH);

        // Use the shared lane, with this element's title placed below the allocated top
        int baseX = HexPassiveProcTray.baseX(sr, BAR_W);
        // The title is drawn at baseY - 10, which places it exactly on the allocated top.
        int baseY = topY + 10;

        // icon + text (icon stays tucked, title sits above text)
        int iconX = baseX - 18;
        // The icon sits 18 pixels left of the bars and starts 2 pixels above the allocated top.
        int iconY = baseY - 12;

        // Preserve GL state
        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        // The matrix mode is saved before the push, then restored last in the finally block, after
        // the matrix and attributes are popped.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            // Icon
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            // Enable alpha test and blending so the gem PNG renders with transparency.
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            // 770 and 771 are the standard GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA factors, giving
            // ordinary alpha blending.
            GL11.glBlendFunc(770, 771);
            drawSwirlyOrbIcon(mc, host, iconX, iconY);

            // Title + bars
            String header = readAnyTypeLabel(tag);
            // Used when no per-effect type label is set or all such labels are empty.
            if (header == null || header.length() == 0) header = "Unique Attacks";
            mc.field_71466_p.func_78261_a(styleType(mc, header), baseX, baseY - 10, 0xFFFFFF);

            GL11.glColor4f(1f, 1f, 1f, 1f);

            // The first bar sits 10 below baseY and its label 9 above the bar, just under the
            // title. Rows for effects that are not running return y unchanged, so they leave no
            // gap.
            int y = baseY + 10;
            for (int i = 0; i < EFFECT_ORDER.length; i++) {
                String suf = EFFECT_ORDER[i];
                y = drawEnergizedEffectBar(mc, host, tag, baseX, y, BAR_W, nowLocal, suf);
            }
        } finally {
            // Restore color and GL state.
            GL11.glColor4f(1f, 1f, 1f, 1f);
            // Pops happen in reverse order of the pushes; the finally block restores state even if
            // a draw call throws.
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }

    /**
     * Search order is the held stack first, then each slot of the worn array. The first stack
     * carrying any HUD key wins, even if a later one has running timers.
     */
    private static ItemStack findEnergizedHudHost(EntityPlayer p) {
        if (p == null) return null;

        ItemStack held = p.func_71045_bC();
        if (isEnergizedHudStack(held)) return held;

        if (p.field_71071_by == null || p.field_71071_by.field_70460_b == null) return null;
        for (int i = 0; i < p.field_71071_by.field_70460_b.length; i++) {
            ItemStack a = p.field_71071_by.field_70460_b[i];
            if (isEnergizedHudStack(a)) return a;
        }
        return null;
    }

    /**
     * Any one of these keys is enough to make a stack a host, whether or not a timer is running.
     * onHud applies the running check afterwards.
     */
    private static boolean isEnergizedHudStack(ItemStack s) {
        if (s == null) return false;
        NBTTagCompound tag = s.func_77978_p();
        if (tag == null) return false;

        // Un-suffixed keys
        if (tag.func_74764_b("HexEnergizedHudType")) return true;
        if (tag.func_74764_b("HexEnergizedHudCDEnd")) return true;
        if (tag.func_74764_b("HexEnergizedHudCDMax")) return true;

        // Per-effect keys
        for (int i = 0; i < EFFECT_ORDER.length; i++) {
            String suf = EFFECT_ORDER[i];
            if (tag.func_74764_b("HexEnergizedHudLocalRem_" + suf)) return true;
            if (tag.func_74764_b("HexEnergizedHudCDEnd_" + suf)) return true;
            if (tag.func_74764_b("HexEnergizedHudCDMax_" + suf)) return true;
        }
        return false;
    }

    /**
     * An effect is running when its stored remainder and stamp are both positive and the remainder
     * outlasts the ticks since the stamp. For example, rem0 = 100, stamp = 1000, now = 1060 leaves
     * 40 ticks. If the clock reads earlier than the stamp, elapsed is clamped to 0 so the full
     * remainder counts. Missing keys read as 0 and count as not running.
     */
    private static boolean hasActiveEffect(NBTTagCompound tag, String suf, long nowLocal) {
        if (tag == null || suf == null) return false;

        int rem0 = 0;
        long stamp = 0L;
        try { rem0 = tag.func_74762_e("HexEnergizedHudLocalRem_" + suf); } catch (Throwable ignored) {}
        try { stamp = tag.func_74763_f("HexEnergizedHudLocalStamp_" + suf); } catch (Throwable ignored) {}

        if (rem0 <= 0 || stamp <= 0L) return false;

        long elapsed = nowLocal - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        return rem > 0L;
    }

    /**
     * Returns the y for the next row: y + 15 after drawing, or y unchanged when the effect is not
     * running or inputs are missing.
     */
    private static int drawEnergizedEffectBar(Minecraft mc, ItemStack host, NBTTagCompound tag, int x, int y, int w, long nowLocal, String suf) {
        if (mc == null || mc.field_71466_p == null) return y;
        if (host == null || tag == null || suf == null) return y;

        int rem0 = 0;
        long stamp = 0L;
        int max = 0;
        String ability = "";

        try { rem0 = tag.func_74762_e("HexEnergizedHudLocalRem_" + suf); } catch (Throwable ignored) {}
        try { stamp = tag.func_74763_f("HexEnergizedHudLocalStamp_" + suf); } catch (Throwable ignored) {}
        try { max = tag.func_74762_e("HexEnergizedHudCDMax_" + suf); } catch (Throwable ignored) {}
        try { ability = safeStr(tag.func_74779_i("HexEnergizedHudAbility_" + suf)); } catch (Throwable ignored) {}

        if (rem0 <= 0 || stamp <= 0L) return y;

        long elapsed = nowLocal - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        if (rem <= 0L) return y;

        int maxEff = max;
        // The bar's full length uses the stored maximum. If that is not positive it falls back to
        // the initial remainder, then to 1, so the division below never divides by zero.
        if (maxEff <= 0) maxEff = rem0;
        if (maxEff <= 0) maxEff = 1;

        if (ability.length() == 0) ability = defaultAbilityName(suf);

        // Rounds ticks up to whole seconds: 21 ticks shows 2s, 20 shows 1s, and 1 shows 1s, so a
        // running bar never reads 0s.
        long sec = (rem + 19L) / 20L;
        String label = styleType(mc, ability) + " \u00a77" + sec + "s";

        // The label sits 9 pixels above its bar, inside the 10 pixels of spacing left by the
        // previous row.
        mc.field_71466_p.func_78261_a(label, x, y - 9, 0xFFFFFFFF);

        Gui.func_73734_a(x, y, x + w, y + BAR_H, 0xAA000000);

        // For example, rem = 40 and maxEff = 100 give 0.4, so 41 of 104 pixels are filled. The
        // clamp keeps the fill within the bar when the remainder exceeds the stored maximum.
        float pct = (float) rem / (float) maxEff;
        if (pct < 0f) pct = 0f;
        if (pct > 1f) pct = 1f;
        int fill = (int) (w * pct);
        if (fill > 0) {
            drawRainbowGradientFill(x, y, fill, BAR_H, nowLocal);
            drawSwirlHighlight(x, y, fill, BAR_H, nowLocal);
        }

        // Spacing between rows
        return y + BAR_H + 10;
    }

    /**
     * Fallback display names when an effect has no non-empty Ability key; unknown suffixes get a
     * generic name.
     */
    private static String defaultAbilityName(String suf) {
        if ("shock".equals(suf)) return "Shockwave";
        if ("arc".equals(suf)) return "Chain Arc";
        if ("heal".equals(suf)) return "Heal";
        if ("rush".equals(suf)) return "Rainbow Rush";
        if ("fist".equals(suf)) return "Rainbow Fist";
        if ("pblast".equals(suf)) return "Push Blast";
        if ("swirl".equals(suf)) return "Swirl";
        return "Unique";
    }

    /**
     * Returns the first non-empty per-effect type label in EFFECT_ORDER, or an empty string. The
     * un-suffixed type key is only used by isEnergizedHudStack and is not read here.
     */
    private static String readAnyTypeLabel(NBTTagCompound tag) {
        if (tag == null) return "";
        // Prefer any per-effect label.
        for (int i = 0; i < EFFECT_ORDER.length; i++) {
            String suf = EFFECT_ORDER[i];
            String k = "HexEnergizedHudType_" + suf;
            if (tag.func_74764_b(k)) {
                try {
                    String s = safeStr(tag.func_74779_i(k));
                    if (s.length() > 0) return s;
                } catch (Throwable ignored) {}
            }
        }
        return "";
    }

    /**
     * Lets callers call length() on NBT string reads without a null check.
     */
    private static String safeStr(String s) {
        return s == null ? "" : s;
    }

    /**
     * Reads a boolean key, giving false for a null tag, a null or empty key, or any exception.
     */
    private static boolean safeBool(NBTTagCompound tag, String key) {
        if (tag == null || key == null || key.length() == 0) return false;
        try { return tag.func_74767_n(key); } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Returns the trimmed text unchanged if it already holds a section sign (char 167) or a '<'.
     * Otherwise it chooses gradient markup or a plain pink colour code, based on the active font
     * renderer.
     */
    private static String styleType(Minecraft mc, String s) {
        if (s == null) return "";
        String t = s.trim();
        if (t.length() == 0) return "";
        if (t.indexOf((char) 167) >= 0 || t.indexOf('<') >= 0) {
            return t; // already has Hex tags or §
        }
        boolean useTags = false;
        if (mc != null && mc.field_71466_p != null) {
            // The gradient markup is only emitted when the font renderer's class name contains
            // "Hex" or "hex". Otherwise the tag would print as literal text, so the plain
            // colour-code form is used instead.
            String fr = ((Object) mc.field_71466_p).getClass().getName();
            useTags = (fr != null && (fr.contains("Hex") || fr.contains("hex")));
        }
        if (useTags) {
            return "<grad #ff4fd8 #7a5cff #00ffd5 #ffe66d scroll=0.38>" + t + "</grad>";
        } else {
            return "\u00a7d" + t + "\u00a7r";
        }
    }

    /**
     * Icon priority is the perfect-core strip, then the animated swirly strip, then the static
     * icon. The perfect-core strip is chosen when a running effect has its UsePerfectCore flag
     * set, or when the host has a perfect-core gem socketed and any effect is running.
     */
    private static void drawSwirlyOrbIcon(Minecraft mc, ItemStack host, int x, int y) {
        // Use animated perfect-core texture when we see an active Perfect Core overlay
        // on the host item, otherwise fall back to the animated base swirly loop
        // if present, else the static fallback.
        if (mc == null) return;
        ResourceLocation rl = SWIRLY_ICON_RL;
        boolean usePerfectCore = false;
        // With no world the clock stays 0, so every elapsed time clamps to 0 and each effect is
        // judged by its stored remainder alone.
        long nowLocal = 0L;
        try {
            if (mc.field_71441_e != null) nowLocal = mc.field_71441_e.func_82737_E();
        } catch (Throwable ignored) {}

        try {
            NBTTagCompound tag = (host != null ? host.func_77978_p() : null);
            if (tag != null) {
                for (int i = 0; i < EFFECT_ORDER.length; i++) {
                    String suf = EFFECT_ORDER[i];
                    // treat as active if local rem positive (similar to drawEnergizedEffectBar logic)
                    int rem0 = 0;
                    long stamp = 0L;
                    try { rem0 = tag.func_74762_e("HexEnergizedHudLocalRem_" + suf); } catch (Throwable ignored) {}
                    try { stamp = tag.func_74763_f("HexEnergizedHudLocalStamp_" + suf); } catch (Throwable ignored) {}
                    if (rem0 <= 0 || stamp <= 0L) continue;
                    long elapsed = nowLocal - stamp;
                    if (elapsed < 0L) elapsed = 0L;
                    long rem = (long) rem0 - elapsed;
                    if (rem <= 0L) continue;
                    // Only an effect that is still running can switch the icon, so a stale flag on
                    // an expired effect has no effect.
                    if (safeBool(tag, "HexEnergizedHudUsePerfectCore_" + suf)) {
                        usePerfectCore = true; break;
                    }
                }
            }
        } catch (Throwable ignored) {}

        // Also prefer perfect-core icon when the host has a perfect-core socket and any effect is active.
        if (!usePerfectCore && hostHasPerfectCoreSocket(host) && hasAnyActiveEffect(host, nowLocal)) {
            usePerfectCore = true;
        }
        if (usePerfectCore) {
            rl = PERFECT_CORE_ICON_ANIM_RL;
        } else {
            try {
                // Only filled sockets are scanned. A key containing "swirly_loop", or
                // "orb_gem_swirly" together with "anim" or "8f", selects the animated loop;
                // matching is case-insensitive.
                if (host != null && HexSocketAPI.hasSocketData(host)) {
                    int filled = HexSocketAPI.getSocketsFilled(host);
                    for (int i = 0; i < filled; i++) {
                        String k = HexSocketAPI.getGemKeyAt(host, i);
                        if (k == null) continue;
                        String kl = k.toLowerCase();
                        if (kl.indexOf("orb_gem_swirly_loop") >= 0 || kl.indexOf("swirly_loop") >= 0) {
                            rl = SWIRLY_ICON_ANIM_RL;
                            break;
                        }
                        if (kl.indexOf("orb_gem_swirly") >= 0 && (kl.indexOf("anim") >= 0 || kl.indexOf("8f") >= 0)) {
                            rl = SWIRLY_ICON_ANIM_RL;
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }
        drawIconTexture(rl, x, y);
    }

    /**
     * True as soon as one effect in EFFECT_ORDER passes hasActiveEffect.
     */
    private static boolean hasAnyActiveEffect(ItemStack host, long nowLocal) {
        if (host == null) return false;
        NBTTagCompound tag = host.func_77978_p();
        if (tag == null) return false;
        for (int i = 0; i < EFFECT_ORDER.length; i++) {
            if (hasActiveEffect(tag, EFFECT_ORDER[i], nowLocal)) return true;
        }
        return false;
    }

    /**
     * Case-insensitive substring match on each filled socket's gem key; any exception from the
     * socket API is treated as no match.
     */
    private static boolean hostHasPerfectCoreSocket(ItemStack host) {
        if (host == null) return false;
        try {
            if (!HexSocketAPI.hasSocketData(host)) return false;
            int filled = HexSocketAPI.getSocketsFilled(host);
            for (int i = 0; i < filled; i++) {
                String k = HexSocketAPI.getGemKeyAt(host, i);
                if (k == null) continue;
                String kl = k.toLowerCase();
                if (kl.indexOf("evolved_rainbow_gem_64_anim_8f") >= 0 || kl.indexOf("perfect_core") >= 0) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    // draw a 16x16 texture icon (uses Tessellator)
    private static void drawIconTexture(ResourceLocation rl, int x, int y) {
        // Binds the texture before the attribute push; the binding itself is not part of the saved
        // attribute bits.
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) return;
        mc.func_110434_K().func_110577_a(rl);
        // Make sure we don't inherit a tint.
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);
        // Lighting and depth testing are disabled so the flat icon is neither shaded nor hidden by
        // depth left over from other HUD drawing.
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(770, 771);
        GL11.glColor4f(1f, 1f, 1f, 1f);
        float u0 = 0f, u1 = 1f, v0 = 0f, v1 = 1f;
        // Animated strips show one eighth of the texture height at a time; any other texture uses
        // the whole image.
        if (rl == SWIRLY_ICON_ANIM_RL || rl == PERFECT_CORE_ICON_ANIM_RL) {
            try {
                int frames = 8;
                long ms = Minecraft.func_71386_F();
                // Each frame lasts 120 ms, so the loop repeats every 960 ms. At 1300 ms the frame
                // is 10 % 8 = 2, so v runs from 0.25 to 0.375.
                int frame = (int) ((ms / 120L) % frames);
                v0 = (float) frame / (float) frames;
                v1 = (float) (frame + 1) / (float) frames;
            } catch (Throwable ignored) {}
        }
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        // Vertices go bottom-left, bottom-right, top-right, top-left, giving a 16 by 16 quad with
        // the chosen frame's v range.
        t.func_78374_a(x, y + 16, 0.0D, u0, v1);
        t.func_78374_a(x + 16, y + 16, 0.0D, u1, v1);
        t.func_78374_a(x + 16, y, 0.0D, u1, v0);
        t.func_78374_a(x, y, 0.0D, u0, v0);
        t.func_78381_a();
        GL11.glPopAttrib();
    }

    /**
     * Fills the bar in 2-pixel vertical strips, each one a flat colour. The hue moves along the
     * bar and drifts over time.
     */
    private static void drawRainbowGradientFill(int x, int y, int w, int h, long now) {
        if (w <= 0 || h <= 0) return;
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glBlendFunc(770, 771);
        Tessellator t = Tessellator.field_78398_a;
        int step = 2;
        int alpha = 0xD2;
        for (int sx = 0; sx < w; sx += step) {
            int ex = Math.min(w, sx + step);
            float t0 = (float) sx / (float) Math.max(1, w);
            // The time term completes a hue cycle every 200 ticks. The position term spans nearly
            // the full spectrum across the filled width, so a shorter fill squeezes the same
            // rainbow into fewer pixels.
            float hue = (float) ((now * 0.005D) % 1.0D) + t0;
            hue -= (float) Math.floor(hue);
            // The result is masked to RGB because alpha is supplied separately on the next draw.
            int rgb = Color.HSBtoRGB(hue, 0.98f, 1.0f) & 0x00FFFFFF;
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
     * Draws 1-pixel white dots every 2 pixels along the bar's middle row, offset up or down by a
     * sine wave that moves with time.
     */
    private static void drawSwirlHighlight(int x, int y, int w, int h, long now) {
        if (w <= 0 || h <= 0) return;
        int mid = y + (h / 2);
        // The phase advances 0.35 radians per tick, and each 2-pixel step shifts it by 0.44.
        double t = now * 0.35D;
        int alpha = 0x6E;
        int col = (alpha << 24) | 0x00FFFFFF;
        for (int i = 0; i < w; i += 2) {
            double wave = Math.sin((i * 0.22D) + t);
            // The offset is rounded to -1, 0 or 1 pixels. With BAR_H = 5 the middle row is y + 2,
            // so dots stay within y + 1 to y + 3 and the clamps only matter for thinner bars.
            int yy = mid + (int) Math.round(wave * 1.0D);
            if (yy < y) yy = y;
            if (yy >= y + h) yy = y + h - 1;
            Gui.func_73734_a(x + i, yy, x + i + 1, yy + 1, col);
        }
    }
}
