// Stand-in for the host (Minecraft): a player with an inventory, statistics and a command permission level.
package net.minecraft.entity.player;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.stats.StatBase;
import net.minecraft.world.World;

public abstract class EntityPlayer extends EntityLivingBase implements ICommandSender {
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public Container field_71069_bz = new Container();
    public Container field_71070_bA = field_71069_bz;
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    private final String name;

    public EntityPlayer(World world, String name) {
        super(world);
        this.name = name;
        registerAttribute(SharedMonsterAttributes.field_111264_e).func_111128_a(1.0D);
        func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.1D);
    }

    /** The update, between FML's player tick events. */
    public void func_70071_h_() {
        FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.func_70071_h_();
        FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    public float func_70047_e() {
        return 1.62F;
    }

    public String func_70005_c_() {
        return name;
    }

    public ItemStack func_71045_bC() {
        return field_71071_by.func_70448_g();
    }

    /** The armour in the slot (0 boots to 3 helmet). */
    public ItemStack func_82169_q(int slot) {
        return field_71071_by.field_70460_b[slot];
    }

    public ItemStack func_70694_bm() {
        return field_71071_by.func_70448_g();
    }

    public void func_71029_a(StatBase stat) {
        func_71064_a(stat, 1);
    }

    public void func_71064_a(StatBase stat, int amount) {
    }

    /** Throws the stack in front of the player as an item entity: it lies 2 blocks ahead, out of pickup reach. */
    public EntityItem func_71019_a(ItemStack stack, boolean dropAround) {
        // dropAround is ignored here; in Minecraft, true scatters the item in a random direction.
        if (stack == null || stack.field_77994_a <= 0) return null;
        double yaw = field_70177_z * Math.PI / 180.0D;
        EntityItem item = new EntityItem(field_70170_p, field_70165_t - Math.sin(yaw) * 2.0D, field_70163_u,
                field_70161_v + Math.cos(yaw) * 2.0D, stack);
        field_70170_p.func_72838_d(item);
        return item;
    }
}
