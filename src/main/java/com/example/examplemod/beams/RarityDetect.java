package com.example.examplemod.beams;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/** Reads the rarity keys /heldglint writes on a stack. */
public final class RarityDetect {
    private RarityDetect() {
    }

    public static boolean hasPseudoBlackOverlay(ItemStack stack) {
        NBTTagCompound tag = stack == null ? null : stack.func_77978_p();
        return tag != null && tag.func_74767_n(RarityTags.PSEUDO_BLACK);
    }

    // Pseudo-black shows its base rarity; "" when the stack has none
    public static String baseRarityFromStack(ItemStack stack) {
        NBTTagCompound tag = stack == null ? null : stack.func_77978_p();
        if (tag == null) return "";
        if (tag.func_74767_n(RarityTags.PSEUDO_BLACK)) {
            String base = tag.func_74779_i(RarityTags.PSEUDO_BLACK_BASE);
            return base.isEmpty() ? "epic" : base;
        }
        return tag.func_74779_i(RarityTags.KEY);
    }
}
