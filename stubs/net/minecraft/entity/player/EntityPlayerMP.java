// Stand-in for the host (Minecraft): a player on the server; keeps the chat it received and its statistics.
package net.minecraft.entity.player;

import cpw.mods.fml.common.network.NetworkRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.inventory.Container;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.StatBase;
import net.minecraft.stats.StatisticsFile;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {
    /** Every chat message this player received, in order. */
    public final List<IChatComponent> receivedChat = new ArrayList<IChatComponent>();
    private final StatisticsFile stats = new StatisticsFile();
    public int permissionLevel;
    public int field_71139_cq;
    public NetHandlerPlayServer field_71135_a = new NetHandlerPlayServer(this);

    public EntityPlayerMP(World world, String name) {
        super(world, name);
        setUniqueID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
    }

    public void func_145747_a(IChatComponent message) {
        receivedChat.add(message);
        if (field_71135_a.clientInProcess) Minecraft.func_71410_x().field_71439_g.func_145747_a(message);
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server != null && server.printChat) {
            System.out.println("[chat to " + func_70005_c_() + "] " + message.func_150260_c());
        }
    }

    public boolean func_70003_b(int level, String command) {
        return level <= permissionLevel;
    }

    public void func_70634_a(double x, double y, double z) {
        func_70107_b(x, y, z);
    }

    public StatisticsFile func_147099_x() {
        return stats;
    }

    public void func_71064_a(StatBase stat, int amount) {
        stats.add(stat, amount);
    }

    public void func_71117_bO() {
        field_71139_cq = field_71139_cq % 100 + 1;
    }

    /** The open container closes and the player's own inventory is open again. */
    public void func_71128_l() {
        field_71070_bA.func_75134_a(this);
        field_71070_bA = field_71069_bz;
    }

    /** FML: the mod's container for the screen id opens under the next window id; a client in this process opens
     *  the mod's screen for it at its next tick, under the same window id (FML's open-gui message). */
    public void openGui(final Object mod, final int modGuiId, World world, final int x, final int y, final int z) {
        Container c = NetworkRegistry.INSTANCE.getRemoteGuiContainer(mod, this, modGuiId, world, x, y, z);
        if (c == null) return;
        func_71128_l();
        func_71117_bO();
        final int windowId = field_71139_cq;
        c.field_75152_c = windowId;
        field_71070_bA = c;
        if (!field_71135_a.clientInProcess) return;
        final Minecraft mc = Minecraft.func_71410_x();
        mc.func_152344_a(new Runnable() {
            public void run() {
                Object gui = NetworkRegistry.INSTANCE.getLocalGuiContainer(mod, mc.field_71439_g, modGuiId, mc.field_71441_e, x, y, z);
                if (!(gui instanceof GuiScreen)) return;
                mc.func_147108_a((GuiScreen) gui);
                mc.field_71439_g.field_71070_bA.field_75152_c = windowId;
            }
        });
    }
}
