package com.example.examplemod.client.gui;

import com.example.examplemod.api.HexSocketAPI;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private final EntityPlayer player;
    private final List<String> news = new ArrayList<String>();
    private int hubNewsTab = 0; // 0=All, 1=News, 2=Notices, 3=Activities
    private static final int PAL_NEWS_HEADER[] = new int[] { 0xF6FEFF, 0xBFEFFF, 0x66D8FF };
    private static final int PAL_NEWS_HEADER_HOVER[] = new int[] { 0xFFFFFF, 0xDDF8FF, 0x88E8FF };
    private static final int PAL_NEWS_HEADER_SELECTED[] = new int[] { 0xFFFFFF, 0xEEFCFF, 0xBFEFFF };

    private boolean isMouseOverButton(GuiButton button, int mouseX, int mouseY) {
        return mouseX >= button.field_146128_h && mouseY >= button.field_146129_i
                && mouseX < button.field_146128_h + button.field_146120_f
                && mouseY < button.field_146129_i + button.field_146121_g;
    }

    private List<HubFeedEntry> getHubFeedForTab(int tab) {
        List<HubFeedEntry> out = new ArrayList<HubFeedEntry>();
        for (HubFeedEntry e : getActiveHubFeed()) {
            if (tab == 0 || e.tab == tab) out.add(e);
        }
        return out;
    }

    private int getHubFeedTitleColor(int rowIndex, boolean hovered) {
        if (hovered) return 0xFFFFFF;
        if (rowIndex == 0) return 0x8FFAFF;
        if (rowIndex == 1) return 0x7CEEFF;
        if (rowIndex == 2) return 0xF0FBFF;
        return 0xF4FCFF;
    }

    private int getHubFeedDateColor(int rowIndex, boolean hovered) {
        if (hovered) return 0xF3FBFF;
        if (rowIndex == 0) return 0x63F6FF;
        if (rowIndex == 1) return 0x48E4F2;
        if (rowIndex == 2) return 0x31D9CD;
        return 0x2B7FA7;
    }

    private int getHubMiniTabAt(int mouseX, int mouseY, int x, int y) {
        int tx = x + 6, ty = y + 1, th = 14;
        if (mouseY < ty || mouseY >= ty + th) return -1;
        if (mouseX >= tx && mouseX < tx + 38) return 0;
        if (mouseX >= tx + 40 && mouseX < tx + 86) return 1;
        if (mouseX >= tx + 88 && mouseX < tx + 152) return 2;
        if (mouseX >= tx + 154 && mouseX < tx + 230) return 3;
        return -1;
    }

    private int getHubFeedRowAt(int mouseX, int mouseY, int x, int y, int w, int h) {
        List<HubFeedEntry> feed = getHubFeedForTab(hubNewsTab);
        int listX = x + 6;
        int listY = y + 22;
        int listW = w - 12;
        int rowH = 10;
        int count = Math.min(5, feed.size());
        if (mouseX < listX || mouseX >= listX + listW || mouseY < listY || mouseY >= listY + rowH * count) return -1;
        int row = (mouseY - listY) / rowH;
        if (row < 0 || row >= count) return -1;
        return row;
    }

    private HubFeedEntry getHubFeedEntryAt(int mouseX, int mouseY, int x, int y, int w, int h) {
        int row = getHubFeedRowAt(mouseX, mouseY, x, y, w, h);
        if (row < 0) return null;
        List<HubFeedEntry> feed = getHubFeedForTab(hubNewsTab);
        if (row >= feed.size()) return null;
        return feed.get(row);
    }


    private void drawMiniNewsTab(int x, int y, int w, String text, boolean active) {
        int h = 14;
        int top = active ? 0xF0DFF7FF : 0xF02C89AE;
        int bottom = active ? 0xF0A7E5FF : 0xF0196284;
        int border = active ? 0xF6FFFFFF : 0xCC9CEBFF;
        func_73733_a(x, y, x + w, y + h, top, bottom);
        func_73734_a(x, y, x + w, y + 1, border);
        func_73734_a(x, y, x + 1, y + h, border);
        func_73734_a(x + w - 1, y, x + w, y + h, active ? 0xD8FFFFFF : 0x88000000);
        func_73734_a(x, y + h - 1, x + w, y + h, active ? 0xA0F4FCFF : 0x66418CB1);
        int col = active ? 0xFFFFFF : 0xF0FBFF;
        float s = 1.0f;
        if (field_146289_q.func_78256_a(text) > w - 6) s = 0.82f;
        if (field_146289_q.func_78256_a(text) > w - 3) s = 0.76f;
        int tw = Math.round(field_146289_q.func_78256_a(text) * s);
        int tx = x + Math.max(2, (w - tw) / 2);
        int ty = y + (s < 1.0f ? 4 : 3);
        drawScaledText(text, tx, ty, col, s, false);
    }

    private int drawMiniTagPill(int x, int y, String text, int color) {
        float scale = 0.72f;
        int textW = field_146289_q.func_78256_a(text);
        int w = Math.max(1, Math.round(textW * scale)) + 6;
        int h = 8;
        int top = 0xFF000000 | brighten(color, 1.14f);
        int bottom = 0xFF000000 | darken(color, 0.74f);
        func_73733_a(x, y, x + w, y + h, top, bottom);
        func_73734_a(x, y, x + w, y + 1, 0xB0FFFFFF);
        func_73734_a(x, y, x + 1, y + h, 0x80FFFFFF);
        func_73734_a(x + w - 1, y, x + w, y + h, 0x70000000);
        drawScaledText(text, x + 3, y + 1, 0xFFFFFF, scale, false);
        return w;
    }

    private int getNewsEntryAt(int mouseX, int mouseY, int x, int y, int w, int h) {
        int rowH = 9;
        int rowY = y + 15;
        int maxRows = Math.min(news.size(), Math.max(1, (h - 18) / rowH));
        if (mouseX < x + 4 || mouseX > x + w - 4 || mouseY < rowY || mouseY > y + h - 4) return -1;
        int row = (mouseY - rowY) / rowH;
        if (row < 0 || row >= maxRows) return -1;
        return row;
    }

    private void drawNewsTooltip(int mouseX, int mouseY) {
        HubFeedEntry e = getHubFeedEntryAt(mouseX, mouseY, getGuiLeft() + 10, getGuiTop() + 118, 248, 74);
        HubNoteEntry note = getHubNoteForEntry(e);
        if (e == null || note == null) return;
        List<String> tip = new ArrayList<String>();
        tip.add("§b" + stripMcColors(e.tagText) + " §f" + cleanPreviewName(note.title));
        tip.add("§7Click to open the detail page");
        tip.add("§8" + getFeedEntryDisplayDate(e));
        drawHoveringText(tip, mouseX + 6, mouseY - 4, field_146289_q);
    }



    private void openNewsEntryScreen(int idx) {
        if (idx < 0 || idx >= HUB_NOTES.length) return;
        openNewsEntryScreen(new HubFeedEntry(1, "NEWS", 0x97D41C, HUB_NOTES[idx].title, "TODAY", idx, HUB_NOTES[idx].actionType));
    }

    private void openNewsEntryScreen(HubFeedEntry e) {
        if (e == null) return;
        HubNoteEntry note = getHubNoteForEntry(e);
        if (note != null) {
            if (field_146297_k != null) field_146297_k.func_147108_a(new GuiHubNoteDetailScreen(note));
            return;
        }
        performHubNoteAction(e.actionType);
    }

    private void performHubNoteAction(int actionType) {
        if (field_146297_k == null) return;

        switch (actionType) {
            case 1: // reload/home
                field_146297_k.func_147108_a(this);
                break;
            case 2: // social
                openExternalLink("https://discord.gg/example");
                break;
            case 3: // info tabs
                field_146297_k.func_147108_a(new GuiItemInfoScreen());
                break;
            case 4: // news tabs
                field_146297_k.func_147108_a(new GuiNewsScreen());
                break;
            case 5: // hex tabs
                field_146297_k.func_147108_a(new GuiHexHelpScreen());
                break;
            case 6: // server info tabs
                field_146297_k.func_147108_a(new GuiServerInfoScreen());
                break;
            default:
                break;
        }
    }

    private ItemStack getNoteActionIcon(int actionType) {
        switch (actionType) {
            case 1: return new ItemStack(Items.field_151032_g);
            case 2: return new ItemStack(Items.field_151121_aF);
            case 3: return new ItemStack(Items.field_151122_aG);
            case 4: return new ItemStack(Items.field_151121_aF);
            case 5: return new ItemStack(Items.field_151111_aL);
            case 6: return new ItemStack(Items.field_151148_bJ);
            default: return new ItemStack(Items.field_151032_g);
        }
    }



    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        super.func_73864_a(mouseX, mouseY, mouseButton);

        if (mouseButton != 0) return;

        int newsX = getGuiLeft() + 10;
        int newsY = getGuiTop() + 118;
        int newsW = 248;
        int newsH = 74;

        int mini = getHubMiniTabAt(mouseX, mouseY, newsX, newsY);
        if (mini >= 0) { hubNewsTab = mini; return; }

        HubFeedEntry feedEntry = getHubFeedEntryAt(mouseX, mouseY, newsX, newsY, newsW, newsH);
        if (feedEntry != null) {
            openNewsEntryScreen(feedEntry);
            return;
        }

    }

    private void drawPreview(int x, int y, int w, int h, float tick) {
        ItemStack stack = (player != null) ? player.func_70694_bm() : null;

        int iconX = x + 12;
        int iconY = y + 26;
        int textX = x + 42;
        int textY = y + 20;
        int textW = w - 46;

        if (stack != null) {
            GL11.glPushMatrix();
            GL11.glTranslatef(iconX, iconY, 0.0F);
            GL11.glScalef(1.0F, 1.0F, 1.0F);
            drawItem(stack, 0, 0);
            GL11.glPopMatrix();

            String name = cleanPreviewName(stack.func_82833_r());
            if (name.isEmpty()) name = "Unknown Item";

            drawShadowedLine("Held Item", textX, textY, 0xEAFBFF);

            // Wrap the name to at most two lines, trimming the second to fit
            List<String> nameLines = field_146289_q.func_78271_c(name, textW);
            if (nameLines == null || nameLines.isEmpty()) {
                nameLines = new ArrayList<String>();
                nameLines.add(name);
            }
            if (nameLines.size() > 2) {
                String second = String.valueOf(nameLines.get(1));
                nameLines = new ArrayList<String>(nameLines.subList(0, 2));
                nameLines.set(1, trimToWidth(second, textW));
            }

            int line2Y = textY + 12;
            for (int i = 0; i < nameLines.size(); i++) {
                drawTintedLine(String.valueOf(nameLines.get(i)), textX, line2Y + i * 10, 0xBEE9FF);
            }
            int line3Y = line2Y + nameLines.size() * 10 + 2;
            drawTintedLine("Preview: player hand", textX, line3Y, 0x9CC8DA);
        } else {
            drawItem(new ItemStack(Items.field_151159_an), iconX, iconY);

            drawShadowedLine("Preview", textX, textY, 0xEAFBFF);

            drawTintedLine("Hold an item to preview it.", textX, textY + 12, 0xBEE9FF);
            drawTintedLine("No held item detected.", textX, textY + 24, 0x9CC8DA);
        }
    }

    private void drawNews(int x, int y, int w, int h, int mouseX, int mouseY, float tick) {
        // Mini news tabs
        int tx = x + 6;
        int ty = y + 1;
        drawMiniNewsTab(tx, ty, 38, "All", hubNewsTab == 0);
        drawMiniNewsTab(tx + 40, ty, 46, "News", hubNewsTab == 1);
        drawMiniNewsTab(tx + 88, ty, 64, "Notices", hubNewsTab == 2);
        drawMiniNewsTab(tx + 154, ty, 76, "Activities", hubNewsTab == 3);

        List<HubFeedEntry> feed = getHubFeedForTab(hubNewsTab);
        int hovered = getHubFeedRowAt(mouseX, mouseY, x, y, w, h);

        int listX = x + 6;
        int listY = y + 22;
        int listW = w - 12;
        int rowH = 10;
        int rows = Math.min(5, feed.size());

        float metaScale = 0.78F;
        for (int i = 0; i < rows; i++) {
            HubFeedEntry e = feed.get(i);
            boolean over = (i == hovered);
            int ry = listY + i * rowH;
            int c1 = over ? 0x3A49DFFF : 0x141C4156;
            int c2 = over ? 0x1A203B53 : 0x0B203B53;
            func_73733_a(listX, ry, listX + listW, ry + rowH - 1, c1, c2);
            func_73734_a(listX, ry + rowH - 1, listX + listW, ry + rowH, over ? 0x52B9F5FF : 0x2A2D607A);

            int pillX = listX + 3;
            int pillY = ry + 1;
            int pillW = drawMiniTagPill(pillX, pillY, e.tagText, e.tagColor);

            String dateText = getFeedEntryDisplayDate(e);
            int dtw = field_146289_q.func_78256_a(dateText);
            int dateW = Math.round(dtw * metaScale);
            int dateX = x + w - 8 - dateW;

            int titleX = pillX + pillW + 7;
            int titleW = Math.max(20, dateX - titleX - 6);

            // Title scrolls within the space left of the date
            int titleColor = getHubFeedTitleColor(i, over);
            drawMarqueeScaledText(e.title, titleX, ry + 2, titleW, titleColor, metaScale, false, tick, false);
            int dateColor = getHubFeedDateColor(i, over);
            drawScaledText(dateText, dateX, ry + 2, dateColor, metaScale, false);
        }

        if (rows <= 0) {
            field_146289_q.func_78276_b("No entries in this tab.", x + 8, y + 25, 0xDDF7FF);
        }
    }

    private void drawStatus(int x, int y, int w, int h, float tick) {
        int tx = x + 6;
        int ty = y + 16;

        String playerName = (player != null) ? player.func_70005_c_() : "-";
        drawLabelValue("Player:", field_146289_q.func_78269_a(playerName, w - 34), tx, ty, 0xFFFFFF, 0x8EEBFF);
        ty += 10;

        String dim = "-";
        try {
            if (player != null && player.field_70170_p != null && player.field_70170_p.field_73011_w != null) {
                dim = player.field_70170_p.field_73011_w.func_80007_l();
            }
        } catch (Throwable ignored) {
        }

        drawLabelValue("World:", field_146289_q.func_78269_a(dim, w - 34), tx, ty, 0xE8F9FF, 0xB5E7FF);
        ty += 10;

        ItemStack stack = (player != null) ? player.func_70694_bm() : null;
        if (stack != null) {
            int open = safeOpen(stack);
            int filled = safeFilled(stack);
            int max = safeMax(stack);

            drawLabelValue("Open:", String.valueOf(open), tx, ty, 0xEFFFF4, 0x8BFFB0);
            ty += 10;
            drawLabelValue("Filled:", String.valueOf(filled), tx, ty, 0xEFFFF4, 0x8BFFB0);
            ty += 10;
            drawLabelValue("Max:", (max < 0 ? "∞" : String.valueOf(max)), tx, ty, 0xEFFFF4, 0x8BFFB0);
        } else {
            drawFancyText("Held: none", tx, ty, new int[] {
                    0xFFEDED,
                    0xFFB0B0,
                    0xFF7F7F
            }, 0.05f, 0.015f, 0.02f, tick, true);
            ty += 10;
            drawFancyText("Status: ready", tx, ty, new int[] {
                    0xEDFFED,
                    0xA3FFA3,
                    0x59E07F
            }, 0.05f, 0.025f, 0.03f, tick, true);
        }
    }
    private int safeOpen(ItemStack stack) {
        try {
            return HexSocketAPI.getSocketsOpen(stack);
        } catch (Throwable t) {
            return 0;
        }
    }

    private int safeFilled(ItemStack stack) {
        try {
            return HexSocketAPI.getSocketsFilled(stack);
        } catch (Throwable t) {
            return 0;
        }
    }

    private int safeMax(ItemStack stack) {
        try {
            return HexSocketAPI.getSocketsMax(stack);
        } catch (Throwable t) {
            return 0;
        }
    }

    private String stripMcColors(String s) {
        return s == null ? "" : s.replaceAll("(?i)§[0-9A-FK-OR]", "");
    }

    private String stripHexTags(String s) {
        return s == null ? "" : s.replaceAll("<[^>]+>", "");
    }

    // Strips color codes and tags and collapses whitespace
    private String cleanPreviewName(String s) {
        s = stripMcColors(s);
        s = stripHexTags(s);
        s = s.replaceAll("\\s+", " ").trim();
        return s;
    }

    private boolean hasExplicitStyledText(String s) {
        if (s == null || s.length() == 0) return false;
        if (s.matches(".*(?i)[§&][0-9A-FK-OR].*")) return true;
        int a = s.indexOf('<');
        int b = s.indexOf('>');
        return a >= 0 && b > a;
    }

    private int[] getDefaultNewsHeaderPalette(boolean selected, boolean hovered) {
        if (selected) return PAL_NEWS_HEADER_SELECTED;
        if (hovered) return PAL_NEWS_HEADER_HOVER;
        return PAL_NEWS_HEADER;
    }

    // Pixel-based marquee, clipped to maxW; scrolls only when the text is wider than maxW
    private void drawDefaultNewsHeaderMarquee(String text, int x, int y, int maxW, boolean selected, boolean hovered, float scale, float tick) {
        if (text == null || text.length() == 0 || maxW <= 2) return;
        String clean = cleanPreviewName(text);
        if (clean.length() == 0) return;
        int tw = field_146289_q.func_78256_a(clean);
        int drawW = Math.max(1, Math.round(tw * scale));
        int clipH = Math.max(10, Math.round((field_146289_q.field_78288_b + 2) * scale));
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(x, y - 1, maxW, clipH);
        if (drawW <= maxW) {
            drawFancyScaledText(clean, x, y, getDefaultNewsHeaderPalette(selected, hovered),
                    hovered ? 0.12f : 0.08f, selected ? 0.04f : 0.03f, hovered ? 0.08f : 0.05f, tick, scale, true);
        } else {
            int gap = Math.max(12, Math.round(18f * scale));
            int cycle = drawW + gap;
            int off = (int) ((tick * 0.85f) % cycle);
            for (int dx = x - off; dx < x + maxW; dx += cycle) {
                drawFancyScaledText(clean, dx, y, getDefaultNewsHeaderPalette(selected, hovered),
                        hovered ? 0.12f : 0.08f, selected ? 0.04f : 0.03f, hovered ? 0.08f : 0.05f, tick, scale, true);
            }
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    private List<String> getItemInfoLoreLines(ItemStack stack) {
        List<String> out = new ArrayList<String>();
        if (stack == null) return out;
        try {
            if (stack.func_77942_o() && stack.func_77978_p() != null && stack.func_77978_p().func_150297_b("display", 10)) {
                NBTTagCompound display = stack.func_77978_p().func_74775_l("display");
                if (display != null && display.func_150297_b("Lore", 9)) {
                    NBTTagList lore = display.func_150295_c("Lore", 8);
                    for (int i = 0; i < lore.func_74745_c(); i++) {
                        String line = lore.func_150307_f(i);
                        if (line != null && line.length() > 0) out.add(line);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    private String getItemInfoNbtDump(ItemStack stack) {
        if (stack == null) return "";
        try {
            if (!stack.func_77942_o() || stack.func_77978_p() == null) return "";
            return String.valueOf(stack.func_77978_p());
        } catch (Throwable ignored) {
            return "";
        }
    }



}
