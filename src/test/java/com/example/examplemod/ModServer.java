package com.example.examplemod;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;

/** One stand-in dedicated server for all tests: the mod is loaded by the stand-in FML loader. */
final class ModServer {
    static final File GAME_DIR = new File("target/testgame");
    /**
     * Numbered names (Tester1, Tester2, ...) keep every player distinct on the one shared server.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();
    private static MinecraftServer server;

    private ModServer() {
    }

    static synchronized MinecraftServer get() {
        // Created lazily on first use and kept for the rest of the run. Synchronized so that tests
        // running in parallel still share one server.
        if (server == null) server = new MinecraftServer(GAME_DIR);
        return server;
    }

    static EntityPlayerMP newPlayer() {
        // Level 4 lets test players use every command. Permission refusals are tested by joining
        // with level 0 instead.
        return get().joinPlayer("Tester" + PLAYERS.incrementAndGet(), 4);
    }

    static EntityPlayerMP newPlayerAt(double x, double y, double z) {
        EntityPlayerMP p = newPlayer();
        p.func_70107_b(x, y, z);
        return p;
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) get().tick();
    }

    /** The messages of a type the server sent to the player's client. */
    static <T> List<T> sent(EntityPlayerMP player, Class<T> type) {
        List<T> out = new java.util.ArrayList<T>();
        for (Object m : player.field_71135_a.sentMessages) if (type.isInstance(m)) out.add(type.cast(m));
        return out;
    }

    /** Types a line as the player and returns the chat it received for it. */
    static String type(EntityPlayerMP player, String line) {
        // Only the chat after this index counts, so earlier replies to the same player are left
        // out.
        int before = player.receivedChat.size();
        get().handleLine(player, line);
        StringBuilder sb = new StringBuilder();
        List<IChatComponent> all = player.receivedChat;
        for (int i = before; i < all.size(); i++) sb.append(all.get(i).func_150260_c()).append('\n');
        return sb.toString();
    }

    /** Unlocks a skill as DBC's persisted data would: PlayerPersisted.HexSkills.KEY = level. */
    static void setSkill(EntityPlayer p, String key, int level) {
        NBTTagCompound data = p.getEntityData();
        // Each level of the path is created only when missing, so skills set before are kept.
        if (!data.func_74764_b("PlayerPersisted")) data.func_74782_a("PlayerPersisted", new NBTTagCompound());
        NBTTagCompound persisted = data.func_74775_l("PlayerPersisted");
        if (!persisted.func_74764_b("HexSkills")) persisted.func_74782_a("HexSkills", new NBTTagCompound());
        persisted.func_74775_l("HexSkills").func_74768_a(key, level);
    }
}
