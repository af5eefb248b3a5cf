// Stand-in for the host (Minecraft): an open container's slots under a window id; slot clicks move stacks
// between a slot and the player's cursor.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;

public class Container {
    public List field_75151_b = new ArrayList();
    public int field_75152_c;

    public void func_75142_b() {
    }

    protected Slot func_75146_a(Slot slot) {
        slot.field_75222_d = field_75151_b.size();
        field_75151_b.add(slot);
        return slot;
    }

    /** A click on a slot: the slot's stack and the cursor's change places (-999, outside: the cursor's is thrown);
     *  a shift-click (mode 1) is the container's transfer of that slot. */
    public ItemStack func_75144_a(int slotId, int button, int mode, EntityPlayer player) {
        InventoryPlayer inv = player.field_71071_by;
        if (mode == 1) return slotId < 0 || slotId >= field_75151_b.size() ? null : func_82846_b(player, slotId);
        if (slotId == -999) {
            player.func_71019_a(inv.func_70445_o(), true);
            inv.func_70437_b(null);
            return null;
        }
        if (slotId < 0 || slotId >= field_75151_b.size()) return null;
        Slot slot = (Slot) field_75151_b.get(slotId);
        ItemStack inSlot = slot.func_75211_c();
        slot.func_75215_d(inv.func_70445_o());
        inv.func_70437_b(inSlot);
        return inSlot;
    }

    /** The transfer a shift-click asks for; here as in vanilla's base, nothing moves and the slot's stack is returned. */
    public ItemStack func_82846_b(EntityPlayer player, int slotId) {
        return ((Slot) field_75151_b.get(slotId)).func_75211_c();
    }

    /** A screen's button sent to the container; true when it did something. */
    public boolean func_75140_a(EntityPlayer player, int id) {
        return false;
    }

    public boolean func_75145_c(EntityPlayer player) {
        return true;
    }

    /** The container closes: the stack left on the cursor is thrown. */
    public void func_75134_a(EntityPlayer player) {
        InventoryPlayer inv = player.field_71071_by;
        if (inv.func_70445_o() != null) {
            player.func_71019_a(inv.func_70445_o(), false);
            inv.func_70437_b(null);
        }
    }
}
