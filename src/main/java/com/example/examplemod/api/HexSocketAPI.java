/*
 * Reads and edits the socket data in an item's Sockets section, reached through
 * HexUnifiedNBT.peekItemSection. Each Gems entry is a full item-stack compound plus a GemKey
 * string. Getters return 0 or null when the section or index is absent. unsocketGemAndReturn is
 * the only method here that changes the host, by removing one list entry.
 */
package com.example.examplemod.api;

import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Socket data on a host item: the "Sockets" section of the item's HexColorText root.
 *
 * Sockets { Open: int, Max: int (< 0 = unlimited), Gems: [ gem stack NBT + GemKey, ... ] }
 */
public final class HexSocketAPI {
    private static final String K_OPEN = "Open";
    private static final String K_MAX = "Max";
    private static final String K_GEMS = "Gems";
    private static final String K_GEM_KEY = "GemKey";

    private HexSocketAPI() {}

    /**
     * Returned by unsocketGemAndReturn: the removed gem's key and a detached copy of its stack.
     */
    public static final class UnsocketResult {
        public final String gemKey;
        public final ItemStack gem;

        UnsocketResult(String gemKey, ItemStack gem) {
            this.gemKey = gemKey;
            this.gem = gem;
        }
    }

    public static boolean hasSocketData(ItemStack host) {
        return HexUnifiedNBT.peekItemSection(host, HexUnifiedNBT.SECTION_SOCKETS) != null;
    }

    public static int getSocketsOpen(ItemStack host) {
        NBTTagCompound s = HexUnifiedNBT.peekItemSection(host, HexUnifiedNBT.SECTION_SOCKETS);
        // A missing Open key reads as 0.
        return s == null ? 0 : s.func_74762_e(K_OPEN);
    }

    public static int getSocketsMax(ItemStack host) {
        NBTTagCompound s = HexUnifiedNBT.peekItemSection(host, HexUnifiedNBT.SECTION_SOCKETS);
        // 0 both when the section is absent and when Max is unset; only a stored negative means
        // unlimited.
        return s == null ? 0 : s.func_74762_e(K_MAX);
    }

    public static int getSocketsFilled(ItemStack host) {
        NBTTagList gems = gems(host);
        // Filled count is the length of the Gems list, not the Open value.
        return gems == null ? 0 : gems.func_74745_c();
    }

    public static String getGemKeyAt(ItemStack host, int idx) {
        NBTTagCompound e = entry(host, idx);
        // Null only for an absent section or a bad index; an entry without GemKey gives "".
        return e == null ? null : e.func_74779_i(K_GEM_KEY);
    }

    /** The socketed gem; its NBT is the host's own, so writes to it stay on the host. */
    public static ItemStack getGemAt(ItemStack host, int idx) {
        NBTTagCompound e = entry(host, idx);
        if (e == null) return null;
        // Rebuilds the stack from the entry and may give null, for example when the stored item is
        // unknown.
        ItemStack gem = ItemStack.func_77949_a(e);
        // Re-attaches the entry's own tag compound in place of the copy the loader made; this is
        // what ties the gem's NBT to the host.
        if (gem != null && e.func_150297_b("tag", 10)) gem.func_77982_d(e.func_74775_l("tag"));
        return gem;
    }

    public static ItemStack copySocketedGemForReturn(ItemStack host, int idx) {
        ItemStack gem = getGemAt(host, idx);
        // Copied so that edits to the returned gem no longer touch the host's NBT.
        return gem == null ? null : gem.func_77946_l();
    }

    /** Takes the gem out of the host (the socket stays open). */
    public static UnsocketResult unsocketGemAndReturn(ItemStack host, int idx) {
        NBTTagList gems = gems(host);
        // Out-of-range indexes and hosts without gems return null and change nothing.
        if (gems == null || idx < 0 || idx >= gems.func_74745_c()) return null;
        // Key and gem are read before removal; removing first would shift the list and read the
        // next gem instead.
        String key = getGemKeyAt(host, idx);
        ItemStack gem = copySocketedGemForReturn(host, idx);
        // Later gems move down one index; Open is not changed.
        gems.func_74744_a(idx);
        return new UnsocketResult(key, gem);
    }

    private static NBTTagList gems(ItemStack host) {
        NBTTagCompound s = HexUnifiedNBT.peekItemSection(host, HexUnifiedNBT.SECTION_SOCKETS);
        // Only compound entries (type 10) are read; a missing key gives an empty list.
        return s == null ? null : s.func_150295_c(K_GEMS, 10);
    }

    private static NBTTagCompound entry(ItemStack host, int idx) {
        NBTTagList gems = gems(host);
        // Bounds check shared by every per-index getter.
        if (gems == null || idx < 0 || idx >= gems.func_74745_c()) return null;
        return gems.func_150305_b(idx);
    }
}
