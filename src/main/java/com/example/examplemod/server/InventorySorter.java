/*
 * Reorders items on the server and reports through its boolean result whether anything moved. sort
 * picks a target (the player's own slots, the largest eligible slot group of the open container,
 * or one falling back to the other), then calls func_75142_b on field_71070_bA and field_71069_bz.
 * Both paths wrap their slots in SortSlot adapters so that sortSlots can handle them the same way.
 * sortSlots empties the slots, merges compatible stacks in combineStacks under per-item caps,
 * orders them with STACK_SORTER and refills from the first slot. If anything fails to fit, every
 * slot gets its original stack object back and false is returned.
 */
package com.example.examplemod.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * Server-side inventory sorter.
 *
 * Collects sortable stacks, merges compatible stacks using native item max stack
 * sizes, sorts by display name, registry name, metadata and NBT, then refills the slots.
 */
public final class InventorySorter {
    /**
     * Indices 0 to 8 join only when the hotbar flag is set, so by default indices 9 to 35 are
     * sorted; each index is also checked against the array length.
     */
    private static final int PLAYER_MAIN_START = 9;
    private static final int PLAYER_MAIN_END_EXCLUSIVE = 36;

    private InventorySorter() {
    }

    /**
     * target 1 sorts only the player's slots. target 2 tries the container first and falls back to
     * the player's slots only when field_71070_bA is the same object as field_71069_bz. Any other
     * value tries the container and falls back to the player's slots whenever the container path
     * reports no change.
     */
    public static boolean sort(EntityPlayerMP player, byte target, boolean sortHotbar) {
        if (player == null) {
            return false;
        }
        try {
            // Sorting is refused, with a chat message, while func_70445_o returns a stack; if the
            // check throws, the exception is swallowed and sorting goes ahead.
            if (player.field_71071_by != null && player.field_71071_by.func_70445_o() != null) {
                player.func_145747_a(new ChatComponentText("\u00a7c[HexSort] Put down the item on your cursor first."));
                return false;
            }
        } catch (Throwable ignored) {
        }

        boolean changed = false;
        if (target == 1) {
            changed = sortPlayerInventory(player, sortHotbar);
        } else if (target == 2) {
            changed = sortOpenContainer(player);
            if (!changed && player.field_71070_bA == player.field_71069_bz) {
                changed = sortPlayerInventory(player, sortHotbar);
            }
        } else {
            changed = sortOpenContainer(player);
            if (!changed) {
                changed = sortPlayerInventory(player, sortHotbar);
            }
        }

        try {
            // These calls run whatever the outcome, even after a no-op; their exceptions are
            // ignored so the result is still returned.
            if (player.field_71070_bA != null) {
                player.field_71070_bA.func_75142_b();
            }
            if (player.field_71069_bz != null) {
                player.field_71069_bz.func_75142_b();
            }
        } catch (Throwable ignored) {
        }
        return changed;
    }

    /**
     * The wrappers go to sortSlots in ascending index order, which is the order the sorted items
     * are written back.
     */
    public static boolean sortPlayerInventory(EntityPlayerMP player, boolean includeHotbar) {
        if (player == null || player.field_71071_by == null) {
            return false;
        }
        ArrayList slots = new ArrayList();
        int start = includeHotbar ? 0 : PLAYER_MAIN_START;
        for (int i = start; i < PLAYER_MAIN_END_EXCLUSIVE; i++) {
            if (i >= 0 && i < player.field_71071_by.field_70462_a.length) {
                slots.add(new PlayerInvSlot(player, i));
            }
        }
        return sortSlots(slots);
    }

    public static boolean sortOpenContainer(EntityPlayerMP player) {
        if (player == null || player.field_71070_bA == null) {
            return false;
        }
        Container container = player.field_71070_bA;
        // The open container being field_71069_bz itself counts as nothing to sort, which leaves
        // the player path to sort.
        if (container == player.field_71069_bz) {
            return false;
        }

        ArrayList groups = collectNonPlayerInventoryGroups(player, container);
        if (groups == null || groups.isEmpty()) {
            return false;
        }

        // Largest groups come first, and Collections.sort is stable, so groups of equal size keep
        // the order they were collected in; at most one group is sorted per call.
        Collections.sort(groups, new Comparator() {
            public int compare(Object a, Object b) {
                SlotGroup ga = (SlotGroup) a;
                SlotGroup gb = (SlotGroup) b;
                return gb.slots.size() - ga.slots.size();
            }
        });

        for (int i = 0; i < groups.size(); i++) {
            SlotGroup group = (SlotGroup) groups.get(i);
            // Groups with fewer than 9 slots, or ones looksSortable rejects, are skipped; if some
            // slot refuses some current stack, the next-largest group is tried instead.
            if (group == null || group.slots.size() < 9 || !looksSortable(group)) {
                continue;
            }
            if (allCurrentStacksCanFit(group.slots)) {
                return sortSlots(group.slots);
            }
        }
        return false;
    }

    /**
     * Buckets the container's slots by backing inventory, using IdentityHashMap so that two
     * distinct but equal inventories stay separate, and keeps groups in first-seen order. Slots
     * with no inventory, slots backed by the player's field_71071_by and slots that fail
     * slotCanBeSorted are dropped.
     */
    private static ArrayList collectNonPlayerInventoryGroups(EntityPlayerMP player, Container container) {
        ArrayList groups = new ArrayList();
        IdentityHashMap byInventory = new IdentityHashMap();
        for (int i = 0; i < container.field_75151_b.size(); i++) {
            Object o = container.field_75151_b.get(i);
            if (!(o instanceof Slot)) {
                continue;
            }
            Slot slot = (Slot) o;
            if (slot.field_75224_c == null || slot.field_75224_c == player.field_71071_by) {
                continue;
            }
            if (!slotCanBeSorted(slot)) {
                continue;
            }

            SlotGroup group = (SlotGroup) byInventory.get(slot.field_75224_c);
            if (group == null) {
                group = new SlotGroup(slot.field_75224_c);
                byInventory.put(slot.field_75224_c, group);
                groups.add(group);
            }
            group.slots.add(new ContainerSlot(slot));
        }
        return groups;
    }

    private static boolean slotCanBeSorted(Slot slot) {
        if (slot == null) {
            return false;
        }
        try {
            // A zero or negative func_75219_a limit, or an exception, rules the slot out, since
            // nothing could be placed there.
            if (slot.func_75219_a() <= 0) {
                return false;
            }
        } catch (Throwable ignored) {
            return false;
        }
        // These checks match substrings of fully qualified class names and are case-sensitive,
        // unlike the lowercased check in looksSortable.
        String slotClass = slot.getClass().getName();
        if (containsAny(slotClass, new String[]{"SlotCrafting", "SlotFurnace", "SlotBrewing", "SlotMerchantResult"})) {
            return false;
        }
        String invClass = slot.field_75224_c == null ? "" : slot.field_75224_c.getClass().getName();
        if (containsAny(invClass, new String[]{"InventoryCrafting", "InventoryCraftResult", "InventoryMerchant"})) {
            return false;
        }
        return true;
    }

    private static boolean looksSortable(SlotGroup group) {
        if (group == null || group.inventory == null) {
            return false;
        }
        try {
            // If func_70302_i_ throws, the size check is skipped rather than rejecting the group.
            if (group.inventory.func_70302_i_() < 9) {
                return false;
            }
        } catch (Throwable ignored) {
        }
        String invClass = group.inventory.getClass().getSimpleName().toLowerCase(); // "net.minecraft" itself holds "craft"
        // For example, an inventory class named MyCraftingChest becomes mycraftingchest, contains
        // craft and is rejected.
        if (invClass.indexOf("craft") >= 0 || invClass.indexOf("result") >= 0 || invClass.indexOf("merchant") >= 0) {
            return false;
        }
        return true;
    }

    // Every slot must accept every current stack, since sorting may move any stack into any slot.
    private static boolean allCurrentStacksCanFit(List slots) {
        // A null or empty list counts as not fitting, so an empty group is never sorted.
        if (slots == null || slots.isEmpty()) {
            return false;
        }
        ArrayList stacks = new ArrayList();
        for (int i = 0; i < slots.size(); i++) {
            SortSlot slot = (SortSlot) slots.get(i);
            ItemStack stack = slot.getStack();
            if (stack != null) {
                stacks.add(stack.func_77946_l());
            }
        }
        // Every stack is tested against every slot, so a single filtered slot that refuses one
        // present item disqualifies the whole group.
        for (int s = 0; s < stacks.size(); s++) {
            ItemStack stack = (ItemStack) stacks.get(s);
            for (int d = 0; d < slots.size(); d++) {
                SortSlot dest = (SortSlot) slots.get(d);
                if (!dest.isItemValid(stack)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean sortSlots(List slots) {
        // With fewer than two slots, no rearrangement is possible.
        if (slots == null || slots.size() <= 1) {
            return false;
        }

        ArrayList raw = new ArrayList();
        ItemStack[] original = new ItemStack[slots.size()];
        // original keeps each slot's own stack object for rollback, while raw gets func_77946_l
        // results; the slots are cleared as they are read so that refilling starts from empty
        // slots.
        for (int i = 0; i < slots.size(); i++) {
            SortSlot slot = (SortSlot) slots.get(i);
            ItemStack stack = slot.getStack();
            original[i] = stack;
            if (stack != null) {
                raw.add(stack.func_77946_l());
                slot.setStack(null);
            }
        }
        // If every slot was empty, nothing was changed, so returning false leaves the slots as
        // they were.
        if (raw.isEmpty()) {
            return false;
        }

        ArrayList combined = combineStacks(raw);
        Collections.sort(combined, STACK_SORTER);

        // slotIndex only moves forward. A slot that refuses a stack, or has a limit of 0, is
        // passed over for good and stays empty.
        int slotIndex = 0;
        for (int i = 0; i < combined.size(); i++) {
            CombinedStack combinedStack = (CombinedStack) combined.get(i);
            ItemStack stack = combinedStack == null ? null : combinedStack.stack;
            while (stack != null && stack.field_77994_a > 0 && slotIndex < slots.size()) {
                SortSlot dest = (SortSlot) slots.get(slotIndex);
                // The amount per slot is capped by both the merge cap and the slot limit: a pile
                // of 99 kept by preservedCapFor, going into a PlayerInvSlot (limit 64), places 64
                // and sends the remaining 35 to the next slot.
                int max = Math.min(combinedStack.cap, dest.getStackLimit());
                if (max <= 0 || !dest.isItemValid(stack)) {
                    slotIndex++;
                    continue;
                }
                int amount = Math.min(stack.field_77994_a, max);
                ItemStack placed = stack.func_77946_l();
                placed.field_77994_a = amount;
                dest.setStack(placed);
                stack.field_77994_a -= amount;
                slotIndex++;
            }
            // When the slots run out before a stack is fully placed, every slot is reset to its
            // original object; the copies already placed are discarded.
            if (stack != null && stack.field_77994_a > 0) {
                for (int r = 0; r < slots.size(); r++) {
                    ((SortSlot) slots.get(r)).setStack(original[r]);
                }
                return false;
            }
        }

        // Slots after the last one written end up empty.
        for (; slotIndex < slots.size(); slotIndex++) {
            ((SortSlot) slots.get(slotIndex)).setStack(null);
        }
        return true;
    }

    /**
     * Each input first tops up earlier outputs that it can combine with and that are below their
     * cap; whatever is left becomes new outputs of at most preservedCap each. Example with three
     * inputs of 40 and cap 64: the first gives [40]; the second fills that to 64 and adds 16; the
     * third moves all 40 into the 16, giving [64, 56].
     */
    private static ArrayList combineStacks(List raw) {
        ArrayList out = new ArrayList();
        for (int i = 0; i < raw.size(); i++) {
            ItemStack stack = (ItemStack) raw.get(i);
            if (stack == null || stack.field_77994_a <= 0) {
                continue;
            }

            int remaining = stack.field_77994_a;
            int preservedCap = preservedCapFor(raw, stack);
            for (int j = 0; j < out.size() && remaining > 0; j++) {
                CombinedStack existing = (CombinedStack) out.get(j);
                if (!canCombine(existing.stack, stack)) {
                    continue;
                }
                int room = existing.cap - existing.stack.field_77994_a;
                if (room <= 0) {
                    continue;
                }
                int moved = Math.min(room, remaining);
                existing.stack.field_77994_a += moved;
                remaining -= moved;
            }

            while (remaining > 0) {
                ItemStack copy = stack.func_77946_l();
                copy.field_77994_a = Math.min(remaining, preservedCap);
                out.add(new CombinedStack(copy, preservedCap));
                remaining -= copy.field_77994_a;
            }
        }
        return out;
    }

    private static int preservedCapFor(List raw, ItemStack stack) {
        // Native item maximums act as caps, but existing over-cap piles keep their
        // size: for example 99 + 1 of the same item sorts into 99 + 1, not 64 + 36.
        int cap = safeNativeMax(stack);
        if (raw == null || stack == null) {
            return cap;
        }
        // Every raw stack, the input itself included, is scanned, so all mutually combinable
        // stacks get the same cap: the native maximum or the largest existing pile, whichever is
        // bigger.
        for (int i = 0; i < raw.size(); i++) {
            ItemStack other = (ItemStack) raw.get(i);
            if (canCombine(stack, other) && other.field_77994_a > cap) {
                cap = other.field_77994_a;
            }
        }
        return cap;
    }

    /**
     * Falls back to 64 when the stack or func_77973_b is null, or when a call throws. The Math.max
     * keeps the cap at 1 or above, so the split loop in combineStacks always subtracts at least 1
     * each pass and ends.
     */
    private static int safeNativeMax(ItemStack stack) {
        try {
            if (stack == null || stack.func_77973_b() == null) {
                return 64;
            }
            return Math.max(1, stack.func_77976_d());
        } catch (Throwable ignored) {
            return 64;
        }
    }

    /**
     * Needs the same func_77973_b object, equal func_77960_j, and ItemStack.func_77970_a to hold;
     * a null on either side never combines.
     */
    private static boolean canCombine(ItemStack a, ItemStack b) {
        if (a == null || b == null) {
            return false;
        }
        if (a.func_77973_b() != b.func_77973_b()) {
            return false;
        }
        if (a.func_77960_j() != b.func_77960_j()) {
            return false;
        }
        return ItemStack.func_77970_a(a, b);
    }

    /**
     * Orders by func_82833_r text ignoring case, then by registryName ignoring case, then by
     * func_77960_j, then by tag text with case. Lookups that fail yield empty strings, which sort
     * first.
     */
    private static final Comparator STACK_SORTER = new Comparator() {
        public int compare(Object oa, Object ob) {
            ItemStack a = unwrapStack(oa);
            ItemStack b = unwrapStack(ob);
            int c;
            c = itemName(a).compareToIgnoreCase(itemName(b));
            if (c != 0) {
                return c;
            }
            c = registryName(a).compareToIgnoreCase(registryName(b));
            if (c != 0) {
                return c;
            }
            c = a.func_77960_j() - b.func_77960_j();
            if (c != 0) {
                return c;
            }
            return tagString(a).compareTo(tagString(b));
        }
    };

    /**
     * Lets the same comparator sort CombinedStack lists and plain ItemStack lists.
     */
    private static ItemStack unwrapStack(Object obj) {
        if (obj instanceof CombinedStack) {
            return ((CombinedStack) obj).stack;
        }
        return (ItemStack) obj;
    }

    private static String itemName(ItemStack stack) {
        try {
            String name = stack.func_82833_r();
            return name == null ? "" : name;
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String registryName(ItemStack stack) {
        try {
            if (stack == null || stack.func_77973_b() == null) {
                return "";
            }
            // Uses the text of the key that func_148750_c returns from Item.field_150901_e; a null
            // key or any exception gives an empty string.
            Object key = Item.field_150901_e.func_148750_c(stack.func_77973_b());
            return key == null ? "" : String.valueOf(key);
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String tagString(ItemStack stack) {
        try {
            NBTTagCompound tag = stack.func_77978_p();
            return tag == null ? "" : tag.toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Returns on the first token found as a plain substring; null text or a null array gives
     * false, and null tokens are skipped.
     */
    private static boolean containsAny(String text, String[] tokens) {
        if (text == null || tokens == null) {
            return false;
        }
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i] != null && text.indexOf(tokens[i]) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Common view used by sortSlots and allCurrentStacksCanFit, so that player array indices and
     * container Slot objects are read, written and checked the same way.
     */
    private interface SortSlot {
        ItemStack getStack();
        void setStack(ItemStack stack);
        int getStackLimit();
        boolean isItemValid(ItemStack stack);
    }

    /**
     * Reads and writes field_70462_a[index] of the player's field_71071_by directly.
     */
    private static final class PlayerInvSlot implements SortSlot {
        private final EntityPlayerMP player;
        private final int index;

        PlayerInvSlot(EntityPlayerMP player, int index) {
            this.player = player;
            this.index = index;
        }

        public ItemStack getStack() {
            return player.field_71071_by.field_70462_a[index];
        }

        public void setStack(ItemStack stack) {
            player.field_71071_by.field_70462_a[index] = stack;
        }

        /**
         * A fixed limit of 64, and acceptance of every stack, mean player sorting never refuses an
         * item but splits any pile over 64.
         */
        public int getStackLimit() {
            return 64;
        }

        public boolean isItemValid(ItemStack stack) {
            return true;
        }
    }

    private static final class ContainerSlot implements SortSlot {
        private final Slot slot;

        ContainerSlot(Slot slot) {
            this.slot = slot;
        }

        public ItemStack getStack() {
            return slot.func_75211_c();
        }

        public void setStack(ItemStack stack) {
            slot.func_75215_d(stack);
        }

        public int getStackLimit() {
            return slot.func_75219_a();
        }

        /**
         * An exception from func_75214_a counts as refusal, which makes allCurrentStacksCanFit
         * give up on the whole group.
         */
        public boolean isItemValid(ItemStack stack) {
            try {
                return slot.func_75214_a(stack);
            } catch (Throwable ignored) {
                return false;
            }
        }
    }

    /**
     * One backing inventory plus its ContainerSlot wrappers, kept in container order.
     */
    private static final class SlotGroup {
        public final IInventory inventory;
        public final ArrayList slots = new ArrayList();

        SlotGroup(IInventory inventory) {
            this.inventory = inventory;
        }
    }

    /**
     * A merged stack and the cap that it may grow to in combineStacks and be split at in
     * sortSlots.
     */
    private static final class CombinedStack {
        public final ItemStack stack;
        public final int cap;

        CombinedStack(ItemStack stack, int cap) {
            this.stack = stack;
            this.cap = Math.max(1, cap);
        }
    }
}
