/*
 * Forwards Forge item pickup events and FML crafting events on the server to HexVanillaStats. That
 * class checks whether the stack is an orb and adds its size to the pickup or crafted counter.
 */
package com.example.examplemod.stats;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class HexVanillaStatsHandler {

    @SubscribeEvent
    public void onItemPickup(EntityItemPickupEvent event) {
        if (event == null || event.entityPlayer == null || event.item == null) return;

        EntityPlayer player = event.entityPlayer;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        // The stack carried by the item entity is passed on whole, so its full size is credited.
        ItemStack stack = event.item.func_92059_d();
        HexVanillaStats.awardOrbPickup(player, stack);
    }

    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event == null || event.player == null) return;
        if (event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K) return;

        // The crafted output stack is counted by size; a recipe output of 4 orbs adds 4.
        HexVanillaStats.awardOrbCraft(event.player, event.crafting);
    }
}
