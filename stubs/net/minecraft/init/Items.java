// Stand-in for the host (Minecraft): the vanilla items the mod and the stand-in console use.
package net.minecraft.init;

import net.minecraft.item.Item;

public class Items {
    public static final Item field_151033_d = Item.vanilla("flint_and_steel", "Flint and Steel", 1, 64);
    public static final Item field_151156_bN = Item.vanilla("nether_star", "Nether Star", 64, 0);
    public static final Item field_151048_u = Item.vanilla("diamond_sword", "Diamond Sword", 1, 1561);
    public static final Item field_151031_f = Item.vanilla("bow", "Bow", 1, 384);
    public static final Item field_151032_g = Item.vanilla("arrow", "Arrow", 64, 0);
    public static final Item field_151040_l = Item.vanilla("iron_sword", "Iron Sword", 1, 250);
    public static final Item field_151041_m = Item.vanilla("wooden_sword", "Wooden Sword", 1, 59);
    public static final Item field_151052_q = Item.vanilla("stone_sword", "Stone Sword", 1, 131);
    public static final Item field_151010_B = Item.vanilla("golden_sword", "Golden Sword", 1, 32);
    public static final Item field_151137_ax = Item.vanilla("redstone", "Redstone", 64, 0);
    public static final Item field_151121_aF = Item.vanilla("paper", "Paper", 64, 0);
    public static final Item field_151122_aG = Item.vanilla("book", "Book", 64, 0);
    public static final Item field_151111_aL = Item.vanilla("compass", "Compass", 64, 0);
    public static final Item field_151148_bJ = Item.vanilla("map", "Empty Map", 64, 0);
    public static final Item field_151159_an = Item.vanilla("painting", "Painting", 64, 0);
    public static final Item field_151134_bR = Item.vanilla("enchanted_book", "Enchanted Book", 1, 0);
}
