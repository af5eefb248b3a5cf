package com.example.examplemod.api;

import com.example.examplemod.util.HexUnifiedNBT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Extra lore pages of an item: the "Pages" string list of its LorePages section, one string per page,
 * lines split at "\n".
 */
public final class LorePagesAPI {
    public static final String KEY_PAGES = "Pages";

    private LorePagesAPI() {}

    public static List<List<String>> readPagesFromNBT(ItemStack stack) {
        List<List<String>> out = new ArrayList<List<String>>();
        NBTTagCompound section = HexUnifiedNBT.peekItemSection(stack, HexUnifiedNBT.SECTION_LORE_PAGES);
        if (section == null) return out;
        NBTTagList pages = section.func_150295_c(KEY_PAGES, 8);
        for (int i = 0; i < pages.func_74745_c(); i++) {
            out.add(new ArrayList<String>(Arrays.asList(pages.func_150307_f(i).split("\n"))));
        }
        return out;
    }
}
