/*
 * On the server, a sneaking right-click in the air or on a block moves one item of the held stack
 * into an empty armor slot 3. It runs only when WearableArmorHooks.allowExtraArmorItems accepts
 * the item with argument 0. The event is then canceled.
 */
package com.example.examplemod.server;

import com.example.examplemod.core.WearableArmorHooks;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class WearableRightClickEquip {

    @SubscribeEvent
    public void onRightClick(PlayerInteractEvent event) {
        if (event == null || event.entityPlayer == null) return;
        // Client worlds are skipped, so the move happens once, on the server, and reaches the
        // client through the sync below.
        if (event.entityPlayer.field_70170_p == null || event.entityPlayer.field_70170_p.field_72995_K) return;

        PlayerInteractEvent.Action action = event.action;
        if (action != PlayerInteractEvent.Action.RIGHT_CLICK_AIR && action != PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        EntityPlayer p = event.entityPlayer;
        if (!p.func_70093_af()) return;

        ItemStack held = p.func_71045_bC();
        if (held == null) return;

        if (!WearableArmorHooks.allowExtraArmorItems(held, 0)) return;

        // Only equip into an empty helmet slot
        if (p.field_71071_by.field_70460_b[3] != null) return;

        // A copy with size 1 is worn so the hand keeps the rest; holding 5 leaves 4 in hand and 1
        // in slot 3.
        ItemStack one = held.func_77946_l();
        one.field_77994_a = 1;
        p.field_71071_by.field_70460_b[3] = one;

        held.field_77994_a--;
        // After the last item is moved, the current hotbar slot is cleared rather than left
        // holding a zero-size stack.
        if (held.field_77994_a <= 0) {
            p.field_71071_by.func_70299_a(p.field_71071_by.field_70461_c, null);
        }

        // The inventory is marked dirty and container changes are pushed, so the client sees both
        // the armor and the hand slot change.
        p.field_71071_by.func_70296_d();
        p.field_71069_bz.func_75142_b();

        event.setCanceled(true);
    }
}
