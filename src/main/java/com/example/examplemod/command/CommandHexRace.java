/*
 * Reports a player's race number from three sources: a nested PlayerPersisted compound in the
 * entity data, a root-level jrmcRace entry in the same data, and the JRMCore getInt helper when
 * that class can be loaded. Each reader returns -1 when its source is absent or throws. The
 * resolved value is the first non-negative one in that order. All four numbers are sent to the
 * sender, each with the name raceName gives it.
 */
package com.example.examplemod.command;

import java.lang.reflect.Method;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

public class CommandHexRace extends CommandBase {

    @Override
    public String func_71517_b() {
        return "hexrace";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hexrace";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return true;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        EntityPlayer player = null;
        // A non-player sender makes this throw or leaves player null; in either case the error
        // message below is sent instead.
        try { player = func_71521_c(sender); } catch (Throwable ignored) {}

        if (player == null) {
            sender.func_145747_a(new ChatComponentText("§c[HexRace] This command must be run by a player."));
            return;
        }

        int persistedRace = readPersistedRace(player);
        int rootRace = readRootRace(player);
        int fallbackRace = readFallbackRace(player);
        // For example, persisted -1, root 3 and fallback 1 resolve to 3 (Namekian); if all three
        // are -1 the result is -1, which shows as Unknown.
        int resolved = persistedRace >= 0 ? persistedRace : (rootRace >= 0 ? rootRace : fallbackRace);

        sender.func_145747_a(new ChatComponentText("§b[HexRace] §7Resolved: §f" + resolved + " §7(" + raceName(resolved) + ")"));
        sender.func_145747_a(new ChatComponentText("§7PlayerPersisted.jrmcRace: §f" + persistedRace + " §7(" + raceName(persistedRace) + ")"));
        sender.func_145747_a(new ChatComponentText("§7Root jrmcRace: §f" + rootRace + " §7(" + raceName(rootRace) + ")"));
        sender.func_145747_a(new ChatComponentText("§7JRMCoreH.getInt: §f" + fallbackRace + " §7(" + raceName(fallbackRace) + ")"));
    }

    private static int readPersistedRace(EntityPlayer player) {
        if (player == null) return -1;
        try {
            NBTTagCompound ed = player.getEntityData();
            // Type 10 is the NBT compound type, so a PlayerPersisted entry of any other type
            // counts as absent.
            if (ed == null || !ed.func_150297_b("PlayerPersisted", 10)) return -1;
            NBTTagCompound pp = ed.func_74775_l("PlayerPersisted");
            if (pp == null || !pp.func_74764_b("jrmcRace")) return -1;
            return pp.func_74762_e("jrmcRace");
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static int readRootRace(EntityPlayer player) {
        if (player == null) return -1;
        try {
            NBTTagCompound ed = player.getEntityData();
            if (ed == null || !ed.func_74764_b("jrmcRace")) return -1;
            return ed.func_74762_e("jrmcRace");
        } catch (Throwable ignored) {
            return -1;
        }
    }

    // JRMCore is optional, so it is reached by reflection.
    private static int readFallbackRace(EntityPlayer player) {
        if (player == null) return -1;
        try {
            Class<?> c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method m = c.getMethod("getInt", net.minecraft.entity.player.EntityPlayer.class, String.class);
            // A static call, so the receiver is null; a missing class or method, or a result that
            // is not an Integer, leaves the -1 below.
            Object out = m.invoke(null, player, "jrmcRace");
            if (out instanceof Integer) return (Integer) out;
        } catch (Throwable ignored) {}
        return -1;
    }

    private static String raceName(int race) {
        // Numbers outside 0 to 5, including the -1 not-found value, map to Unknown.
        switch (race) {
            case 0: return "Human";
            case 1: return "Saiyan";
            case 2: return "Half-Saiyan";
            case 3: return "Namekian";
            case 4: return "Arcosian";
            case 5: return "Majin";
            default: return "Unknown";
        }
    }
}
