// Stand-in for the host (Minecraft): a crafting grid; each change searches the recipes for a result.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.world.World;

public class InventoryCrafting implements IInventory {
    private final ItemStack[] stacks;
    private final int width;
    private final World world;
    private ItemStack result;

    public InventoryCrafting(int width, int height, World world) {
        this.stacks = new ItemStack[width * height];
        this.width = width;
        this.world = world;
    }

    public int func_70302_i_() {
        return stacks.length;
    }

    public ItemStack func_70301_a(int slot) {
        return slot >= 0 && slot < stacks.length ? stacks[slot] : null;
    }

    public ItemStack func_70463_b(int col, int row) {
        return col >= 0 && col < width ? func_70301_a(col + row * width) : null;
    }

    public void func_70299_a(int slot, ItemStack stack) {
        stacks[slot] = stack;
        func_70296_d();
    }

    public void func_70296_d() {
        result = CraftingManager.func_77594_a().func_82787_a(this, world);
    }

    /** What the output slot shows for the grid as it stands. */
    public ItemStack getResult() {
        return result;
    }
}
