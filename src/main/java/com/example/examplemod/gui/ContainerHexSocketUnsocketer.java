/*
 * Container for the unsocketer. A one-slot inventory holds the item being worked on, placed above
 * the player's 27 main slots and 9 hotbar slots. func_75140_a receives button ids, pulls gems off
 * that item through HexSocketAPI, gives each gem to the player, marks the slot changed and reports
 * the count to HexVanillaStats. When the screen closes, the server side hands the held item back
 * to the player.
 */
package com.example.examplemod.gui;

import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.stats.HexVanillaStats;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

/**
 * The unsocketer: one input slot for the socketed item, and the player's inventory.
 * Buttons 0-5 remove that socket's gem, 99 removes all; the gems go to the player.
 */
public class ContainerHexSocketUnsocketer extends Container {

    /**
     * Every button id outside 0-5 and this value is refused.
     */
    public static final int BTN_REMOVE_ALL = 99;
    private static final int MAX_SOCKET_BUTTONS = 6;

    /**
     * Belongs to this container alone and is not saved, which is why closing must return its item.
     */
    private final IInventory input = new InventoryBasic("Hex Unsocketer", false, 1);

    public ContainerHexSocketUnsocketer(EntityPlayer player) {
        // Container slot 0 is the input. Slots 1 to 27 are inventory indices 9 to 35, laid out in
        // three rows 18 pixels apart, and slots 28 to 36 are hotbar indices 0 to 8 in the row at y
        // 142.
        func_75146_a(new Slot(input, 0, 26, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                func_75146_a(new Slot(player.field_71071_by, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            func_75146_a(new Slot(player.field_71071_by, col, 8 + col * 18, 142));
        }
    }

    public IInventory getInputInventory() {
        return input;
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) {
        return true;
    }

    // No shift-click moves: the base answer (the slot's own stack) would make the host retry the click forever.
    @Override
    public ItemStack func_82846_b(EntityPlayer player, int slotId) {
        return null;
    }

    @Override
    public boolean func_75140_a(EntityPlayer player, int id) {
        // Without an item in the input slot, no button does anything.
        ItemStack target = input.func_70301_a(0);
        if (player == null || target == null) return false;

        int removed = 0;
        if (id == BTN_REMOVE_ALL) {
            // Always takes socket 0, looping until the filled count reads 0.
            while (HexSocketAPI.getSocketsFilled(target) > 0) {
                removed += giveGem(player, HexSocketAPI.unsocketGemAndReturn(target, 0));
            }
        } else if (id >= 0 && id < MAX_SOCKET_BUTTONS && id < HexSocketAPI.getSocketsFilled(target)) {
            removed += giveGem(player, HexSocketAPI.unsocketGemAndReturn(target, id));
        } else {
            return false;
        }

        // Marks the input changed even when no gem came back, and passes the removed count to
        // stats even when it is 0.
        input.func_70296_d();
        HexVanillaStats.awardOrbUnsocket(player, removed);
        // True only when at least one gem reached the player.
        return removed > 0;
    }

    private static int giveGem(EntityPlayer player, HexSocketAPI.UnsocketResult result) {
        // Counts a gem only when the result carries one.
        if (result == null || result.gem == null) return 0;
        giveBack(player, result.gem);
        return 1;
    }

    private static void giveBack(EntityPlayer player, ItemStack stack) {
        // The stack goes into the inventory if it fits; otherwise it is dropped at the player.
        if (!player.field_71071_by.func_70441_a(stack)) player.func_71019_a(stack, false);
    }

    @Override
    public void func_75134_a(EntityPlayer player) {
        super.func_75134_a(player);
        // Only the server hands the item back; the slot is cleared first, so the stack is held in
        // one place only.
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        ItemStack target = input.func_70301_a(0);
        if (target == null) return;
        input.func_70299_a(0, null);
        giveBack(player, target);
    }
}
