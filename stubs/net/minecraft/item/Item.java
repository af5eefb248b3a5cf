// Stand-in for the host (Minecraft): an item type, and the registry of items by name.
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.RegistryNamespaced;

public class Item {
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();
    private static final Map<Block, Item> BLOCK_ITEMS = new HashMap<Block, Item>();

    private String unlocalizedName = "";
    private String displayName;
    private boolean hasSubtypes;
    private int maxDamage;
    private int maxStackSize = 64;

    public static Item func_150898_a(Block block) {
        return BLOCK_ITEMS.get(block);
    }

    public static void registerBlockItem(Block block, String registryName, String displayName) {
        Item item = new Item().func_77655_b(block.func_149739_a().substring(5));
        item.displayName = displayName;
        BLOCK_ITEMS.put(block, item);
        field_150901_e.func_82595_a(registryName, item);
    }

    /** A vanilla item with its English name (the stand-in ships no language files). */
    public static Item vanilla(String name, String displayName, int maxStackSize, int maxDamage) {
        Item item = new Item().func_77655_b(name).func_77625_d(maxStackSize).func_77656_e(maxDamage);
        item.displayName = displayName;
        field_150901_e.func_82595_a(name, item);
        return item;
    }

    public Item func_77655_b(String name) {
        this.unlocalizedName = name;
        return this;
    }

    public Item func_77627_a(boolean subtypes) {
        this.hasSubtypes = subtypes;
        return this;
    }

    public Item func_77625_d(int size) {
        this.maxStackSize = size;
        return this;
    }

    public Item func_77656_e(int damage) {
        this.maxDamage = damage;
        return this;
    }

    public int func_77639_j() {
        return maxStackSize;
    }

    public String func_77658_a() {
        return "item." + unlocalizedName;
    }

    public String func_77667_c(ItemStack stack) {
        return func_77658_a();
    }

    public String func_77653_i(ItemStack stack) {
        // Without a set display name this returns the untranslated key with ".name" appended,
        // where Minecraft translates that key.
        return displayName != null ? displayName : func_77667_c(stack) + ".name";
    }

    public boolean isDamageable() {
        return maxDamage > 0 && !hasSubtypes;
    }

    void damage(ItemStack stack, int amount, EntityLivingBase user) {
        // The user is ignored here: there is no creative-mode skip and no Unbreaking chance, both
        // of which Minecraft's stack damage applies first.
        if (!isDamageable()) return;
        stack.setItemDamage(stack.func_77960_j() + amount);
        if (stack.func_77960_j() > maxDamage) {
            stack.field_77994_a--;
            stack.setItemDamage(0);
        }
    }
}
