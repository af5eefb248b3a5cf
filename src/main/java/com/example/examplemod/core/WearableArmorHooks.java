/*
 * Decides whether an item stack may be worn as extra armor: null stacks and slot types other than
 * 0 and 3 are refused, and a name rule decides the rest.
 */
package com.example.examplemod.core;

import com.example.examplemod.util.WearableNameRules;

import net.minecraft.item.ItemStack;

public final class WearableArmorHooks {
    private WearableArmorHooks() {
    }

    public static boolean allowExtraArmorItems(ItemStack stack, int armorType) {
        if (stack == null) return false;
        boolean isHelmet = (armorType == 0) || (armorType == 3);
        if (!isHelmet) return false;
        return WearableNameRules.isHelmetWearableByName(stack);
    }
}
