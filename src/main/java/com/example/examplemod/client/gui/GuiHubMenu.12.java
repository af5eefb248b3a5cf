package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    // Texturen
    private static final ResourceLocation TEX_BUTTON = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_button.png");
    private static final ResourceLocation TEX_DISCORD_ICON = new ResourceLocation("hexcolortext", "textures/gui/hub/discord_icon.png");

    private class HubButton extends GuiButton {
        private final String subtitle;
        private final ItemStack icon;

        private HubButton(int id, int x, int y, int w, int h, String title, String subtitle, ItemStack icon) {
            super(id, x, y, w, h, title);
            this.subtitle = subtitle;
            this.icon = icon;
        }

        @Override
        public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
            if (!this.field_146125_m) return;

            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i
                    && mouseX < this.field_146128_h + this.field_146120_f
                    && mouseY < this.field_146129_i + this.field_146121_g;

            drawTex(TEX_BUTTON, this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146121_g, 256, 64);

            // Hover highlight inside the button border
            if (this.field_146123_n) {
                GuiHubMenu.this.func_73733_a(this.field_146128_h + 1, this.field_146129_i + 1,
                        this.field_146128_h + this.field_146120_f - 1, this.field_146129_i + this.field_146121_g - 1,
                        0x20FFFFFF, 0x1400D7FF);
            }

            if (this.field_146127_k == 0) {
                int iconX = this.field_146128_h + 5;
                int iconY = this.field_146129_i + (this.field_146121_g - 16) / 2;
                drawTex(TEX_DISCORD_ICON, iconX, iconY, 16, 16, 16, 16);
            } else if (this.field_146127_k == 4) {
                int iconX = this.field_146128_h + 5;
                int iconY = this.field_146129_i + (this.field_146121_g - 16) / 2;
                drawAnimatedPortalIcon(iconX, iconY, 16, getAnimTicks(0f));
            } else if (this.icon != null) {
                int iconY = this.field_146129_i + (this.field_146121_g - 16) / 2;
                drawItem(this.icon, this.field_146128_h + 4, iconY);
            }

            float tick = getAnimTicks(0f);
            int textX = this.field_146128_h + 23;

            String title = mc.field_71466_p.func_78269_a(this.field_146126_j, this.field_146120_f - 27);
            String sub = mc.field_71466_p.func_78269_a(this.subtitle, this.field_146120_f - 27);

            drawFancyText(title, textX, this.field_146129_i + 4, getButtonPalette(this.field_146127_k), 
                    this.field_146123_n ? 0.12f : 0.06f, this.field_146123_n ? 0.05f : 0.02f, this.field_146123_n ? 0.07f : 0.03f, tick, true);

            final int subColor = this.field_146123_n ? 0x5E8598 : 0x496B7C;
            mc.field_71466_p.func_78276_b(sub, textX, this.field_146129_i + 14, subColor);
        }
    }
}
