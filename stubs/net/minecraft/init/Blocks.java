// Stand-in for the host (Minecraft): the vanilla blocks the mod uses, each with its item form.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.item.Item;

public class Blocks {
    public static final Block field_150350_a = block("air", "Air").setNotSolid();
    public static final Block field_150343_Z = block("obsidian", "Obsidian");
    public static final Block field_150427_aO = block("portal", "Portal").setNotSolid();
    public static final Block field_150480_ab = block("fire", "Fire").setNotSolid();
    public static final Block field_150381_bn = block("enchanting_table", "Enchantment Table");
    public static final Block field_150461_bJ = block("beacon", "Beacon");

    private static Block block(String name, String display) {
        Block b = new Block().func_149663_c(name);
        if (!"air".equals(name)) Item.registerBlockItem(b, name, display);
        return b;
    }
}
