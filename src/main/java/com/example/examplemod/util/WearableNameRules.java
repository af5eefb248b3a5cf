/*
 * Decides whether an item can be worn on the head by checking its name, with formatting codes
 * removed, for a headwear word standing as a whole word.
 */
package com.example.examplemod.util;

import java.util.regex.Pattern;
import net.minecraft.item.ItemStack;

/** Which items may be worn on the head, judged by their display name. */
public final class WearableNameRules {
    private static final Pattern CODES = Pattern.compile("(?i)\u00A7(#[0-9a-f]{6}|[0-9a-fk-or])");
    private static final Pattern HEADWEAR = Pattern.compile("(?i)\\b(hat|cap|helmet|helm|crown|mask|hood|circlet|headband)\\b");

    private WearableNameRules() {
    }

    public static boolean isHelmetWearableByName(ItemStack stack) {
        if (stack == null) return false;
        String name = stack.func_82833_r();
        // Codes are stripped first: in "§lHat" the code letter l joins the word, so \bhat\b finds
        // nothing, while the stripped "Hat" matches.
        return name != null && HEADWEAR.matcher(CODES.matcher(name).replaceAll("")).find();
    }
}
