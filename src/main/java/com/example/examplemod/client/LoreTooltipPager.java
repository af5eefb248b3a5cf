/*
 * Adds an item's lore to its tooltip one page at a time. The page is picked from the shared
 * LoreKeybinds.page offset, and when there are several pages a hint line names both keys.
 */
package com.example.examplemod.client;

import com.example.examplemod.api.LorePagesAPI;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.List;

import net.minecraft.client.settings.GameSettings;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

/**
 * Shows one lore page at a time on the item tooltip; LoreKeybinds turns the pages.
 */
public class LoreTooltipPager {
    @SubscribeEvent
    public void onTooltip(ItemTooltipEvent event) {
        if (event == null || event.itemStack == null || event.toolTip == null) return;
        List<List<String>> pages;
        // If reading the pages throws, the tooltip is left as it was.
        try {
            pages = LorePagesAPI.readPagesFromNBT(event.itemStack);
        } catch (Throwable ignored) {
            return;
        }
        if (pages.isEmpty()) return;
        int n = pages.size();
        // Wraps the offset into 0..n-1 even when it is negative: page -1 with 3 pages gives ((-1 %
        // 3) + 3) % 3 = 2, shown as 3/3.
        int idx = ((LoreKeybinds.page % n) + n) % n;
        event.toolTip.add("\u00A78Lore page " + (idx + 1) + "/" + n);
        for (String line : pages.get(idx)) event.toolTip.add("\u00A77" + line);
        // The key hint only appears when there is more than one page.
        if (n > 1) {
            event.toolTip.add("\u00A78[" + GameSettings.func_74298_c(LoreKeybinds.KEY_PREV.func_151463_i()) + "/"
                + GameSettings.func_74298_c(LoreKeybinds.KEY_NEXT.func_151463_i()) + "] turn pages");
        }
    }
}
