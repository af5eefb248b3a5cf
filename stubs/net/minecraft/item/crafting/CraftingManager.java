// Stand-in for the host (Minecraft): the recipe list, searched in order for the first match.
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class CraftingManager {
    private static final CraftingManager INSTANCE = new CraftingManager();
    private final List<IRecipe> recipes = new ArrayList<IRecipe>();

    public static CraftingManager func_77594_a() {
        return INSTANCE;
    }

    public List func_77592_b() {
        return recipes;
    }

    /**
     * Only the recipe list is searched; Minecraft first checks for two damaged items of one kind
     * and returns their repair.
     */
    public ItemStack func_82787_a(InventoryCrafting inv, World world) {
        for (IRecipe r : recipes) {
            if (r.func_77569_a(inv, world)) return r.func_77572_b(inv);
        }
        return null;
    }
}
