/*
 * Maps screen ids to the server container and the matching client screen. For the unsocketer, both
 * sides build a ContainerHexSocketUnsocketer for the same player, and the client wraps its copy in
 * GuiHexSocketUnsocketer. Unknown ids return null on both sides.
 */
package com.example.examplemod.gui;

import com.example.examplemod.client.gui.GuiHexSocketUnsocketer;

import cpw.mods.fml.common.network.IGuiHandler;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

/** The mod's screens with a server container; registered in ExampleMod.init. */
public class HexGuiHandler implements IGuiHandler {

    /**
     * Must match the id CommandHexSocket passes to openGui.
     */
    public static final int GUI_SOCKET_UNSOCKETER = 0;

    @Override
    public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        if (id == GUI_SOCKET_UNSOCKETER) return new ContainerHexSocketUnsocketer(player);
        return null;
    }

    @Override
    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        if (id == GUI_SOCKET_UNSOCKETER) return new GuiHexSocketUnsocketer(new ContainerHexSocketUnsocketer(player), player);
        return null;
    }
}
