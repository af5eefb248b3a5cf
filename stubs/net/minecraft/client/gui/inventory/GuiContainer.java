// Stand-in for the host (Minecraft, with Forge's tooltip event): a screen showing inventory slots with their
// items, and the hovered item's tooltip (name and lore).
package net.minecraft.client.gui.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public abstract class GuiContainer extends GuiScreen {
    protected int field_146999_f = 176;
    protected int field_147000_g = 166;
    protected int field_147003_i;
    protected int field_147009_r;
    public Container field_147002_h;
    private final List<Slot> slots = new ArrayList<Slot>();
    private final List<int[]> positions = new ArrayList<int[]>();

    public GuiContainer(Container container) {
        this.field_147002_h = container;
    }

    /** Shows the slot at the position inside the panel. */
    protected void addSlotAt(Slot slot, int x, int y) {
        slots.add(slot);
        positions.add(new int[] {x, y});
    }

    public void func_73866_w_() {
        field_147003_i = (field_146294_l - field_146999_f) / 2;
        field_147009_r = (field_146295_m - field_147000_g) / 2;
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        int l = field_147003_i;
        int t = field_147009_r;
        func_73734_a(l, t, l + field_146999_f, t + field_147000_g, 0xFFC6C6C6);
        ItemStack hovered = null;
        for (int i = 0; i < slots.size(); i++) {
            int x = l + positions.get(i)[0];
            int y = t + positions.get(i)[1];
            func_73734_a(x - 1, y - 1, x + 17, y + 17, 0xFF8B8B8B);
            ItemStack stack = slots.get(i).func_75211_c();
            if (stack != null) {
                field_146296_j.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), stack, x, y);
                field_146296_j.func_77021_b(field_146289_q, field_146297_k.func_110434_K(), stack, x, y);
            }
            if (mouseX >= x - 1 && mouseY >= y - 1 && mouseX < x + 17 && mouseY < y + 17) hovered = stack;
        }
        super.func_73863_a(mouseX, mouseY, partialTicks);
        if (hovered != null) drawTooltip(hovered, mouseX, mouseY);
    }

    /** The item's name and lore, passed through Forge's tooltip event, by the mouse. */
    private void drawTooltip(ItemStack stack, int mouseX, int mouseY) {
        List<String> lines = new ArrayList<String>();
        lines.add(stack.func_82833_r());
        NBTTagCompound tag = stack.func_77978_p();
        if (tag != null && tag.func_150297_b("display", 10) && tag.func_74775_l("display").func_150297_b("Lore", 9)) {
            NBTTagList lore = tag.func_74775_l("display").func_150295_c("Lore", 8);
            for (int i = 0; i < lore.func_74745_c(); i++) lines.add("\u00A75\u00A7o" + lore.func_150307_f(i));
        }
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, field_146297_k.field_71439_g, lines, false));
        drawHoveringText(lines, mouseX, mouseY, field_146289_q);
    }
}
