/*
 * Handles /hexsocket. With no argument it opens the unsocketer screen through HexGuiHandler for
 * the player who ran it. The gui and opener arguments only answer with a notice, and any other
 * argument prints the usage. Any sender may run the command, but a sender that is not a player
 * gets an error instead.
 */
package com.example.examplemod.command;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.gui.HexGuiHandler;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.MathHelper;

/** /hexsocket opens the socket unsocketer; gui and opener are the unsocketer's tabs. */
public class CommandHexSocket extends CommandBase {

    @Override
    public String func_71517_b() {
        return "hexsocket";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hexsocket [gui|opener]";
    }

    @Override
    public int func_82362_a() {
        // Level 0, together with the true permission check below, lets every sender use the
        // command.
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return true;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        EntityPlayerMP player = null;
        // The player lookup throws for senders that are not players; catching it leaves player
        // null for the error below.
        try { player = func_71521_c(sender); } catch (Throwable ignored) {}

        if (player == null) {
            sender.func_145747_a(new ChatComponentText("§c[HexSocket] This command must be run by a player."));
            return;
        }

        // Trimmed and lower-cased, so " GUI " matches gui.
        String sub = args.length > 0 ? args[0].trim().toLowerCase() : "";
        // The Socket Station and Socket Opener screens are not part of this mod yet.
        if ("gui".equals(sub)) {
            player.func_145747_a(new ChatComponentText("§e[HexSocket] §7The Socket Station screen is not available."));
            return;
        }
        if ("opener".equals(sub)) {
            player.func_145747_a(new ChatComponentText("§e[HexSocket] §7The Socket Opener screen is not available."));
            return;
        }
        if (sub.length() > 0) {
            player.func_145747_a(new ChatComponentText("§eUsage: " + func_71518_a(sender)));
            return;
        }

        // Opens at the player's floored block position; HexGuiHandler receives these coordinates
        // but does not use them.
        player.openGui(ExampleMod.instance, HexGuiHandler.GUI_SOCKET_UNSOCKETER, player.field_70170_p,
                MathHelper.func_76128_c(player.field_70165_t), MathHelper.func_76128_c(player.field_70163_u), MathHelper.func_76128_c(player.field_70161_v));
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args.length == 1) {
            // Only the first argument completes, from gui and opener; later arguments offer
            // nothing.
            return func_71530_a(args, new String[]{"gui", "opener"});
        }
        return null;
    }
}
