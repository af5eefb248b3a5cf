/*
 * Draws the Black Coffin charge bar centred near the bottom of the screen after the hotbar
 * overlay, using only state from BlackCoffinChargeController's static getters. onHud turns that
 * state into fill fractions and flags, and picks an aura color and an animated accent color from
 * them. It then calls the draw helpers in a fixed order so each layer paints over the last, from
 * the outer shadow to the markers. Title and detail text are wrapped in tag markup chosen by the
 * same flags and drawn above and below the bar.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.blackcoffin.BlackCoffinChargeController;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

/**
 * Black Coffin HUD.
 *
 * The overlay is:
 *   • one integrated vessel frame;
 *   • a normal-blast reservoir filled by holding UseItem (40 ticks);
 *   • an incantation chamber that fills while the chant precharge is active;
 *   • a column wave whose heights follow a fixed sine profile.
 */
public final class BlackCoffinChargeHud {

    /**
     * With NORMAL_W at 36, the incantation chamber gets the remaining 112 of the 148 px.
     */
    private static final int BAR_W = 148;
    private static final int BAR_H = 16;
    /** Width of the normal reservoir; the rest of the bar is the incantation chamber. */
    private static final int NORMAL_W = 36;

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;
        final Minecraft mc = Minecraft.func_71410_x();
        // Nothing is drawn when field_71439_g or field_71441_e is null, or when the controller
        // says the HUD is hidden.
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        if (!BlackCoffinChargeController.shouldRenderHud()) return;

        final ScaledResolution res = event.resolution;
        final int sw = res.func_78326_a();
        final int sh = res.func_78328_b();

        // On a 427 px wide scaled screen, x = (427-148)/2 = 139; y is 60 px above the bottom.
        final int x = (sw - BAR_W) / 2;
        final int y = sh - 60;
        // Adding partialTicks lets the sine-based animation advance between whole tick values.
        final float time = mc.field_71441_e.func_82737_E() + event.partialTicks;

        // 40 held ticks fill the reservoir: 20 ticks gives 0.5, and anything past 40 clamps to 1.
        final float normalP = clamp01(BlackCoffinChargeController.getHoldTicks() / 40.0f);
        final float incantP = clamp01(BlackCoffinChargeController.getActivePrechargeProgress());
        final boolean normalReady = BlackCoffinChargeController.isNormalReady();
        // The third form needs the modifier held while a precharge runs, so third implies
        // chanting.
        final boolean third = BlackCoffinChargeController.isThirdFormModifierHeld()
                && BlackCoffinChargeController.getPrechargeTicks() > 0;
        final boolean chanting = BlackCoffinChargeController.getPrechargeTicks() > 0;
        // Primed only changes glow strength and detail styling.
        final boolean primed = BlackCoffinChargeController.isChantReady() || BlackCoffinChargeController.isThirdFormReady();

        final int aura = chooseAuraColor(third, chanting, normalReady);
        final int accent = chooseAccentColor(third, chanting, normalReady, time);
        final int auraSoft = withAlpha(aura, 34);
        final int auraMid = withAlpha(aura, 64);
        final int auraStrong = withAlpha(aura, 108);

        // Later calls paint over earlier ones, so the shadow and frame go first and the scanline
        // and markers end up on top.
        drawShadow(x, y, BAR_W, BAR_H, auraSoft, auraMid);
        drawFrame(x, y, BAR_W, BAR_H, auraStrong, accent);
        drawBasePlate(x, y, BAR_W, BAR_H);
        drawInnerCoffinShell(x, y, BAR_W, BAR_H, auraSoft);
        drawNormalReservoir(x, y, NORMAL_W, BAR_H, normalP, normalReady, time, accent);
        drawIncantationChamber(x + NORMAL_W, y, BAR_W - NORMAL_W, BAR_H, incantP, chanting, third, primed, time, aura, accent);
        drawScanline(x + 2, y + 2, BAR_W - 4, BAR_H - 4, time, accent);
        drawMarkers(x, y, BAR_W, BAR_H, accent);

        final String title = formatHexTitle(BlackCoffinChargeController.stageTitle(), third, chanting, normalReady);
        final String detail = formatHexDetail(BlackCoffinChargeController.stageDetail(), third, chanting, primed, normalReady);

        final FontRenderer fr = mc.field_71466_p;
        final int titleColor = third ? 0x00F8E8FF : chanting ? 0x00E9D8FF : 0x00E7DDFF;
        final int detailColor = third ? 0x00D7C0FF : chanting ? 0x00CBB3F6 : 0x00C6BDD8;

        // The title sits 14 px above the bar and the detail 6 px below it, each centred using
        // func_78256_a's width.
        fr.func_78261_a(title, (sw - fr.func_78256_a(title)) / 2, y - 14, titleColor);
        fr.func_78261_a(detail, (sw - fr.func_78256_a(detail)) / 2, y + BAR_H + 6, detailColor);
    }

    private static void drawShadow(int x, int y, int w, int h, int outer, int inner) {
        // Two halos, 8 and 4 px beyond the bar; the nearer one is drawn second.
        Gui.func_73734_a(x - 8, y - 8, x + w + 8, y + h + 8, outer);
        Gui.func_73734_a(x - 4, y - 4, x + w + 4, y + h + 4, inner);
    }

    private static void drawFrame(int x, int y, int w, int h, int outline, int accent) {
        // Unified frame: one silhouette around both sections.
        Gui.func_73734_a(x - 2, y - 2, x + w + 2, y + h + 2, outline);
        // A one-pixel accent ring sits inside the outline, with a highlight strip above the bar
        // and a dark strip below it.
        Gui.func_73734_a(x - 1, y - 1, x + w + 1, y + h + 1, withAlpha(accent, 78));
        Gui.func_73734_a(x + 2, y - 3, x + w - 2, y - 1, withAlpha(accent, 54));
        Gui.func_73734_a(x + 2, y + h + 1, x + w - 2, y + h + 3, 0x44000000);
    }

    private static void drawBasePlate(int x, int y, int w, int h) {
        Gui.func_73734_a(x, y, x + w, y + h, 0xB006020D);
        Gui.func_73734_a(x + 1, y + 1, x + w - 1, y + h - 1, 0xCC0A0412);
        Gui.func_73734_a(x + 2, y + 2, x + w - 2, y + h - 2, 0xCC050109);
    }

    private static void drawInnerCoffinShell(int x, int y, int w, int h, int softGlow) {
        // With a 3 px inset on a 16 px bar, the shell is 10 px tall, with a glow line on top and a
        // dark line at the bottom.
        final int innerX = x + 3;
        final int innerY = y + 3;
        final int innerW = w - 6;
        final int innerH = h - 6;
        Gui.func_73734_a(innerX, innerY, innerX + innerW, innerY + innerH, 0xD2000000);
        Gui.func_73734_a(innerX, innerY, innerX + innerW, innerY + 1, softGlow);
        Gui.func_73734_a(innerX, innerY + innerH - 1, innerX + innerW, innerY + innerH, 0x33000000);
    }

    private static void drawNormalReservoir(int x, int y, int w, int h, float p, boolean ready, float time, int accent) {
        final int ix = x + 4;
        final int iy = y + 4;
        // For NORMAL_W 36, the track is 31 px wide and 8 px tall, starting 4 px in.
        final int iw = w - 5;
        final int ih = h - 8;

        Gui.func_73734_a(ix, iy, ix + iw, iy + ih, 0x8C12051F);
        // Fill is truncated: p = 0.5 gives (int)(31*0.5) = 15 px.
        final int fill = (int) (iw * clamp01(p));
        if (fill > 0) {
            final int c1 = ready ? 0xE06E2AAF : 0xCC551C85;
            final int c2 = ready ? withAlpha(accent, 236) : 0xD08E47C8;
            Gui.func_73734_a(ix, iy, ix + fill, iy + ih, c1);
            Gui.func_73734_a(ix, iy + ih - 2, ix + fill, iy + ih, c2);
            // The 2 px pulse band ends 2 px before the fill edge. It is skipped at 3 px or less,
            // where it would start left of ix.
            if (fill > 3) {
                final int pulseX = ix + fill - 2;
                Gui.func_73734_a(pulseX - 2, iy, pulseX, iy + ih, ready ? 0x88FFFFFF : 0x66E6C8FF);
            }
        }

        // Segment marker only: no wall between normal and incantation.
        final int notch = x + w - 1;
        Gui.func_73734_a(notch, y + 3, notch + 1, y + h - 3, 0x88FFFFFF);

        for (int i = 1; i < 3; i++) {
            // With iw 31, iw/3 is 10, so the two faint ridges fall at ix+10 and ix+20.
            final int rx = ix + (iw / 3) * i;
            Gui.func_73734_a(rx, iy + 1, rx + 1, iy + ih - 1, 0x28000000);
        }
    }

    /**
     * The incantation fill is a column wave: tall and short teeth in an odd rhythm.
     */
    private static void drawIncantationChamber(int x, int y, int w, int h, float progress, boolean active,
                                              boolean third, boolean primed, float time, int aura, int accent) {
        final int ix = x + 1;
        final int iy = y + 4;
        // Called with the bar's x+36 and width 112, so the track starts at bar x+37 and is 107 px
        // wide and 8 px tall.
        final int iw = w - 5;
        final int ih = h - 8;
        Gui.func_73734_a(ix, iy, ix + iw, iy + ih, 0x8C04020A);

        final int columns = 18;
        final int colGap = 1;
        // 18 columns with 1 px gaps leave 90 px, giving 5 px columns. Used is then 5*18+17 = 107,
        // filling the track exactly, so startX equals ix.
        final int usableW = iw - (columns - 1) * colGap;
        int colW = usableW / columns;
        if (colW < 1) colW = 1;
        final int used = colW * columns + colGap * (columns - 1);
        final int startX = ix + (iw - used) / 2;

        // The small epsilon stops a progress of exactly k/18 from flooring to k-1 through float
        // error. For example, progress 0.52 gives 9.36, so columns 0 to 8 are full and column 9 is
        // 36% filled.
        final int maxCols = (int) Math.floor(progress * columns + 0.0001);
        final float frac = progress * columns - maxCols;

        for (int i = 0; i < columns; i++) {
            final int cx = startX + i * (colW + colGap);
            // Odd back-and-forth profile, smooth rather than random.
            float profile = 0.42f + 0.58f * (float) Math.sin(i * 0.72f + 0.9f);
            // The raw value spans about -0.16 to 1, and abs keeps it non-negative. The top trim is
            // at most 7*0.34, about 2 px; for i=0, sin(0.9) is about 0.78, giving a profile of
            // about 0.87 and (int)2.08 = 2 px.
            if (profile < 0f) profile = -profile;
            final int topTrim = (int) ((ih - 1) * 0.34f * profile);
            final int colTop = iy + topTrim;
            final int colBottom = iy + ih;

            // Column track.
            Gui.func_73734_a(cx, colTop, cx + colW, colBottom, 0x55140A24);

            float local = 0f;
            if (i < maxCols) local = 1f;
            else if (i == maxCols) local = clamp01(frac);

            // Fill draws only while a precharge is active; otherwise only the tracks show,
            // whatever the progress.
            if (local > 0f && active) {
                // A column with any progress shows at least 1 px of fill.
                final int fillTop = colBottom - (int) Math.max(1.0, (colBottom - colTop) * local);
                final int main = third ? 0xD09364FF : 0xD05F2BE0;
                final int shine = third ? 0xB8EFE0FF : 0xA9D5A6FF;
                Gui.func_73734_a(cx, fillTop, cx + colW, colBottom, main);
                Gui.func_73734_a(cx, fillTop, cx + colW, fillTop + 1, shine);
                // Full columns get an aura wash over their whole track, stronger when primed.
                if (local >= 0.999f) {
                    Gui.func_73734_a(cx, colTop, cx + colW, colBottom, withAlpha(aura, primed ? 62 : 34));
                }
            }

            // The highlight edges are drawn after the fill so they stay visible over it.
            Gui.func_73734_a(cx, colTop, cx + colW, colTop + 1, 0x1AFFFFFF);
            Gui.func_73734_a(cx + colW - 1, colTop, cx + colW, colBottom, 0x2EFFFFFF);
        }

        if (active) {
            // A thin active edge, still inside the incantation chamber only.
            final int waveX = startX + (int) ((used - 2) * progress);
            Gui.func_73734_a(waveX, iy, waveX + 2, iy + ih, withAlpha(accent, primed ? 160 : 112));
            Gui.func_73734_a(waveX - 2, iy + 1, waveX + 4, iy + 2, withAlpha(accent, 132));
        }
    }

    private static void drawScanline(int x, int y, int w, int h, float time, int accent) {
        // The sine is mapped to 0..1 and sweeps the 6 px band over w-10 px. For the 144 px width
        // passed in, offsets run from 0 to 134, and one cycle takes about 48 time units (2π/0.13).
        final int scan = x + (int) (((Math.sin(time * 0.13f) * 0.5 + 0.5) * (w - 10)));
        Gui.func_73734_a(scan, y, scan + 6, y + h, withAlpha(accent, 24));
    }

    private static void drawMarkers(int x, int y, int w, int h, int accent) {
        final int normalMarker = x + NORMAL_W;
        Gui.func_73734_a(normalMarker, y + 1, normalMarker + 1, y + h - 1, 0x88FFFFFF);

        // Soft corner tips.
        Gui.func_73734_a(x + 3, y + 3, x + 8, y + 4, withAlpha(accent, 140));
        Gui.func_73734_a(x + w - 8, y + 3, x + w - 3, y + 4, withAlpha(accent, 140));
        Gui.func_73734_a(x + 3, y + h - 4, x + 8, y + h - 3, 0x44000000);
        Gui.func_73734_a(x + w - 8, y + h - 4, x + w - 3, y + h - 3, 0x44000000);
    }

    private static String formatHexTitle(String plain, boolean third, boolean chanting, boolean normalReady) {
        // Priority is third, then chanting, then normal-ready, then idle; stronger states add glow
        // and pulse wrappers around the gradient.
        if (plain == null) plain = "Black Coffin";
        if (third) {
            return "<shadow><glow #14001a fill=nested amp=0.18 speed=0.58>"
                    + "<pulse amp=0.18 speed=0.60>"
                    + "<grad #f7efff #d7a6ff #9a57ff #f08cff #fff6ff scroll=0.18 styles=lo>" + plain + "</grad>"
                    + "</pulse></glow></shadow>";
        } else if (chanting) {
            return "<shadow><glow #1f0028 fill=nested amp=0.14 speed=0.52>"
                    + "<grad #f2e9ff #c98cff #7e37ff #f17cff #fff3ff scroll=0.18 styles=lo>" + plain + "</grad>"
                    + "</glow></shadow>";
        } else if (normalReady) {
            return "<shadow><grad #efe7ff #c485ff #8f48ef #e4b7ff scroll=0.16 styles=lo>" + plain + "</grad></shadow>";
        } else {
            return "<shadow><grad #f1ecff #dcc7ff #b98fff #efe3ff scroll=0.10 styles=lo>" + plain + "</grad></shadow>";
        }
    }

    private static String formatHexDetail(String plain, boolean third, boolean chanting, boolean primed, boolean normalReady) {
        // The detail checks primed before normal-ready, a state the title ignores; null becomes
        // empty text.
        if (plain == null) plain = "";
        if (third) {
            return "<shadow><glow #120018 fill=nested amp=0.14 speed=0.58>"
                    + "<grad #eadcff #c89eff #8a49ff #f2b7ff #fff6ff scroll=0.14 styles=lo>" + plain + "</grad>"
                    + "</glow></shadow>";
        } else if (chanting) {
            return "<shadow><grad #e6d9ff #bc8bff #7d3eff #dba5ff #f4ebff scroll=0.14 styles=lo>" + plain + "</grad></shadow>";
        } else if (primed) {
            return "<shadow><pulse amp=0.12 speed=0.75>"
                    + "<grad #e9deff #d39aff #a35eff #f0c6ff scroll=0.14 styles=lo>" + plain + "</grad>"
                    + "</pulse></shadow>";
        } else if (normalReady) {
            return "<shadow><grad #ddd2ff #bc8bff #9c62f2 #e8dbff scroll=0.12 styles=lo>" + plain + "</grad></shadow>";
        } else {
            return "<shadow><grad #d8d0ea #c0b0e5 #d8d0ea scroll=0.06 styles=lo>" + plain + "</grad></shadow>";
        }
    }

    private static int chooseAuraColor(boolean third, boolean active, boolean normalReady) {
        // Returns plain RGB with no alpha; callers add it through withAlpha.
        if (third) return rgb(188, 120, 255);
        if (active) return rgb(122, 58, 214);
        if (normalReady) return rgb(106, 40, 168);
        return rgb(78, 28, 122);
    }

    private static int chooseAccentColor(boolean third, boolean active, boolean normalReady, float time) {
        // The pulse swings from 100 to 240, and the clamp raises the low part to 120, so red sits
        // flat at 120 for part of each cycle. Only the third and active accents use it.
        final int pulse = 170 + (int) (70.0 * Math.sin(time * 0.22));
        final int safePulse = clamp(pulse, 120, 255);
        if (third) return argb(255, safePulse, 196, 255);
        if (active) return argb(255, safePulse, 108, 244);
        if (normalReady) return argb(255, 138, 76, 216);
        return argb(255, 104, 48, 160);
    }

    private static int withAlpha(int rgb, int alpha) {
        // Alpha is clamped to 0 to 255 and replaces the color's own top byte; withAlpha(aura, 34)
        // puts 0x22 there.
        return (clamp(alpha, 0, 255) << 24) | (rgb & 0x00FFFFFF);
    }

    private static int rgb(int r, int g, int b) {
        // Components must be 0 to 255, since they are shifted without masking.
        return (r << 16) | (g << 8) | b;
    }

    private static int argb(int a, int r, int g, int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static float clamp01(float v) {
        if (v < 0f) return 0f;
        if (v > 1f) return 1f;
        return v;
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }
}
