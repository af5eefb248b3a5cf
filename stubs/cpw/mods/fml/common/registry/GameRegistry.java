// Stand-in for the host (FML): registers items, blocks and recipes.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.Loader;
import net.minecraft.item.Item;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.item.crafting.IRecipe;

public class GameRegistry {
    public static void registerItem(Item item, String name) {
        String key = Loader.instance().activeModId() + ":" + name;
        if (Item.REGISTRY.containsKey(key)) throw new IllegalArgumentException("Duplicate item " + key);
        Item.REGISTRY.put(key, item);
    }

    public static void addRecipe(IRecipe recipe) {
        CraftingManager.func_77594_a().func_77592_b().add(recipe);
    }
}
