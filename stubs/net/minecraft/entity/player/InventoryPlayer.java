// Stand-in for the host (Minecraft): a player's 36 main slots (0-8 the hotbar) and 4 armour slots.
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class InventoryPlayer implements IInventory {
    public ItemStack[] field_70462_a = new ItemStack[36];
    public ItemStack[] field_70460_b = new ItemStack[4];
    public int field_70461_c;
    private ItemStack cursor;

    public InventoryPlayer(EntityPlayer player) {
    }

    public ItemStack func_70445_o() {
        return cursor;
    }

    public void func_70437_b(ItemStack stack) {
        cursor = stack;
    }

    public ItemStack func_70448_g() {
        return field_70461_c >= 0 && field_70461_c < 9 ? field_70462_a[field_70461_c] : null;
    }

    public int func_70302_i_() {
        return field_70462_a.length + field_70460_b.length;
    }

    public ItemStack func_70301_a(int slot) {
        if (slot < field_70462_a.length) return field_70462_a[slot];
        int a = slot - field_70462_a.length;
        return a < field_70460_b.length ? field_70460_b[a] : null;
    }

    public void func_70299_a(int slot, ItemStack stack) {
        if (slot < field_70462_a.length) field_70462_a[slot] = stack;
        else field_70460_b[slot - field_70462_a.length] = stack;
    }

    /** Merges into matching stacks first, then empty slots; true when all of it went in. */
    public boolean func_70441_a(ItemStack stack) {
        if (stack == null || stack.field_77994_a <= 0) return false;
        for (ItemStack s : field_70462_a) {
            if (stack.field_77994_a <= 0) break;
            if (s != null && canMerge(s, stack)) {
                int move = Math.min(stack.field_77994_a, s.func_77976_d() - s.field_77994_a);
                s.field_77994_a += move;
                stack.field_77994_a -= move;
            }
        }
        for (int i = 0; i < field_70462_a.length && stack.field_77994_a > 0; i++) {
            if (field_70462_a[i] == null) {
                // The whole rest of the stack goes into the first empty slot, even past its item's
                // maximum stack size; Minecraft's inventory caps each slot at that size and
                // spreads what is left over further empty slots.
                field_70462_a[i] = stack.func_77946_l();
                stack.field_77994_a = 0;
            }
        }
        return stack.field_77994_a <= 0;
    }

    private static boolean canMerge(ItemStack a, ItemStack b) {
        return a.func_77973_b() == b.func_77973_b() && a.func_77960_j() == b.func_77960_j()
                && a.func_77976_d() > 1
                && ItemStack.func_77970_a(a, b);
    }

    public void func_70296_d() {
    }
}
