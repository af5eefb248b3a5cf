// Stand-in for the host (FML): registers items, blocks and recipes.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.Loader;
import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.item.crafting.IRecipe;

public class GameRegistry {
    public static void registerItem(Item item, String name) {
        String key = Loader.instance().activeModId() + ":" + name;
        if (Item.field_150901_e.func_148741_d(key)) throw new IllegalArgumentException("Duplicate item " + key);
        Item.field_150901_e.func_82595_a(key, item);
    }

    /** The block, and an item form of it, under the active mod's domain. */
    public static Block registerBlock(Block block, String name) {
        String key = Loader.instance().activeModId() + ":" + name;
        Block.field_149771_c.func_82595_a(key, block);
        Item.registerBlockItem(block, key, null);
        return block;
    }

    public static void addRecipe(IRecipe recipe) {
        CraftingManager.func_77594_a().func_77592_b().add(recipe);
    }
}
