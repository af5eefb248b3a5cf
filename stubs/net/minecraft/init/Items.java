// Stand-in for the host (Minecraft): the vanilla items the mod and the stand-in console use.
package net.minecraft.init;

import net.minecraft.item.Item;

public class Items {
    public static final Item field_151033_d = Item.vanilla("flint_and_steel", "Flint and Steel", 1, 64);
    public static final Item field_151156_bN = Item.vanilla("nether_star", "Nether Star", 64, 0);
    public static final Item field_151048_u = Item.vanilla("diamond_sword", "Diamond Sword", 1, 1561);
}
