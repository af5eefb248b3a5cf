// Stand-in for the host (Minecraft): the creative inventory screen (never opened by the stand-in, which plays
// in survival).
package net.minecraft.client.gui.inventory;

import net.minecraft.entity.player.EntityPlayer;

public class GuiContainerCreative extends GuiContainer {
    public GuiContainerCreative(EntityPlayer player) {
        super(player.field_71069_bz);
    }
}
