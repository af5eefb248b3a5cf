// Stand-in for the host (Minecraft): one slot of an inventory shown in a container.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class Slot {
    public final IInventory field_75224_c;
    private final int index;
    public int field_75222_d;
    public int field_75223_e;
    public int field_75221_f;

    public Slot(IInventory inventory, int index) {
        this.field_75224_c = inventory;
        this.index = index;
    }

    /** A slot shown at x, y of its container's screen. */
    public Slot(IInventory inventory, int index, int x, int y) {
        this(inventory, index);
        this.field_75223_e = x;
        this.field_75221_f = y;
    }

    public ItemStack func_75211_c() {
        return field_75224_c.func_70301_a(index);
    }

    public void func_75215_d(ItemStack stack) {
        field_75224_c.func_70299_a(index, stack);
    }

    public int func_75219_a() {
        return 64;
    }

    public boolean func_75214_a(ItemStack stack) {
        return true;
    }
}
