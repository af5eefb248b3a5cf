package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private static final ResourceLocation TEX_BG = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_bg.png");
    private static final ResourceLocation TEX_BANNER = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_banner.png");

    // =====================================================================
    // Nested News / Notice Screen
    // =====================================================================
    private class GuiNewsScreen extends GuiScreen {
        private static final int BTN_BACK_NEWS = 250;
        private static final int BTN_OPEN_NEWS = 251;
        private static final int BTN_CLOSE_NEWS = 252;
        private static final int BTN_REFRESH_NEWS = 253;

        private int scroll;
        private int selectedTab = 0;
        private int hoveredRow = -1;
        private int selectedRow = -1;

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            this.field_146292_n.clear();

            int x = getGuiLeft();
            int y = getGuiTop();

            this.field_146292_n.add(new HubButton(BTN_BACK_NEWS, x + 260, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_OPEN_NEWS, x + 260, y + 66, 96, 22, "Open", "Selected entry", new ItemStack(Items.field_151122_aG)));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_NEWS, x + 260, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
            this.field_146292_n.add(new GuiButton(BTN_REFRESH_NEWS, x + 268, y + 166, 80, 14, "Refresh"));

            clampScroll();
        }

        protected void func_146284_a(GuiButton button) {
            if (button == null) return;

            switch (button.field_146127_k) {
                case BTN_BACK_NEWS:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    }
                    return;
                case BTN_OPEN_NEWS:
                    openSelectedEntry();
                    return;
                case BTN_CLOSE_NEWS:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(null);
                    }
                    return;
                case BTN_REFRESH_NEWS:
                    GuiHubMenu.this.reloadHubFeedNow(true);
                    GuiHubMenu.this.sendLocalMessage("Hub feed refreshed: " + GuiHubMenu.this.getHubFeedStatusText() + ".");
                    selectedRow = -1;
                    scroll = 0;
                    clampScroll();
                    return;
                default:
                    return;
            }
        }

        private List<HubFeedEntry> getVisibleFeed() {
            List<HubFeedEntry> out = new ArrayList<HubFeedEntry>();
            List<HubFeedEntry> source = GuiHubMenu.this.getActiveHubFeed();
            for (int i = 0; i < source.size(); i++) {
                HubFeedEntry entry = source.get(i);
                if (selectedTab == 0 || entry.tab == selectedTab) {
                    out.add(entry);
                }
            }
            return out;
        }

        private String getTabName(int tab) {
            switch (tab) {
                case 1: return "News";
                case 2: return "Notices";
                case 3: return "Activities";
                case 0:
                default:
                    return "All";
            }
        }

        private int getVisibleRowCount() {
            return 6;
        }

        private int getMaxScroll() {
            int total = getVisibleFeed().size();
            return Math.max(0, total - getVisibleRowCount());
        }

        private void clampScroll() {
            if (scroll < 0) scroll = 0;
            int max = getMaxScroll();
            if (scroll > max) scroll = max;
        }

        private void changeScroll(int delta) {
            scroll += delta;
            clampScroll();
        }

        private int[] getNewsTabWidths() {
            return new int[] { 54, 57, 68, 64 };
        }

        private int getTabAt(int mouseX, int mouseY, int x, int y) {
            int tabY = y + 41;
            int tabH = 18;
            int[] widths = getNewsTabWidths();
            int drawX = x + 10;

            for (int i = 0; i < widths.length; i++) {
                int tabW = widths[i];
                if (mouseX >= drawX && mouseX < drawX + tabW && mouseY >= tabY && mouseY < tabY + tabH) {
                    return i;
                }
                drawX += (tabW - 1);
            }
            return -1;
        }

        private int getFeedRowAt(int mouseX, int mouseY, int x, int y) {
            int listX = x + 10;
            int listY = y + 62;
            int listW = 246;
            int rowH = 15;
            int visible = Math.min(getVisibleFeed().size() - scroll, getVisibleRowCount());

            if (mouseX < listX || mouseX > listX + listW) return -1;
            if (mouseY < listY || mouseY >= listY + (visible * rowH)) return -1;

            int row = (mouseY - listY) / rowH;
            if (row < 0 || row >= visible) return -1;
            return scroll + row;
        }

        private void setSelectedTab(int tab) {
            if (tab < 0 || tab > 3) return;
            selectedTab = tab;
            scroll = 0;
            selectedRow = -1;
            hoveredRow = -1;
            clampScroll();
        }

        private void openFeedEntry(HubFeedEntry entry) {
            if (entry == null) return;
            GuiHubMenu.this.openNewsEntryScreen(entry);
        }

        private void openSelectedEntry() {
            List<HubFeedEntry> visible = getVisibleFeed();
            if (visible.isEmpty()) return;
            if (selectedRow < 0 || selectedRow >= visible.size()) {
                selectedRow = 0;
            }
            openFeedEntry(visible.get(selectedRow));
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_PRIOR) {
                changeScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                changeScroll(3);
                return;
            }
            if (keyCode == Keyboard.KEY_UP) {
                if (selectedRow > 0) selectedRow--;
                clampScrollToSelected();
                return;
            }
            if (keyCode == Keyboard.KEY_DOWN) {
                List<HubFeedEntry> visible = getVisibleFeed();
                if (!visible.isEmpty()) {
                    if (selectedRow < 0) selectedRow = 0;
                    else if (selectedRow < visible.size() - 1) selectedRow++;
                    clampScrollToSelected();
                }
                return;
            }
            if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
                openSelectedEntry();
                return;
            }
            if (keyCode == Keyboard.KEY_R) {
                GuiHubMenu.this.reloadHubFeedNow(true);
                GuiHubMenu.this.sendLocalMessage("Hub feed refreshed: " + GuiHubMenu.this.getHubFeedStatusText() + ".");
                selectedRow = -1;
                scroll = 0;
                clampScroll();
                return;
            }
            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {
            }
        }

        private void clampScrollToSelected() {
            if (selectedRow < 0) return;
            if (selectedRow < scroll) scroll = selectedRow;
            int maxVisible = getVisibleRowCount();
            if (selectedRow >= scroll + maxVisible) {
                scroll = selectedRow - maxVisible + 1;
            }
            clampScroll();
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) changeScroll(-1);
            else if (wheel < 0) changeScroll(1);
        }

        @Override
        protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
            super.func_73864_a(mouseX, mouseY, mouseButton);
            if (mouseButton != 0) return;

            int x = getGuiLeft();
            int y = getGuiTop();

            int tab = getTabAt(mouseX, mouseY, x, y);
            if (tab >= 0) {
                setSelectedTab(tab);
                return;
            }

            int row = getFeedRowAt(mouseX, mouseY, x, y);
            if (row >= 0) {
                selectedRow = row;
                List<HubFeedEntry> visible = getVisibleFeed();
                if (row < visible.size()) {
                    openFeedEntry(visible.get(row));
                }
            }
        }

        private void drawTab(int x, int y, int w, int h, String text, boolean active) {
            int top = active ? 0xD8CFEFFF : 0xB42792B8;
            int bottom = active ? 0xD87FD5EF : 0xB4146C95;
            int border = active ? 0xCCFFFFFF : 0x886EE9FF;

            func_73733_a(x, y, x + w, y + h, top, bottom);
            func_73734_a(x, y, x + w, y + 1, border);
            func_73734_a(x, y, x + 1, y + h, border);
            func_73734_a(x + w - 1, y, x + w, y + h, border);

            int textColor = active ? 0xFFFFFF : 0xE3F9FF;
            GuiHubMenu.this.field_146289_q.func_78276_b(text, x + (w - GuiHubMenu.this.field_146289_q.func_78256_a(text)) / 2, y + 5, textColor);
        }

        private int drawTagPill(int x, int y, String text, int color) {
            float scale = 0.78F;
            int rawTextW = GuiHubMenu.this.field_146289_q.func_78256_a(text);
            int scaledTextW = Math.max(1, Math.round(rawTextW * scale));
            int w = scaledTextW + 7;
            int h = 9;
            int light = GuiHubMenu.this.brighten(color, 1.18F);
            int dark = GuiHubMenu.this.darken(color, 0.68F);

            func_73733_a(x, y, x + w, y + h, 0xFF000000 | light, 0xFF000000 | dark);
            func_73734_a(x, y, x + w, y + 1, 0xB0FFFFFF);
            func_73734_a(x, y, x + 1, y + h, 0x90FFFFFF);
            func_73734_a(x + w - 1, y, x + w, y + h, 0x70000000);
            GuiHubMenu.this.drawScaledText(text, x + 3, y + 1, 0xFFFFFF, scale, false);
            return w;
        }

        private void drawFeedRows(int x, int y, int mouseX, int mouseY) {
            List<HubFeedEntry> visible = getVisibleFeed();
            hoveredRow = getFeedRowAt(mouseX, mouseY, getGuiLeft(), getGuiTop());

            int listX = x + 10;
            int rowY = y + 62;
            int rowW = 246;
            int rowH = 15;
            int visibleRows = Math.min(visible.size() - scroll, getVisibleRowCount());

            for (int i = 0; i < visibleRows; i++) {
                int feedIndex = scroll + i;
                HubFeedEntry entry = visible.get(feedIndex);
                int top = rowY + (i * rowH);
                boolean hovered = feedIndex == hoveredRow;
                boolean selected = feedIndex == selectedRow;

                if (selected) {
                    func_73733_a(listX, top, listX + rowW, top + rowH - 1, 0x3CE1F8FF, 0x162E4E62);
                } else if (hovered) {
                    func_73733_a(listX, top, listX + rowW, top + rowH - 1, 0x2AB8EEFF, 0x121E4158);
                }

                func_73734_a(listX, top + rowH - 1, listX + rowW, top + rowH, 0x2F7ACAE2);

                int pillW = drawTagPill(listX + 4, top + 3, entry.tagText, entry.tagColor);

                int titleX = listX + 4 + pillW + 7;
                float compactScale = 0.82F;
                String displayDate = GuiHubMenu.this.getFeedEntryDisplayDate(entry);
                int rawDateW = GuiHubMenu.this.field_146289_q.func_78256_a(displayDate);
                int scaledDateW = Math.round(rawDateW * compactScale);
                int maxTitleW = rowW - 46 - scaledDateW - 8;
                int titleColor = selected ? 0xFFFFFF : (hovered ? 0xEAFBFF : 0xD7F5FF);
                int dateColor = selected ? 0x8FF7FF : (hovered ? 0x7CEEFF : 0x47D9E8);
                float titleTick = GuiHubMenu.this.getAnimTicks(0.0F);

                if (GuiHubMenu.this.hasExplicitStyledText(entry.title)) {
                    GuiHubMenu.this.drawMarqueeScaledText(entry.title, titleX, top + 4, maxTitleW, titleColor, compactScale, false, titleTick, false);
                } else {
                    GuiHubMenu.this.drawDefaultNewsHeaderMarquee(entry.title, titleX, top + 4, maxTitleW, selected, hovered, compactScale, titleTick);
                }
                GuiHubMenu.this.drawScaledText(displayDate, listX + rowW - scaledDateW - 4, top + 4, dateColor, compactScale, false);
            }
        }

        private void drawSelectionSummary(int x, int y) {
            int infoX = x + 266;
            int infoY = y + 142;
            float infoScale = 0.78F;
            int infoWidth = 80;
            String srcLine = "Src: " + GuiHubMenu.this.getHubFeedSourceShortName();
            String updLine = "Upd: " + GuiHubMenu.this.getHubFeedCompactUpdatedLabel();

            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.trimToWidthScaled(srcLine, infoWidth, infoScale), infoX, infoY, 0xE7FCFF, infoScale, false);
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.trimToWidthScaled(updLine, infoWidth, infoScale), infoX, infoY + 12, 0xD8F1FF, infoScale, false);
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            func_146276_q_();
            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = GuiHubMenu.this.getAnimTicks(partialTicks);

            GuiHubMenu.this.drawTex(TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            GuiHubMenu.this.drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            GuiHubMenu.this.drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            GuiHubMenu.this.drawCenteredBannerTitle("NEWS", bannerX, bannerY, bannerW, bannerH, tick);

            List<HubFeedEntry> visible = getVisibleFeed();
            HubFeedEntry selected = null;
            if (!visible.isEmpty()) {
                int idx = selectedRow;
                if (idx < 0 || idx >= visible.size()) {
                    idx = 0;
                }
                selected = visible.get(idx);
            }

            GuiHubMenu.this.drawScaledText("DATE", x + 262, y + 34, 0x8FF7FF, 0.78F, false);
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.getCurrentHubDate(), x + 294, y + 34, 0xD7F8FF, 0.78F, false);
            GuiHubMenu.this.drawScaledText("SRC", x + 262, y + 44, 0x8FF7FF, 0.72F, false);
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.trimToWidthScaled(GuiHubMenu.this.getHubFeedSourceName(), 42, 0.72F), x + 285, y + 44, 0xD7F8FF, 0.72F, false);

            GuiHubMenu.this.drawPanel(x + 10, y + 40, 246, 132, "News Feed", 1, tick);
            GuiHubMenu.this.drawPanel(x + 260, y + 118, 96, 74, "Feed Info", 2, tick);

            // Header bars behind the tabs of the feed panel, then dark fills for both list areas.
            int leftPanelX = x + 10;
            int leftPanelY = y + 40;
            int leftPanelW = 246;
            func_73733_a(leftPanelX + 1, leftPanelY + 1, leftPanelX + leftPanelW - 1, leftPanelY + 19, 0xF034A8D4, 0xE0186C96);
            func_73734_a(leftPanelX + 1, leftPanelY + 18, leftPanelX + leftPanelW - 1, leftPanelY + 19, 0xAA52DFFF);
            func_73734_a(leftPanelX + 1, leftPanelY + 19, leftPanelX + leftPanelW - 1, leftPanelY + 21, 0xCC1F7EA9);
            func_73733_a(x + 16, y + 58, x + 250, y + 166, 0x8A294B61, 0x8A1D3443);
            func_73733_a(x + 266, y + 132, x + 350, y + 185, 0x8A294B61, 0x8A1D3443);

            int tabX = x + 10;
            int tabY = y + 41;
            int[] tabWidths = getNewsTabWidths();
            int drawTabX = tabX;
            drawTab(drawTabX, tabY, tabWidths[0], 18, "All", selectedTab == 0);
            drawTabX += (tabWidths[0] - 1);
            drawTab(drawTabX, tabY, tabWidths[1], 18, "News", selectedTab == 1);
            drawTabX += (tabWidths[1] - 1);
            drawTab(drawTabX, tabY, tabWidths[2], 18, "Notices", selectedTab == 2);
            drawTabX += (tabWidths[2] - 1);
            drawTab(drawTabX, tabY, tabWidths[3], 18, "Activities", selectedTab == 3);

            drawFeedRows(x, y, mouseX, mouseY);
            drawSelectionSummary(x, y);

            visible = getVisibleFeed();
            int total = visible.size();
            int shownFrom = total <= 0 ? 0 : scroll + 1;
            int shownTo = total <= 0 ? 0 : Math.min(total, scroll + getVisibleRowCount());

            GuiHubMenu.this.drawScaledText("Showing " + shownFrom + "-" + shownTo + " / " + total, x + 18, y + 157, 0xFFF1A6, 0.74F, false);
            GuiHubMenu.this.drawScaledText("Click a row to open it. Press R to refresh.", x + 18, y + 166, 0xA9E8FF, 0.68F, false);

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        public boolean func_73868_f() {
            return false;
        }
    }

}
