// Stand-in for the host (Minecraft): the server's end of a player's connection. With no client in this
// process, the messages sent to the player stay here.
package net.minecraft.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.inventory.Container;
import net.minecraft.entity.player.EntityPlayerMP;

public class NetHandlerPlayServer {
    public EntityPlayerMP field_147369_b;
    /** Messages the server sent to this player, as the client would decode them. */
    public final List<IMessage> sentMessages = new ArrayList<IMessage>();
    /** True when this player's client runs in this process: what the server sends is handled there. */
    public boolean clientInProcess;

    public NetHandlerPlayServer(EntityPlayerMP player) {
        this.field_147369_b = player;
    }

    public void func_147364_a(double x, double y, double z, float yaw, float pitch) {
        field_147369_b.func_70080_a(x, y, z, yaw, pitch);
    }

    /** Vanilla's click-window packet: a click on a slot of the open container. */
    public void processClickWindow(int windowId, int slotId, int button, int mode) {
        Container c = field_147369_b.field_71070_bA;
        if (c.field_75152_c != windowId) return;
        c.func_75144_a(slotId, button, mode, field_147369_b);
        c.func_75142_b();
    }

    /** Vanilla's enchant-item packet: a screen's button for the open container. */
    public void processEnchantItem(int windowId, int button) {
        Container c = field_147369_b.field_71070_bA;
        if (c.field_75152_c != windowId) return;
        c.func_75140_a(field_147369_b, button);
        c.func_75142_b();
    }

    /** Vanilla's close-window packet: the client closed the container's screen. */
    public void processCloseWindow(int windowId) {
        field_147369_b.func_71128_l();
    }
}
