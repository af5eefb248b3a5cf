// Stand-in for the host (Minecraft): the client's own player; the chat it receives is printed as "[chat] text".
package net.minecraft.client.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityClientPlayerMP extends AbstractClientPlayer {
    /** The chat lines received, newest last. */
    public final List<String> chatLines = new ArrayList<String>();

    public EntityClientPlayerMP(World world, String name) {
        super(world, name);
        setUniqueID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
    }

    public void func_145747_a(IChatComponent message) {
        String text = message.func_150260_c();
        chatLines.add(text);
        System.out.println("[chat] " + text);
    }

    /** Client commands are the player's own. */
    public boolean func_70003_b(int level, String command) {
        return true;
    }

    /** A chat line or command sent to the server (vanilla's chat packet). */
    public void func_71165_d(String message) {
        MinecraftServer server = Minecraft.func_71410_x().integratedServer();
        server.handleLine(server.func_71203_ab().func_152612_a(func_70005_c_()), message);
    }

    /** The open container's screen closes: the server is told, the cursor is emptied, the screen goes. */
    public void func_71053_j() {
        Minecraft mc = Minecraft.func_71410_x();
        mc.field_71442_b.closeWindow(field_71070_bA.field_75152_c);
        field_71071_by.func_70437_b(null);
        field_71070_bA = field_71069_bz;
        mc.func_147108_a(null);
    }
}
