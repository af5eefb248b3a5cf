package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.input.Mouse;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {
    private static final ResourceLocation TEX_BG = new ResourceLocation(
            "hexcolortext",
            "textures/gui/hub/hub_bg.png"
    );

    private static final ResourceLocation TEX_BANNER = new ResourceLocation(
            "hexcolortext",
            "textures/gui/hub/hub_banner.png"
    );

    private static final int[] PAL_BANNER = {
            16252876,
            14221171,
            8972605,
            5822574,
            14680050
    };

    private final EntityPlayer player;

    private static class ItemInfoRow {
        private final String label;
        private final String value;
        private final int valueColor;

        private ItemInfoRow(String label, String value, int valueColor) {
            this.label = label;
            this.value = value;
            this.valueColor = valueColor;
        }
    }

    private static class OrbPreviewEntry {
        private final ItemStack iconStack;
        private final String label;
        private final boolean animated;
        private final boolean evolved;

        private OrbPreviewEntry(ItemStack iconStack, String label, boolean animated, boolean evolved) {
            this.iconStack = iconStack;
            this.label = label == null ? "Unknown" : label;
            this.animated = animated;
            this.evolved = evolved;
        }
    }

    private class GuiItemInfoScreen extends GuiScreen {
        private static final int BTN_BACK_ITEM = 400;
        private static final int BTN_HELP_ITEM = 401;
        private static final int BTN_CLOSE_ITEM = 402;
        private static final int BTN_TOGGLE_ITEM = 403;

        private boolean detailedMode = false;
        private int infoScroll = 0;
        private int tipsScroll = 0;

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            field_146292_n.clear();

            int x = getGuiLeft();
            int y = getGuiTop();

            field_146292_n.add(new HubButton(BTN_TOGGLE_ITEM, x + 262, y + 14, 96, 22, getToggleTitle(), getToggleSubtitle(), new ItemStack(Items.field_151121_aF)));
            field_146292_n.add(new HubButton(BTN_BACK_ITEM, x + 262, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            field_146292_n.add(new HubButton(BTN_HELP_ITEM, x + 262, y + 66, 96, 22, "Hex Help", "Guide", new ItemStack(Items.field_151111_aL)));
            field_146292_n.add(new HubButton(BTN_CLOSE_ITEM, x + 262, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) return;

            switch (button.field_146127_k) {
                case BTN_TOGGLE_ITEM:
                    detailedMode = !detailedMode;
                    infoScroll = 0;
                    tipsScroll = 0;
                    func_73866_w_();
                    return;
                case BTN_BACK_ITEM:
                    if (field_146297_k != null) field_146297_k.func_147108_a(GuiHubMenu.this);
                    return;
                case BTN_HELP_ITEM:
                    if (field_146297_k != null) field_146297_k.func_147108_a(new GuiHexHelpScreen());
                    return;
                case BTN_CLOSE_ITEM:
                    if (field_146297_k != null) field_146297_k.func_147108_a(null);
                    return;
                default:
                    return;
            }
        }

        private String getToggleTitle() {
            return detailedMode ? "Simplified" : "Detailed";
        }

        private String getToggleSubtitle() {
            return detailedMode ? "Clean summary" : "More stats";
        }

        private int getHeldPanelX() {
            return getGuiLeft() + 10;
        }

        private int getHeldPanelY() {
            return getGuiTop() + 40;
        }

        private int getHeldPanelW() {
            return 236;
        }

        private int getHeldPanelH() {
            return 132;
        }

        private int getTipsPanelX() {
            return getGuiLeft() + 254;
        }

        private int getTipsPanelY() {
            return getGuiTop() + 116;
        }

        private int getTipsPanelW() {
            return 104;
        }

        private int getTipsPanelH() {
            return 72;
        }

        private int getVisibleInfoRows() {
            return detailedMode ? 7 : 8;
        }

        private int getMaxInfoScroll(ItemStack stack) {
            int total = buildInfoRows(stack).size();
            return Math.max(0, total - getVisibleInfoRows());
        }

        private void changeInfoScroll(ItemStack stack, int delta) {
            infoScroll += delta;
            if (infoScroll < 0) infoScroll = 0;
            int max = getMaxInfoScroll(stack);
            if (infoScroll > max) infoScroll = max;
        }

        private List<String> buildTipsWrappedLines() {
            List<String> raw = new ArrayList<String>();
            if (detailedMode) {
                raw.add("§fDetailed mode keeps the same text size and lets the stats panel scroll.");
                raw.add("§fThe top toggle uses the held item's rarity colors.");
                raw.add("§fOrb previews show the actual socketed gem icons when available.");
                raw.add("§fMouse wheel: stats or tips.");
            } else {
                raw.add("§fSimplified keeps the main held-item summary cleaner.");
                raw.add("§fDetailed adds item id, meta, and split socket values.");
                raw.add("§fOrb previews use the real socketed gem texture when possible.");
                raw.add("§fMouse wheel scrolls tips if they run long.");
            }
            raw.add("§fBack returns to hub.");
            raw.add("§fHex Help explains the command side.");

            List<String> wrapped = new ArrayList<String>();
            for (int i = 0; i < raw.size(); i++) {
                @SuppressWarnings("unchecked")
                List<String> split = (List<String>) GuiHubMenu.this.field_146289_q.func_78271_c(String.valueOf(raw.get(i)), 84);
                for (int j = 0; j < split.size(); j++) {
                    wrapped.add(String.valueOf(split.get(j)));
                }
                if (i < raw.size() - 1) wrapped.add("");
            }
            return wrapped;
        }

        private int getVisibleTipsLines() {
            return 5;
        }

        private int getMaxTipsScroll() {
            int total = buildTipsWrappedLines().size();
            return Math.max(0, total - getVisibleTipsLines());
        }

        private void changeTipsScroll(int delta) {
            tipsScroll += delta;
            if (tipsScroll < 0) tipsScroll = 0;
            int max = getMaxTipsScroll();
            if (tipsScroll > max) tipsScroll = max;
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            ItemStack stack = GuiHubMenu.this.player != null ? GuiHubMenu.this.player.func_70694_bm() : null;

            // 201 = Page Up, 209 = Page Down
            if (keyCode == 201) {
                if (detailedMode) changeInfoScroll(stack, -3);
                changeTipsScroll(-2);
                return;
            }
            if (keyCode == 209) {
                if (detailedMode) changeInfoScroll(stack, 3);
                changeTipsScroll(2);
                return;
            }

            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {}
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel == 0) return;

            int delta = wheel > 0 ? -1 : 1;
            int mx = Mouse.getEventX() * this.field_146294_l / this.field_146297_k.field_71443_c;
            int my = this.field_146295_m - Mouse.getEventY() * this.field_146295_m / this.field_146297_k.field_71440_d - 1;

            int heldX = getHeldPanelX() + 8;
            int heldY = getHeldPanelY() + 18;
            int heldW = getHeldPanelW() - 16;
            int heldH = getHeldPanelH() - 24;

            int tipsX = getTipsPanelX() + 6;
            int tipsY = getTipsPanelY() + 16;
            int tipsW = getTipsPanelW() - 12;
            int tipsH = getTipsPanelH() - 20;

            ItemStack stack = GuiHubMenu.this.player != null ? GuiHubMenu.this.player.func_70694_bm() : null;
            boolean overHeld = mx >= heldX && my >= heldY && mx < heldX + heldW && my < heldY + heldH;
            boolean overTips = mx >= tipsX && my >= tipsY && mx < tipsX + tipsW && my < tipsY + tipsH;

            if (overTips) {
                changeTipsScroll(delta);
            } else if (detailedMode && overHeld) {
                changeInfoScroll(stack, delta);
            } else if (detailedMode) {
                changeInfoScroll(stack, delta);
            } else {
                changeTipsScroll(delta);
            }
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            func_146276_q_();

            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = getAnimTicks(partialTicks);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;

            drawTex(TEX_BG, x, y, 368, 198, 1024f, 512f);
            drawAmbientOverlay(x, y, tick);

            drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156f, 32f);

            ItemStack stack = GuiHubMenu.this.player != null ? GuiHubMenu.this.player.func_70694_bm() : null;
            String rarityKey = getItemRarityKeyForInfo(stack);
            int[] bannerPalette = rarityKey.length() > 0 ? getItemRarityPalette(rarityKey) : PAL_BANNER;

            drawCenteredBannerTitle("ITEM INFO", bannerX, bannerY, bannerW, bannerH, tick, bannerPalette);

            drawPanel(getHeldPanelX(), getHeldPanelY(), getHeldPanelW(), getHeldPanelH(), "Held Item", 0, tick);
            drawPanel(getTipsPanelX(), getTipsPanelY(), getTipsPanelW(), getTipsPanelH(), "Tips", 2, tick);

            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 240, y + 160, -1977005215, -1977797565);
            GuiHubMenu.this.func_73733_a(x + 18, y + 58, x + 238, y + 94, 979019218, 406347910);
            GuiHubMenu.this.func_73733_a(getTipsPanelX() + 6, getTipsPanelY() + 16, getTipsPanelX() + getTipsPanelW() - 6, getTipsPanelY() + getTipsPanelH() - 12, -1977005215, -1977797565);

            if (stack != null) {
                drawHeldItemInfo(stack, x, y);
            } else {
                drawWrappedLines(Arrays.asList(
                        "§fYou are not holding an item.",
                        "§7Pick something up and reopen Item Info.",
                        "§7This page reads held-item lore, sockets, rarity, combine, reroll, and evolve hints."
                ), x + 20, y + 64, 214, 16186623, 10);
            }

            drawTipsText();
            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        private List<ItemInfoRow> buildInfoRows(ItemStack stack) {
            List<ItemInfoRow> rows = new ArrayList<ItemInfoRow>();
            if (stack == null) return rows;

            String rarityKey = getItemRarityKeyForInfo(stack);
            getItemRarityColor(rarityKey);
            String rarityLabel = formatItemRarityLabel(rarityKey);
            int combineCur = getItemCombineCountForInfo(stack);
            int combineCap = getItemCombineCapForInfo(stack);
            String combineLabel = combineCap > 0 ? (combineCur + "/" + combineCap) : String.valueOf(combineCur);
            int rerollCur = getItemRerollCountForInfo(stack);
            int rerollMax = getItemRerollMaxForInfo(stack);
            String rerollLabel = rerollMax > 0 ? (rerollCur + "/" + rerollMax) : String.valueOf(rerollCur);
            int evolvedTier = getItemEvolvedTierForInfo(stack);
            String evolvedLabel = evolvedTier > 0 ? ("Tier " + evolvedTier) : "No";
            int open = safeOpen(stack);
            int filled = safeFilled(stack);
            int max = safeMax(stack);
            String socketLabel = open + " / " + filled + " / " + (max < 0 ? "∞" : String.valueOf(max));
            String orbLabel = getItemOrbSummaryForInfo(stack);

            rows.add(new ItemInfoRow("Type:", getTypeName(stack), 16777045));
            rows.add(new ItemInfoRow("Rarity:", rarityLabel, getItemRarityColor(rarityKey)));
            rows.add(new ItemInfoRow("Stack:", String.valueOf(stack.field_77994_a), 5635925));
            if (detailedMode) {
                rows.add(new ItemInfoRow("Item:", getRegistryName(stack), 12511743));
                rows.add(new ItemInfoRow("Meta:", String.valueOf(stack.func_77960_j()), 13104383));
                rows.add(new ItemInfoRow("Open:", String.valueOf(open), 9371575));
                rows.add(new ItemInfoRow("Filled:", String.valueOf(filled), 9366527));
                rows.add(new ItemInfoRow("Max:", max < 0 ? "∞" : String.valueOf(max), 13827071));
            } else {
                rows.add(new ItemInfoRow("Sockets:", socketLabel, 9366527));
            }
            rows.add(new ItemInfoRow("Combine:", combineLabel, 16765562));
            rows.add(new ItemInfoRow("Rerolls:", rerollLabel, 16751848));
            rows.add(new ItemInfoRow("Evolved:", evolvedLabel, evolvedTier > 0 ? 16773494 : 12113893));
            rows.add(new ItemInfoRow("Orbs:", orbLabel, 12511743));
            return rows;
        }

        private void drawHeldItemInfo(ItemStack stack, int x, int y) {
            drawItem(stack, x + 24, y + 71);

            String rawName = stack.func_82833_r();
            if (rawName == null || rawName.trim().isEmpty()) rawName = "Unknown Item";
            rawName = cleanPreviewName(rawName);
            @SuppressWarnings("unchecked")
            List<String> wrappedName = GuiHubMenu.this.field_146289_q.func_78271_c(rawName, 124);
            if (wrappedName == null || wrappedName.isEmpty()) {
                wrappedName = new ArrayList<String>();
                wrappedName.add(rawName);
            }
            if (wrappedName.size() > 2) {
                List<String> clipped = new ArrayList<String>();
                clipped.add(String.valueOf(wrappedName.get(0)));
                clipped.add(trimToWidth(String.valueOf(wrappedName.get(1)), 124));
                wrappedName = clipped;
            }

            int labelX = x + 54;
            int valueX = x + 98;
            GuiHubMenu.this.field_146289_q.func_78261_a("Name:", labelX, y + 60, 16777215);
            for (int i = 0; i < wrappedName.size() && i < 2; i++) {
                drawScaledText(String.valueOf(wrappedName.get(i)), valueX, y + 61 + (i * 9), 16777215, 0.82f, true);
            }

            List<ItemInfoRow> rows = buildInfoRows(stack);
            int visibleRows = getVisibleInfoRows();
            if (infoScroll > Math.max(0, rows.size() - visibleRows)) {
                infoScroll = Math.max(0, rows.size() - visibleRows);
            }

            int rowStartY = y + 80;
            int rowStep = 10;
            int orbRowY = -1;
            int orbTextMaxWidth = 92;
            for (int i = infoScroll; i < rows.size() && i < infoScroll + visibleRows; i++) {
                ItemInfoRow row = rows.get(i);
                int drawY = rowStartY + ((i - infoScroll) * rowStep);
                int maxWidth = "Orbs:".equals(row.label) ? orbTextMaxWidth : 132;
                drawItemInfoLabelValue(labelX, valueX, drawY, row.label, row.value, row.valueColor, maxWidth);
                if ("Orbs:".equals(row.label)) {
                    orbRowY = drawY;
                }
            }

            if (orbRowY >= 0) {
                List<OrbPreviewEntry> entries = getOrbPreviewEntries(stack);
                drawOrbPreviewIcons(entries, x + 194, orbRowY - 2);
            }

            if (rows.size() > visibleRows) {
                String infoMeta = "§7Line " + (infoScroll + 1) + " / " + Math.max(1, (rows.size() - visibleRows + 1));
                drawScaledText(infoMeta, x + 18, y + 161, 11000042, 0.7f, true);
            }
        }

        private void drawTipsText() {
            List<String> wrapped = buildTipsWrappedLines();
            int visible = getVisibleTipsLines();
            if (tipsScroll > Math.max(0, wrapped.size() - visible)) {
                tipsScroll = Math.max(0, wrapped.size() - visible);
            }

            int drawX = getTipsPanelX() + 10;
            int drawY = getTipsPanelY() + 20;
            for (int i = tipsScroll; i < wrapped.size() && i < tipsScroll + visible; i++) {
                GuiHubMenu.this.field_146289_q.func_78276_b(String.valueOf(wrapped.get(i)), drawX, drawY, 16186623);
                drawY += 10;
            }

            if (wrapped.size() > visible) {
                String info = "§7" + (tipsScroll + 1) + "/" + Math.max(1, (wrapped.size() - visible + 1));
                drawScaledText(info, getTipsPanelX() + 72, getTipsPanelY() + getTipsPanelH() - 10, 10476018, 0.7f, true);
            }
        }

        private String getRegistryName(ItemStack stack) {
            if (stack == null || stack.func_77973_b() == null) return "Unknown";

            try {
                Object regName = Item.field_150901_e.func_148750_c(stack.func_77973_b());
                if (regName != null) {
                    String out = String.valueOf(regName);
                    if (out.length() > 0) return out;
                }
            } catch (Throwable ignored) {}

            try {
                String raw = stack.func_77977_a();
                return (raw == null || raw.length() <= 0) ? "Unknown" : cleanPreviewName(raw);
            } catch (Throwable ignored) {}

            return "Unknown";
        }

        private String getTypeName(ItemStack stack) {
            if (stack == null || stack.func_77973_b() == null) return "Unknown";
            if (stack.func_77973_b() == Items.field_151031_f || stack.func_77973_b() == Items.field_151032_g) return "Ranged";
            if (stack.func_77973_b() == Items.field_151048_u || stack.func_77973_b() == Items.field_151040_l
                    || stack.func_77973_b() == Items.field_151010_B || stack.func_77973_b() == Items.field_151052_q
                    || stack.func_77973_b() == Items.field_151041_m) return "Weapon";
            if (stack.func_77973_b() == Items.field_151122_aG || stack.func_77973_b() == Items.field_151134_bR
                    || stack.func_77973_b() == Items.field_151148_bJ || stack.func_77973_b() == Items.field_151121_aF) return "Utility";
            return "Item";
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }
    }

}
