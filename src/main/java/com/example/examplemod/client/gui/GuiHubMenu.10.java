package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private static final ResourceLocation TEX_BG = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_bg.png");
    private static final ResourceLocation TEX_BANNER = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_banner.png");

    private class GuiHubNoteDetailScreen extends GuiScreen {

        private static final int BTN_BACK_NOTE = 150;
        private static final int BTN_ACTION_NOTE = 151;
        private static final int BTN_CLOSE_NOTE = 152;

        private final HubNoteEntry noteEntry;
        private int detailScroll;

        private GuiHubNoteDetailScreen(int noteIndex) {
            this(HUB_NOTES[Math.max(0, Math.min(noteIndex, HUB_NOTES.length - 1))]);
        }

        private GuiHubNoteDetailScreen(HubNoteEntry noteEntry) {
            this.noteEntry = noteEntry != null ? noteEntry : HUB_NOTES[0];
        }

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            this.field_146292_n.clear();

            int x = GuiHubMenu.this.getGuiLeft();
            int y = GuiHubMenu.this.getGuiTop();
            HubNoteEntry entry = this.noteEntry;

            this.field_146292_n.add(new HubButton(BTN_BACK_NOTE, x + 262, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_ACTION_NOTE, x + 262, y + 66, 96, 22, entry.actionTitle, entry.actionSubtitle, GuiHubMenu.this.getNoteActionIcon(entry.actionType)));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_NOTE, x + 262, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) {
                return;
            }

            switch (button.field_146127_k) {
                case BTN_BACK_NOTE:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    }
                    break;
                case BTN_ACTION_NOTE:
                    GuiHubMenu.this.performHubNoteAction(this.noteEntry.actionType);
                    break;
                case BTN_CLOSE_NOTE:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(null);
                    }
                    break;
                default:
                    break;
            }
        }

        // Wrapped body lines, with an empty line between detail paragraphs
        private List<String> buildDetailWrappedLines(int width) {
            List<String> raw = new ArrayList<String>();
            for (int i = 0; i < this.noteEntry.details.length; i++) {
                raw.add(EnumChatFormatting.WHITE + this.noteEntry.details[i]);
            }

            List<String> wrapped = new ArrayList<String>();
            for (int i = 0; i < raw.size(); i++) {
                String line = String.valueOf(raw.get(i));
                @SuppressWarnings("unchecked")
                List<String> parts = GuiHubMenu.this.field_146289_q.func_78271_c(line, 214);
                if (parts == null || parts.isEmpty()) {
                    wrapped.add("");
                } else {
                    for (int j = 0; j < parts.size(); j++) {
                        wrapped.add(String.valueOf(parts.get(j)));
                    }
                }

                if (i < raw.size() - 1) {
                    wrapped.add("");
                }
            }
            return wrapped;
        }

        private int getVisibleDetailLineCount() {
            return 10;
        }

        private int getMaxDetailScroll() {
            int total = this.buildDetailWrappedLines(214).size();
            return Math.max(0, total - this.getVisibleDetailLineCount());
        }

        private void changeDetailScroll(int delta) {
            this.detailScroll += delta;
            if (this.detailScroll < 0) {
                this.detailScroll = 0;
            }
            int max = this.getMaxDetailScroll();
            if (this.detailScroll > max) {
                this.detailScroll = max;
            }
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_PRIOR) {
                this.changeDetailScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                this.changeDetailScroll(3);
                return;
            }
            if (keyCode == Keyboard.KEY_UP) {
                this.changeDetailScroll(-1);
                return;
            }
            if (keyCode == Keyboard.KEY_DOWN) {
                this.changeDetailScroll(1);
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
            if (wheel > 0) {
                this.changeDetailScroll(-1);
            } else if (wheel < 0) {
                this.changeDetailScroll(1);
            }
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            this.func_146276_q_();

            int x = GuiHubMenu.this.getGuiLeft();
            int y = GuiHubMenu.this.getGuiTop();
            float tick = GuiHubMenu.this.getAnimTicks(partialTicks);
            HubNoteEntry entry = this.noteEntry;

            GuiHubMenu.this.drawTex(GuiHubMenu.TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            GuiHubMenu.this.drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            GuiHubMenu.this.drawTex(GuiHubMenu.TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            GuiHubMenu.this.drawCenteredBannerTitle(entry.bannerTitle, bannerX, bannerY, bannerW, bannerH, tick);

            GuiHubMenu.this.drawPanel(x + 10, y + 40, 236, 132, "", 0, tick);
            GuiHubMenu.this.drawPanel(x + 254, y + 118, 92, 54, entry.actionTitle, 2, tick);

            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 240, y + 160, 0x8A294B61, 0x8A1D3443);
            GuiHubMenu.this.func_73733_a(x + 260, y + 132, x + 340, y + 156, 0x8A294B61, 0x8A1D3443);

            String cleanTitle = GuiHubMenu.this.cleanPreviewName(entry.title);
            GuiHubMenu.this.drawHeaderSubtitleMarquee(cleanTitle, x + 18, y + 44, 220, 0x00EAFBFF, tick);

            List<String> wrappedBody = this.buildDetailWrappedLines(214);
            int lineY = y + 60;
            int maxLines = Math.min(this.getVisibleDetailLineCount(), Math.max(0, wrappedBody.size() - this.detailScroll));
            for (int i = 0; i < maxLines; i++) {
                String bodyLine = String.valueOf(wrappedBody.get(this.detailScroll + i));
                GuiHubMenu.this.field_146289_q.func_78276_b(bodyLine, x + 20, lineY + i * 10, 0x00F6FCFF);
            }

            GuiHubMenu.this.drawWrappedLines(
                    Arrays.asList(
                            EnumChatFormatting.GRAY + entry.actionSubtitle,
                            EnumChatFormatting.WHITE + "Back returns to the hub.",
                            EnumChatFormatting.DARK_GRAY + "PgUp / PgDn scroll"
                    ),
                    x + 264,
                    y + 128,
                    74,
                    0x00F6FCFF,
                    10
            );

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }
    }

    private class GuiHexHelpScreen extends GuiScreen {

        private static final int BTN_BACK = 200;
        private static final int BTN_DISCORD_HELP = 201;
        private static final int BTN_CLOSE_HELP = 202;

        private int scroll;

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            this.field_146292_n.clear();

            int x = GuiHubMenu.this.getGuiLeft();
            int y = GuiHubMenu.this.getGuiTop();

            this.field_146292_n.add(new HubButton(BTN_BACK, x + 262, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_DISCORD_HELP, x + 262, y + 66, 96, 22, "Discord", "Open invite", null));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_HELP, x + 262, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) {
                return;
            }

            switch (button.field_146127_k) {
                case BTN_BACK:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    }
                    break;
                case BTN_DISCORD_HELP:
                    GuiHubMenu.this.openExternalLink("https://invite.example/hubserver");
                    break;
                case BTN_CLOSE_HELP:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(null);
                    }
                    break;
                default:
                    break;
            }
        }

        private int getVisibleLineCount() {
            return 10;
        }

        private int getMaxScroll() {
            int total = GuiHubMenu.this.buildHexHelpWrappedLines(220).size();
            return Math.max(0, total - this.getVisibleLineCount());
        }

        private void changeScroll(int delta) {
            this.scroll += delta;
            if (this.scroll < 0) {
                this.scroll = 0;
            }
            int max = this.getMaxScroll();
            if (this.scroll > max) {
                this.scroll = max;
            }
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_PRIOR) {
                this.changeScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                this.changeScroll(3);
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
            if (wheel > 0) {
                this.changeScroll(-1);
            } else if (wheel < 0) {
                this.changeScroll(1);
            }
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            this.func_146276_q_();

            int x = GuiHubMenu.this.getGuiLeft();
            int y = GuiHubMenu.this.getGuiTop();
            float tick = GuiHubMenu.this.getAnimTicks(partialTicks);

            GuiHubMenu.this.drawTex(GuiHubMenu.TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            GuiHubMenu.this.drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            GuiHubMenu.this.drawTex(GuiHubMenu.TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            GuiHubMenu.this.drawCenteredBannerTitle("HEX HELP", bannerX, bannerY, bannerW, bannerH, tick);

            GuiHubMenu.this.drawPanel(x + 10, y + 40, 240, 132, "What /hexhelp Does", 0, tick);
            GuiHubMenu.this.drawPanel(x + 250, y + 118, 98, 54, "Use Case", 2, tick);

            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 244, y + 166, 0x8A294B61, 0x8A1D3443);
            GuiHubMenu.this.func_73733_a(x + 256, y + 134, x + 342, y + 156, 0x8A294B61, 0x8A1D3443);

            List<String> wrapped = GuiHubMenu.this.buildHexHelpWrappedLines(220);
            int visible = this.getVisibleLineCount();
            int drawY = y + 60;
            for (int i = this.scroll; i < wrapped.size() && i < this.scroll + visible; i++) {
                String line = wrapped.get(i);
                GuiHubMenu.this.field_146289_q.func_78276_b(line, x + 20, drawY, 0x00F6FCFF);
                drawY += 10;
            }

            GuiHubMenu.this.drawWrappedLines(
                    Arrays.asList(
                            EnumChatFormatting.YELLOW + "Mouse wheel",
                            EnumChatFormatting.YELLOW + "PG UP / DN",
                            EnumChatFormatting.GRAY + "Line " + (scroll + 1) + " / " + Math.max(1, wrapped.size())
                    ),
                    x + 260,
                    y + 128,
                    78,
                    0x00F6FCFF,
                    10
            );

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }
    }

    private class GuiServerInfoScreen extends GuiScreen {

        private static final int BTN_BACK_INFO = 300;
        private static final int BTN_DISCORD_INFO = 301;
        private static final int BTN_CLOSE_INFO = 302;

        private int scroll;

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            this.field_146292_n.clear();

            int x = GuiHubMenu.this.getGuiLeft();
            int y = GuiHubMenu.this.getGuiTop();

            this.field_146292_n.add(new HubButton(BTN_BACK_INFO, x + 262, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_DISCORD_INFO, x + 262, y + 66, 96, 22, "Discord", "Open invite", null));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_INFO, x + 262, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) {
                return;
            }

            switch (button.field_146127_k) {
                case BTN_BACK_INFO:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    }
                    break;
                case BTN_DISCORD_INFO:
                    GuiHubMenu.this.openExternalLink("https://invite.example/hubserver");
                    break;
                case BTN_CLOSE_INFO:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(null);
                    }
                    break;
                default:
                    break;
            }
        }

        private int getVisibleLineCount() {
            return 10;
        }

        private int getMaxScroll() {
            int total = GuiHubMenu.this.buildServerInfoWrappedLines(214).size();
            return Math.max(0, total - this.getVisibleLineCount());
        }

        private void changeScroll(int delta) {
            this.scroll += delta;
            if (this.scroll < 0) {
                this.scroll = 0;
            }
            int max = this.getMaxScroll();
            if (this.scroll > max) {
                this.scroll = max;
            }
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_PRIOR) {
                this.changeScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                this.changeScroll(3);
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
            if (wheel > 0) {
                this.changeScroll(-1);
            } else if (wheel < 0) {
                this.changeScroll(1);
            }
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            this.func_146276_q_();

            int x = GuiHubMenu.this.getGuiLeft();
            int y = GuiHubMenu.this.getGuiTop();
            float tick = GuiHubMenu.this.getAnimTicks(partialTicks);

            GuiHubMenu.this.drawTex(GuiHubMenu.TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            GuiHubMenu.this.drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            GuiHubMenu.this.drawTex(GuiHubMenu.TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            GuiHubMenu.this.drawCenteredBannerTitle("SERVER INFO", bannerX, bannerY, bannerW, bannerH, tick);

            GuiHubMenu.this.drawShadowedLine("Dragon Block Raging Craft starter guide", x + 118, y + 10, 0x00F4FBFF);

            GuiHubMenu.this.drawPanel(x + 10, y + 40, 236, 132, "Welcome / Getting Started", 0, tick);
            GuiHubMenu.this.drawPanel(x + 254, y + 118, 92, 54, "Scroll", 2, tick);

            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 240, y + 166, 0x8A294B61, 0x8A1D3443);
            GuiHubMenu.this.func_73733_a(x + 260, y + 132, x + 340, y + 166, 0x8A294B61, 0x8A1D3443);

            List<String> wrapped = GuiHubMenu.this.buildServerInfoWrappedLines(214);
            int visible = this.getVisibleLineCount();
            int drawY = y + 60;
            for (int i = this.scroll; i < wrapped.size() && i < this.scroll + visible; i++) {
                String line = wrapped.get(i);
                GuiHubMenu.this.field_146289_q.func_78276_b(line, x + 20, drawY, 0x00F6FCFF);
                drawY += 10;
            }

            GuiHubMenu.this.drawAnimatedPortalIcon(x + 266, y + 136, 16, tick);

            GuiHubMenu.this.drawWrappedLines(
                    Arrays.asList(
                            EnumChatFormatting.YELLOW + "Page Up / Down",
                            EnumChatFormatting.WHITE + "Mouse wheel works too",
                            EnumChatFormatting.GRAY + "Line " + (scroll + 1) + " / " + Math.max(1, wrapped.size())
                    ),
                    x + 284,
                    y + 132,
                    54,
                    0x00F6FCFF,
                    10
            );

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }
    }
}
