// Stand-in for the host (Minecraft): items on screens, each a square tinted by its item, with its stack size.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class RenderItem {
    public void func_82406_b(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y) {
        if (stack == null || stack.func_77973_b() == null) return;
        String name = String.valueOf(Item.field_150901_e.func_148750_c(stack.func_77973_b())) + stack.func_77960_j();
        Gui.func_73734_a(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | name.hashCode() & 0xFFFFFF);
    }

    public void func_77021_b(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y) {
        func_94148_a(font, textures, stack, x, y, null);
    }

    /** The stack size, or the text given, at the slot's lower right. */
    public void func_94148_a(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y, String text) {
        if (stack == null || (text == null && stack.field_77994_a <= 1)) return;
        String s = text == null ? String.valueOf(stack.field_77994_a) : text;
        font.func_78261_a(s, x + 17 - font.func_78256_a(s), y + 9, 0xFFFFFF);
    }
}
