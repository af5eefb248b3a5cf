// Stand-in for the host (Minecraft, with Forge's tooltip event): a screen showing inventory slots with their
// items, and the hovered item's tooltip (name and lore); clicks on its container's slots go to the server.
package net.minecraft.client.gui.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiScreen;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;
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

    /** The screen's container becomes the player's open one. */
    public void func_73866_w_() {
        field_147003_i = (field_146294_l - field_146999_f) / 2;
        field_147009_r = (field_146295_m - field_147000_g) / 2;
        field_146297_k.field_71439_g.field_71070_bA = field_147002_h;
    }

    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
    }

    protected void func_146979_b(int mouseX, int mouseY) {
    }

    /** The panel, its background layer, the slots (the container's too), buttons, the foreground layer (drawn
     *  relative to the panel), the stack on the cursor, then the hovered item's tooltip. */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        int l = field_147003_i;
        int t = field_147009_r;
        func_73734_a(l, t, l + field_146999_f, t + field_147000_g, 0xFFC6C6C6);
        func_146976_a(partialTicks, mouseX, mouseY);
        ItemStack hovered = null;
        List<Slot> shown = new ArrayList<Slot>(slots);
        List<int[]> at = new ArrayList<int[]>(positions);
        for (Object o : field_147002_h.field_75151_b) {
            shown.add((Slot) o);
            at.add(new int[] {((Slot) o).field_75223_e, ((Slot) o).field_75221_f});
        }
        for (int i = 0; i < shown.size(); i++) {
            int x = l + at.get(i)[0];
            int y = t + at.get(i)[1];
            func_73734_a(x - 1, y - 1, x + 17, y + 17, 0xFF8B8B8B);
            ItemStack stack = shown.get(i).func_75211_c();
            if (stack != null) {
                field_146296_j.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), stack, x, y);
                field_146296_j.func_77021_b(field_146289_q, field_146297_k.func_110434_K(), stack, x, y);
            }
            if (mouseX >= x - 1 && mouseY >= y - 1 && mouseX < x + 17 && mouseY < y + 17) hovered = stack;
        }
        super.func_73863_a(mouseX, mouseY, partialTicks);
        GL11.glPushMatrix();
        GL11.glTranslatef(l, t, 0.0F);
        func_146979_b(mouseX, mouseY);
        GL11.glPopMatrix();
        ItemStack held = field_146297_k.field_71439_g.field_71071_by.func_70445_o();
        if (held != null) {
            field_146296_j.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), held, mouseX - 8, mouseY - 8);
        } else if (hovered != null) {
            drawTooltip(hovered, mouseX, mouseY);
        }
    }

    /** Buttons first; then a click on a container slot (with Shift: a transfer), or outside the panel (-999), goes
     *  to the server. */
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        int slotId = -1;
        for (Object o : field_147002_h.field_75151_b) {
            Slot s = (Slot) o;
            int x = field_147003_i + s.field_75223_e;
            int y = field_147009_r + s.field_75221_f;
            if (mouseX >= x - 1 && mouseY >= y - 1 && mouseX < x + 17 && mouseY < y + 17) slotId = s.field_75222_d;
        }
        boolean outside = mouseX < field_147003_i || mouseY < field_147009_r
                || mouseX >= field_147003_i + field_146999_f || mouseY >= field_147009_r + field_147000_g;
        if (slotId < 0 && outside) slotId = -999;
        if (slotId == -1 || field_146297_k.field_71462_r != this) return;
        int mode = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT) ? 1 : 0;
        field_146297_k.field_71442_b.func_78753_a(field_147002_h.field_75152_c, slotId, mouseButton, mode, field_146297_k.field_71439_g);
    }

    /** Esc or the inventory key closes the container's screen. */
    protected void func_73869_a(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE || keyCode == Keyboard.KEY_E) field_146297_k.field_71439_g.func_71053_j();
    }

    public void func_146281_b() {
        if (field_146297_k.field_71439_g != null) field_147002_h.func_75134_a(field_146297_k.field_71439_g);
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
