package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private static final ResourceLocation TEX_PANEL = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_panel.png");
    private static final ResourceLocation TEX_NYAN_STRIP = new ResourceLocation("hexcolortext", "textures/gui/hub/nyancat_strip_16f_42x28_transparent.png");

    private static final int[] PAL_BANNER = new int[]{0xF7FFCC, 0xD8FF73, 0x88E93D, 0x58D86E, 0xDFFFF2};

    private static final int[] PAL_PREVIEW = new int[]{0xF2FFFF, 0x90F4FF, 0x33C9FF};

    private static final int[] PAL_NEWS = new int[]{0xF8FFFF, 0x84F5FF, 0x2CD5FF};

    private static final int[] PAL_STATUS = new int[]{0xF2FFFF, 0x9EEBFF, 0x56C8FF};

    private final EntityPlayer player;

    private static class OrbPreviewEntry {
        private final net.minecraft.item.ItemStack iconStack;
        private final String label;
        private final boolean animated;
        private final boolean evolved;

        private OrbPreviewEntry(net.minecraft.item.ItemStack iconStack, String label, boolean animated, boolean evolved) {
            this.iconStack = iconStack;
            this.label = label == null ? "Unknown" : label;
            this.animated = animated;
            this.evolved = evolved;
        }
    }

    private boolean isEvolvedGemForInfo(net.minecraft.item.ItemStack gem) {
        if (gem == null) return false;
        try {
            if (gem.func_77942_o() && gem.func_77978_p() != null) {
                NBTTagCompound tg = gem.func_77978_p();
                if (tg.func_74764_b("HexEvolved") && tg.func_74767_n("HexEvolved")) return true;
                if (tg.func_150297_b("HexGemSource", 8) && "evolved".equalsIgnoreCase(tg.func_74779_i("HexGemSource"))) return true;
            }
        } catch (Throwable ignored) {
        }

        java.util.List<String> lore = getItemInfoLoreLines(gem);
        for (int i = 0; i < lore.size(); i++) {
            String line = cleanPreviewName(String.valueOf(lore.get(i))).toLowerCase();
            if (line.indexOf("evolved") >= 0) return true;
        }
        return false;
    }

    private String getGemEffectLabelForInfo(net.minecraft.item.ItemStack gem) {
        if (gem == null || !gem.func_77942_o() || gem.func_77978_p() == null) return "";
        try {
            NBTTagCompound tg = gem.func_77978_p();
            if (tg.func_150297_b("HexLightType", 8)) return cleanPreviewName(tg.func_74779_i("HexLightType"));
            if (tg.func_150297_b("HexVoidType", 8)) return cleanPreviewName(tg.func_74779_i("HexVoidType"));
            if (tg.func_150297_b("HexDarkFireType", 8)) return cleanPreviewName(tg.func_74779_i("HexDarkFireType"));
        } catch (Throwable ignored) {
        }
        return "";
    }

    private void drawOrbPreviewIcons(List<OrbPreviewEntry> entries, int startX, int y) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        for (int i = 0; i < entries.size() && i < 3; i++) {
            OrbPreviewEntry entry = entries.get(i);
            int iconX = startX + (i * 16);
            if (entry.iconStack != null) {
                drawItem(entry.iconStack, iconX, y);
            } else {
                func_73733_a(iconX, y, iconX + 12, y + 12, 0xA0344A60, 0xA0203242);
                drawScaledText("?", iconX + 4, y + 3, 0xDDF6FF, 0.7f, true);
            }
            if (entry.animated) {
                func_73733_a(iconX, y + 13, iconX + 12, y + 14, 0xA048F6FF, 0xA01CC6FF);
            }
            if (entry.evolved) {
                func_73733_a(iconX, y + 14, iconX + 12, y + 15, 0xA0FFF1A0, 0xA0F6C53C);
            }
        }
    }

    private void drawItemInfoLabelValue(int labelX, int valueX, int y, String label, String value, int valueColor, int valueMaxWidth) {
        field_146289_q.func_78261_a(label, labelX, y, 0xFFFFFF);
        drawScaledText(trimToWidthScaled(value, valueMaxWidth, 0.8f), valueX, y + 1, valueColor, 0.8f, true);
    }

    private String trimToWidth(String s, int maxWidth) {
        if (s == null) return "";
        if (field_146289_q.func_78256_a(s) <= maxWidth) return s;
        String ell = "...";
        while (!s.isEmpty() && field_146289_q.func_78256_a(s + ell) > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + ell;
    }

    private String trimToWidthScaled(String s, int maxWidth, float scale) {
        if (scale <= 0.0f) return trimToWidth(s, maxWidth);
        int rawWidth = Math.max(1, (int) Math.floor((float) maxWidth / scale));
        return trimToWidth(s, rawWidth);
    }

    private void drawScaledText(String text, int x, int y, int color, float scale, boolean shadow) {
        if (text == null || text.isEmpty()) return;
        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, 1f);
        float inv = 1f / scale;
        int drawX = Math.round(x * inv);
        int drawY = Math.round(y * inv);
        if (shadow) {
            field_146289_q.func_78261_a(text, drawX, drawY, color);
        } else {
            field_146289_q.func_78276_b(text, drawX, drawY, color);
        }
        GL11.glPopMatrix();
    }

    private void drawMarqueeScaledText(String text, int x, int y, int maxWidth, int color, float scale, boolean shadow, float tick, boolean cleanMarkup) {
        if (text == null || text.length() == 0 || maxWidth <= 2) return;
        String drawText = cleanMarkup ? cleanPreviewName(text) : text;
        if (drawText == null || drawText.length() == 0) return;

        int rawTextW = field_146289_q.func_78256_a(drawText);
        int scaledTextW = Math.max(1, Math.round(rawTextW * scale));
        int clipH = Math.max(10, Math.round((field_146289_q.field_78288_b + 2) * scale));
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(x, y - 1, maxWidth, clipH);
        if (scaledTextW <= maxWidth) {
            drawScaledText(drawText, x, y, color, scale, shadow);
        } else {
            int gap = Math.max(12, Math.round(16f * scale));
            int cycle = scaledTextW + gap;
            int offset = (int) ((tick * 0.85f) % cycle);
            for (int drawX = x - offset; drawX < x + maxWidth; drawX += cycle) {
                drawScaledText(drawText, drawX, y, color, scale, shadow);
            }
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    private void drawFancyScaledText(String text, int x, int y, int[] palette, float scrollSpeed, float pulseAmp, float pulseSpeed, float tick, float scale, boolean shadow) {
        if (text == null || text.length() == 0) return;
        if (scale <= 0f) scale = 1f;
        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, 1f);
        float inv = 1f / scale;
        int drawX = Math.round(x * inv);
        int drawY = Math.round(y * inv);
        drawFancyText(text, drawX, drawY, palette, scrollSpeed, pulseAmp, pulseSpeed, tick, shadow);
        GL11.glPopMatrix();
    }

    private void drawCenteredFancyScaledText(String text, int centerX, int y, int[] palette, float scrollSpeed, float pulseAmp, float pulseSpeed, float tick, float scale, boolean shadow) {
        if (text == null || text.length() == 0) return;
        int scaledWidth = Math.round(field_146289_q.func_78256_a(text) * scale);
        int drawX = centerX - (scaledWidth / 2);
        drawFancyScaledText(text, drawX, y, palette, scrollSpeed, pulseAmp, pulseSpeed, tick, scale, shadow);
    }

    private void drawNyanCatArea(int x, int y, int w, int h, float tick) {
        drawAnimatedNyanCat(x, y, w, h, tick);
    }

    private void drawAnimatedNyanCat(int x, int y, int w, int h, float tick) {
        final int frameCount = 16;
        final int frameW = 42;
        final int frameH = 28;

        long now = Minecraft.func_71386_F();
        int frame = (int) ((now / 70L) % frameCount);
        int drawW = frameW;
        int drawH = frameH;
        int laneY = y + Math.max(0, (h - drawH) / 2);

        int travel = w + drawW;
        int phase = (int) ((now / 32L) % travel);
        int drawX = x - drawW + phase;
        if (drawX + drawW <= x || drawX >= x + w) return;

        float texW = frameCount * (float) frameW;
        float u0 = (frame * frameW) / texW;
        float u1 = ((frame + 1) * frameW) / texW;

        int clipX0 = Math.max(drawX, x);
        int clipX1 = Math.min(drawX + drawW, x + w);
        int visibleW = clipX1 - clipX0;
        if (visibleW <= 0) return;

        float du = (u1 - u0) * ((float) visibleW / drawW);
        float clipU0 = u0 + (u1 - u0) * ((float) (clipX0 - drawX) / drawW);
        float clipU1 = clipU0 + du;

        GL11.glColor4f(1f, 1f, 1f, 1f);
        field_146297_k.func_110434_K().func_110577_a(TEX_NYAN_STRIP);

        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(clipX0, laneY + drawH, field_73735_i, clipU0, 1.0);
        t.func_78374_a(clipX0 + visibleW, laneY + drawH, field_73735_i, clipU1, 1.0);
        t.func_78374_a(clipX0 + visibleW, laneY, field_73735_i, clipU1, 0.0);
        t.func_78374_a(clipX0, laneY, field_73735_i, clipU0, 0.0);
        t.func_78381_a();
    }

    private void drawItem(net.minecraft.item.ItemStack stack, int x, int y) {
        if (stack == null) return;
        RenderHelper.func_74520_c();
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        field_146296_j.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), stack, x, y);
        RenderHelper.func_74518_a();
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    private void drawAmbientOverlay(int x, int y, float tick) {
        drawSoftHaze(x + 96, y + 12, 138, 22, 0x18FFFFFF, 0x00FFFFFF);
        drawSoftHaze(x + 188, y + 18, 118, 20, 0x14EAF8FF, 0x00EAF8FF);
        drawSoftHaze(x + 248, y + 26, 92, 22, 0x12F4FBFF, 0x00F4FBFF);
        drawSoftHaze(x + 252, y + 40, 110, 28, 0x0EDCF4FF, 0x00DCF4FF);
        drawSoftHaze(x + 10, y + 84, 98, 18, 0x0CFFFFFF, 0x00FFFFFF);

        drawTwinkle(x + 286, y + 24, tick, 0.0f, 0xFFFFFF);
        drawTwinkle(x + 302, y + 22, tick, 0.8f, 0xEAFBFF);
        drawTwinkle(x + 332, y + 48, tick, 1.6f, 0xF7FEFF);
        drawTwinkle(x + 346, y + 68, tick, 2.2f, 0xDFF7FF);
        drawTwinkle(x + 176, y + 30, tick, 2.7f, 0xF0FCFF);

        drawHalo(x + 324, y + 52, 20, 0x08FFFFFF);
        drawHalo(x + 210, y + 28, 18, 0x06EAF8FF);
    }

    private void drawSoftHaze(int x, int y, int w, int h, int centerColor, int edgeColor) {
        if (w <= 0 || h <= 0) return;
        int midY = y + h / 2;
        func_73733_a(x, y, x + w, midY, edgeColor, centerColor);
        func_73733_a(x, midY, x + w, y + h, centerColor, edgeColor);
        if (w > 8 && h > 4) {
            int inner = softenAlpha(centerColor, 0.70f);
            func_73733_a(x + 4, y + 2, x + w - 4, y + h - 2, inner, edgeColor);
        }
    }

    private void drawTwinkle(int cx, int cy, float tick, float phase, int rgb) {
        float pulse = 0.55f + 0.45f * (0.5f + 0.5f * (float) Math.sin(tick * 0.12f + phase));
        int main = withAlpha(rgb, 0x23 + (int) (0x78 * pulse));
        int soft = withAlpha(rgb, 0x0E + (int) (0x3C * pulse));

        func_73734_a(cx - 1, cy, cx + 2, cy + 1, main);
        func_73734_a(cx, cy - 1, cx + 1, cy + 2, main);
        func_73734_a(cx - 2, cy, cx - 1, cy + 1, soft);
        func_73734_a(cx + 2, cy, cx + 3, cy + 1, soft);
        func_73734_a(cx, cy - 2, cx + 1, cy - 1, soft);
        func_73734_a(cx, cy + 2, cx + 1, cy + 3, soft);
    }

    private void drawHalo(int cx, int cy, int radius, int color) {
        if (radius <= 0) return;
        int soft = softenAlpha(color, 0.55f);
        func_73733_a(cx - radius, cy - radius, cx + radius, cy, soft, 0x00000000);
        func_73733_a(cx - radius, cy, cx + radius, cy + radius, 0x00000000, soft);
    }

    private int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    private int softenAlpha(int color, float factor) {
        int alpha = (color >>> 24) & 0xFF;
        int rgb = color & 0x00FFFFFF;
        return withAlpha(rgb, (int) (alpha * factor));
    }

    private void drawPanel(int x, int y, int w, int h, String title, int panelType, float tick) {
        drawTex(TEX_PANEL, x, y, w, h, 256, 256);

        int topA = 0x8426B9E4;
        int topB = 0x30124762;
        if (panelType == 1) {
            topA = 0x8C24B6E0;
            topB = 0x3410445A;
        } else if (panelType == 2) {
            topA = 0x841FAAD2;
            topB = 0x2C103D50;
        }
        func_73733_a(x + 1, y + 1, x + w - 1, y + 12, topA, topB);
        func_73733_a(x + 2, y + 13, x + w - 2, y + 14, 0x22000000, 0x00000000);

        if (panelType == 1) {
            return;
        }

        int[] palette = PAL_PREVIEW;
        if (panelType == 1) palette = PAL_NEWS;
        else if (panelType == 2) palette = PAL_STATUS;

        drawPanelTitle(title, x + 6, y + 3, w - 12, palette, tick);
    }

    private void drawTex(ResourceLocation tex, int x, int y, int w, int h, float texW, float texH) {
        GL11.glColor4f(1f, 1f, 1f, 1f);
        field_146297_k.func_110434_K().func_110577_a(tex);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(x, y + h, field_73735_i, 0.0, (double) h / texH);
        t.func_78374_a(x + w, y + h, field_73735_i, (double) w / texW, (double) h / texH);
        t.func_78374_a(x + w, y, field_73735_i, (double) w / texW, 0.0);
        t.func_78374_a(x, y, field_73735_i, 0.0, 0.0);
        t.func_78381_a();
    }

    private void drawPanelTitle(String title, int x, int y, int width, int[] palette, float tick) {
        if (title == null || title.length() == 0 || width <= 4) return;
        int textW = field_146289_q.func_78256_a(title);
        if (textW <= width) {
            drawFancyText(title, x, y, palette, 0.08f, 0.02f, 0.03f, tick, true);
            return;
        }
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(x, y, width, field_146289_q.field_78288_b + 2);
        int gap = 18;
        int cycle = textW + gap;
        int offset = (int) ((tick * 0.60f) % cycle);
        for (int drawX = x - offset; drawX < x + width; drawX += cycle) {
            drawFancyText(title, drawX, y, palette, 0.08f, 0.02f, 0.03f, tick, true);
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    private void drawHeaderSubtitleMarquee(String text, int x, int y, int width, int color, float tick) {
        if (text == null || text.length() == 0 || width <= 4) return;
        if (!hasExplicitStyledText(text)) {
            drawDefaultNewsHeaderMarquee(text, x, y, width, false, false, 1.0f, tick);
            return;
        }
        String clean = cleanPreviewName(text);
        int textW = field_146289_q.func_78256_a(clean);
        // Lock the subtitle to its panel width so long text never bleeds into neighbors.
        int clipX = x;
        int clipY = y;
        int clipW = width;
        int clipH = field_146289_q.field_78288_b + 2;
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(clipX, clipY, clipW, clipH);
        if (textW <= width) {
            field_146289_q.func_78276_b(text, x, y, color);
        } else {
            int gap = 18;
            int cycle = textW + gap;
            int offset = (int) ((tick * 0.60f) % cycle);
            for (int drawX = x - offset; drawX < x + width; drawX += cycle) {
                field_146289_q.func_78276_b(text, drawX, y, color);
            }
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    private void applyGuiScissor(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0 || field_146297_k == null) return;
        // Same scale factor as the GUI scaling, so GUI coordinates map to window pixels.
        int scaleFactor = 1;
        int guiScale = field_146297_k.field_71474_y.field_74335_Z;
        if (guiScale == 0) guiScale = 1000;
        while (scaleFactor < guiScale && (field_146297_k.field_71443_c / (scaleFactor + 1)) >= 320 && (field_146297_k.field_71440_d / (scaleFactor + 1)) >= 240) {
            scaleFactor++;
        }
        int scissorX = x * scaleFactor;
        int scissorY = field_146297_k.field_71440_d - ((y + h) * scaleFactor);
        int scissorW = w * scaleFactor;
        int scissorH = h * scaleFactor;
        GL11.glScissor(scissorX, scissorY, scissorW, scissorH);
    }

    private void drawLabelValue(String label, String value, int x, int y, int labelColor, int valueColor) {
        field_146289_q.func_78276_b(label, x, y, labelColor);
        field_146289_q.func_78276_b(value, x + field_146289_q.func_78256_a(label + " "), y, valueColor);
    }

    private void drawShadowedLine(String text, int x, int y, int color) {
        field_146289_q.func_78276_b(text, x + 1, y + 1, darken(color, 0.18f));
        field_146289_q.func_78276_b(text, x, y, color);
    }

    private void drawTintedLine(String text, int x, int y, int color) {
        field_146289_q.func_78276_b(text, x + 1, y + 1, darken(color, 0.18f));
        field_146289_q.func_78276_b(text, x, y, color);
    }

    private float getAnimTicks(float partialTicks) {
        if (player != null) return player.field_70173_aa + partialTicks;
        if (field_146297_k != null && field_146297_k.field_71439_g != null) {
            return field_146297_k.field_71439_g.field_70173_aa + partialTicks;
        }
        return 0f;
    }

    private void drawCenteredBannerTitle(String text, int bannerX, int bannerY, int bannerW, int bannerH, float tick) {
        drawCenteredBannerTitle(text, bannerX, bannerY, bannerW, bannerH, tick, PAL_BANNER);
    }

}
