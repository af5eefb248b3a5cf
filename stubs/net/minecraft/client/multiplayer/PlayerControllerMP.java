// Stand-in for the host (Minecraft): the client's actions on a container, sent to the server's end of the
// player's connection (the integrated server here).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;

public class PlayerControllerMP {
    private final Minecraft mc;

    public PlayerControllerMP(Minecraft mc) {
        this.mc = mc;
    }

    private NetHandlerPlayServer connection() {
        EntityPlayerMP p = mc.integratedServer().func_71203_ab().func_152612_a(mc.field_71439_g.func_70005_c_());
        return p.field_71135_a;
    }

    /** A click on a slot of the open container (vanilla's click-window packet). */
    public void func_78753_a(int windowId, int slotId, int button, int mode, EntityPlayer player) {
        connection().processClickWindow(windowId, slotId, button, mode);
    }

    /** A screen's button for the open container (vanilla's enchant-item packet). */
    public void func_78756_a(int windowId, int button) {
        connection().processEnchantItem(windowId, button);
    }

    /** The container's screen closed (vanilla's close-window packet). */
    public void closeWindow(int windowId) {
        connection().processCloseWindow(windowId);
    }
}
