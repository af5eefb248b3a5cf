// Stand-in for the host (Minecraft): the player's inventory screen (armour, main rows, hotbar).
package net.minecraft.client.gui.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;

public class GuiInventory extends GuiContainer {
    public GuiInventory(EntityPlayer player) {
        super(player.field_71069_bz);
        InventoryPlayer inv = player.field_71071_by;
        for (int i = 0; i < 4; i++) addSlotAt(new Slot(inv, 36 + 3 - i), 8, 8 + i * 18);
        for (int i = 9; i < 36; i++) addSlotAt(new Slot(inv, i), 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18);
        for (int i = 0; i < 9; i++) addSlotAt(new Slot(inv, i), 8 + i * 18, 142);
    }
}
