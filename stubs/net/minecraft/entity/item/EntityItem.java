// Stand-in for the host (Minecraft): an item lying in the world; a player that touches it picks it up.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class EntityItem extends Entity {
    private ItemStack stack;

    public EntityItem(World world, double x, double y, double z, ItemStack stack) {
        super(world);
        this.stack = stack;
        func_70107_b(x, y, z);
    }

    public ItemStack func_92059_d() {
        return stack;
    }

    /** Touch by a player: Forge's pickup event, then into the inventory. */
    public void func_70100_b_(EntityPlayer player) {
        if (field_70170_p.field_72995_K || field_70128_L || stack == null) return;
        if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) return;
        if (player.field_71071_by.func_70441_a(stack)) func_70106_y();
    }
}
