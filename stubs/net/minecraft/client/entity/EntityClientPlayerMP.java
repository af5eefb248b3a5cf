// Stand-in for the host (Minecraft): the client's own player; the chat it receives is printed as "[chat] text".
package net.minecraft.client.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityClientPlayerMP extends EntityPlayer {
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
}
