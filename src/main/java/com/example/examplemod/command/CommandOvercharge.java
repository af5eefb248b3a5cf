/*
 * Handles an admin chat command that reads or changes a player's Overcharge state through the
 * static HexOverchargeAPI calls and reports the result back to the sender. The first argument
 * selects an action, the optional value comes next, and the optional player name comes last;
 * "status", "clear" and "tick" take the player name second because they have no value. Every
 * branch resolves a target first, parses and clamps any number, calls the API, then echoes the
 * value the API returned. Invalid numbers and consoles without a player name are reported in chat,
 * and the branch returns without changing anything.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.HexOverchargeAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;

public class CommandOvercharge extends CommandBase {

    @Override
    public String func_71517_b() {
        return "overcharge";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/overcharge [status|set|add|clear|release|tick] [value] [player]";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) throws CommandException {
        // No arguments, or "status" in any letter case, shows the status. With only "/overcharge",
        // the sender is the target.
        if (args.length == 0 || "status".equalsIgnoreCase(args[0])) {
            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            if (target == null) return;
            sendStatus(sender, target);
            return;
        }

        // The action is lower-cased so "SET" or "Add" match the branches below, just as "status"
        // matched case-insensitively above.
        String action = args[0] == null ? "" : args[0].toLowerCase();

        if ("set".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }
            EntityPlayer target = getTarget(sender, args.length >= 3 ? args[2] : null);
            if (target == null) return;
            // Levels are clamped, not rejected, so "9" becomes 6 and "-2" becomes 0.
            // Integer.MIN_VALUE means parsing failed and the error has already been sent.
            int level = parseBounded(sender, args[1], 0, 6);
            if (level == Integer.MIN_VALUE) return;
            // The message prints the level the API returned, and the cap is derived from that
            // level rather than from the parsed input.
            int saved = HexOverchargeAPI.setOverchargeLevel(target, level);
            sender.func_145747_a(new ChatComponentText("§6[Overcharge] §7Set §f" + target.func_70005_c_()
                    + "§7 to level §e" + saved + "§7 / cap §e" + HexOverchargeAPI.getOverchargeCapForLevel(saved)
                    + "%§7."));
            return;
        }

        if ("add".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }
            EntityPlayer target = getTarget(sender, args.length >= 3 ? args[2] : null);
            if (target == null) return;
            // The delta is not clamped here and may be negative, so "-3" asks the API to lower the
            // level by three.
            int delta = parseIntLoose(sender, args[1]);
            if (delta == Integer.MIN_VALUE) return;
            int saved = HexOverchargeAPI.addOverchargeLevels(target, delta);
            sender.func_145747_a(new ChatComponentText("§6[Overcharge] §7Changed §f" + target.func_70005_c_()
                    + "§7 to level §e" + saved + "§7 / cap §e" + HexOverchargeAPI.getOverchargeCapForLevel(saved)
                    + "%§7."));
            return;
        }

        if ("clear".equals(action)) {
            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            if (target == null) return;
            HexOverchargeAPI.clearOverchargeLevel(target);
            sender.func_145747_a(new ChatComponentText("§6[Overcharge] §7Cleared Overcharge from §f" + target.func_70005_c_()));
            return;
        }

        if ("release".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }
            EntityPlayer target = getTarget(sender, args.length >= 3 ? args[2] : null);
            if (target == null) return;
            // Release is clamped to 0..127, so "200" is sent to the API as 127.
            int release = parseBounded(sender, args[1], 0, 127);
            if (release == Integer.MIN_VALUE) return;
            int saved = HexOverchargeAPI.setRelease(target, release);
            sender.func_145747_a(new ChatComponentText("§6[Overcharge] §7Set §f" + target.func_70005_c_()
                    + "§7 release to §e" + saved + "%§7."));
            return;
        }

        if ("tick".equals(action)) {
            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            if (target == null) return;
            // The API's boolean result is shown as "changed". Release is read again after the call
            // so the message reflects the state after the tick.
            boolean changed = HexOverchargeAPI.tryOverchargeTickNoRequirement(target, true);
            sender.func_145747_a(new ChatComponentText("§6[Overcharge] §7Manual tick changed=§e"
                    + changed + "§7 release=§e" + HexOverchargeAPI.getRelease(target) + "%§7."));
            return;
        }

        // Any unrecognised action, including an empty first argument, only prints the usage text.
        sendUsage(sender);
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        List<String> out = new ArrayList<String>();
        if (args.length == 1) {
            addIfStarts(out, "status", args[0]);
            addIfStarts(out, "set", args[0]);
            addIfStarts(out, "add", args[0]);
            addIfStarts(out, "clear", args[0]);
            addIfStarts(out, "release", args[0]);
            addIfStarts(out, "tick", args[0]);
        }
        return out;
    }

    /**
     * Gathers six values from the API, deriving the cap from the current level, and sends them as
     * one chat line.
     */
    private static void sendStatus(ICommandSender sender, EntityPlayer target) {
        int level = HexOverchargeAPI.getOverchargeLevel(target);
        int cap = HexOverchargeAPI.getOverchargeCapForLevel(level);
        int release = HexOverchargeAPI.getRelease(target);
        int potential = HexOverchargeAPI.getPotentialUnlockLevel(target);
        boolean charging = HexOverchargeAPI.isChargingKi(target);
        boolean usable = HexOverchargeAPI.canUseOvercharge(target);

        sender.func_145747_a(new ChatComponentText("§6[Overcharge] §f" + target.func_70005_c_()
                + "§7 level=§e" + level
                + "§7 cap=§e" + cap + "%"
                + "§7 release=§e" + release + "%"
                + "§7 PU=§e" + potential
                + "§7 charging=§e" + charging
                + "§7 usable=§e" + usable));
        // This second line is fixed text. It is not read from the player's data.
        sender.func_145747_a(new ChatComponentText("§7NBT: §bPlayerPersisted§7.§bHexSkills§7.§dOvercharge §8(0-6, final cap 127%)"));
    }

    /**
     * A null or empty name means "the sender itself", which only works when the sender is a
     * player. A console gets an error and null, which callers treat as "stop". Any
     * CommandException from func_82359_c propagates out of the command.
     */
    private EntityPlayer getTarget(ICommandSender sender, String name) throws CommandException {
        if (name == null || name.length() <= 0) {
            if (sender instanceof EntityPlayer) {
                return (EntityPlayer) sender;
            }
            sender.func_145747_a(new ChatComponentText("§c[Overcharge] Console must specify a player."));
            return null;
        }
        return func_82359_c(sender, name);
    }

    /**
     * The failure sentinel passes through unclamped so callers can still detect it, e.g. "abc"
     * gives Integer.MIN_VALUE, not min.
     */
    private static int parseBounded(ICommandSender sender, String raw, int min, int max) {
        int value = parseIntLoose(sender, raw);
        if (value == Integer.MIN_VALUE) return value;
        if (value < min) value = min;
        if (value > max) value = max;
        return value;
    }

    /**
     * Catching Throwable also covers a null raw, where Integer.parseInt throws. The error message
     * is sent here, so callers only check for the sentinel.
     */
    private static int parseIntLoose(ICommandSender sender, String raw) {
        try {
            return Integer.parseInt(raw);
        } catch (Throwable ignored) {
            sender.func_145747_a(new ChatComponentText("§c[Overcharge] Invalid number: " + raw));
            return Integer.MIN_VALUE;
        }
    }

    private static void sendUsage(ICommandSender sender) {
        sender.func_145747_a(new ChatComponentText("§cUsage: /overcharge [status|set|add|clear|release|tick] [value] [player]"));
    }

    /**
     * Matching ignores case because the candidates are lower case and the prefix is lower-cased,
     * e.g. "RE" offers "release". A null or empty prefix offers every action.
     */
    private static void addIfStarts(List out, String value, String prefix) {
        String p = prefix == null ? "" : prefix.toLowerCase();
        if (value.startsWith(p)) out.add(value);
    }
}
