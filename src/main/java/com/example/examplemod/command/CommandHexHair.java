/*
 * Implements the /hexhair chat command, which lets a player inspect and change their own
 * hair-rendering settings held behind HexHairAPI. The execute method lowercases the first argument
 * and walks a chain of subcommand checks. The first match reads any further argument, calls the
 * matching HexHairAPI setter or clearer, calls HexHairAPI.sync, then replies in chat and often
 * replays the full status. Static helpers parse colors, axes and on/off words, format colors as
 * six hex digits and shorten long strings for chat. Tab completion offers subcommand names for the
 * first argument and value lists for the second argument of a few subcommands.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.HexHairAPI;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.NumberInvalidException;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * The class keeps no fields of its own. Every setting it reads or writes is looked up per
 * EntityPlayerMP through HexHairAPI, so all state lives on that side.
 */
public class CommandHexHair extends CommandBase {

    /**
     * The single word typed after the slash; every subcommand hangs off it.
     */
    @Override
    public String func_71517_b() {
        return "hexhair";
    }

    /**
     * Builds the usage line that execute and requireArgs print when arguments are missing. It
     * lists the primary names only, not every alias the dispatcher accepts.
     */
    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hexhair <status|gui|off|clear|mode <off|tweak|replace>|overlay <off|split|gradient|multi|chaosmulti|rainbow|debugnodes>|debugnodes|axis <front|back|sides|left|right>|back <id>|front <id>|color <rgbDecimal|RRGGBB|#RRGGBB|0xRRGGBB>|color2 <rgbDecimal|RRGGBB|#RRGGBB|0xRRGGBB>|color3 <rgbDecimal|RRGGBB|#RRGGBB|0xRRGGBB>|color4 <rgbDecimal|RRGGBB|#RRGGBB|0xRRGGBB>|split <5-95>|steps <2-12>|anim <off|pulse|breath|strobe|wave|cycle|rainbowwave>|animspeed <25-400>|persist <on|off>|code <hairCode>|clearback|clearfront|clearcolor|clearcolor2|clearcolor3|clearcolor4|multiseed|chaosmulti|clearcode>";
    }

    /**
     * The permission level reported to the command framework; it returns 2.
     */
    @Override
    public int func_82362_a() {
        return 2;
    }

    /**
     * Dispatches on the first argument. Branches are tested top to bottom and each one returns, so
     * a word matched by an earlier branch never reaches a later one. Anything that matches no
     * branch falls through to the unknown-subcommand message at the end.
     */
    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Non-player senders are rejected before any argument is read, so every branch below can
        // rely on having a real player.
        if (!(sender instanceof EntityPlayerMP)) {
            throw new PlayerNotFoundException();
        }

        EntityPlayerMP player = func_71521_c(sender);

        // With no arguments only the usage is shown and no setting changes.
        if (args == null || args.length <= 0) {
            chat(player,
                    "§eUsage: " + func_71518_a(sender));
            return;
        }

        // norm trims and lowercases, so "STATUS " and "status" match alike. Later arguments are
        // passed on raw and are normalized by their own parsers.
        String sub = norm(args[0]);

        if ("status".equals(sub) || "info".equals(sub)) {
            sendStatus(player);
            return;
        }

        if ("gui".equals(sub) || "open".equals(sub) || "picker".equals(sub)) {
            // Sync runs before the GUI opens, so the picker starts from the stored values. Any
            // Throwable from either call is caught and shown in chat, so the command does not
            // fail.
            try {
                HexHairAPI.sync(player);
                HexHairAPI.openGui(player);
                chat(player,
                        "§aOpening Hex Hair color GUI...");
            } catch (Throwable t) {
                chat(player,
                        "§cFailed to open Hex Hair GUI: §7" + t);
            }
            return;
        }

        // off, clear and reset all wipe the player's settings through HexHairAPI.clear. This
        // branch does not call sync afterwards.
        if ("off".equals(sub) || "clear".equals(sub) || "reset".equals(sub)) {
            HexHairAPI.clear(player);
            chat(player,
                    "§aHex hair bridge cleared. JBRA/JRM/DBC hair will render normally.");
            return;
        }

        if ("mode".equals(sub)) {
            // A count of 2 guarantees that args[1] exists. When the check fails, requireArgs has
            // already printed the usage, so the branch only returns.
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            // Whatever normalizeMode returns is both stored and echoed, so the reply shows the
            // canonical name rather than the text the player typed.
            String mode = HexHairAPI.normalizeMode(args[1]);
            HexHairAPI.setMode(player, mode);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair mode set to §f" + mode + "§a.");
            sendStatus(player);
            return;
        }

        if ("overlay".equals(sub) || "fx".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            String mode = HexHairAPI.normalizeOverlayMode(args[1]);
            HexHairAPI.setOverlayMode(player, mode);

            // Reading the current seed first means seed always holds a value. It is replaced by a
            // fresh roll only when the normalized mode is multi or chaosmulti, which are also the
            // only two messages that print it.
            int seed = HexHairAPI.getMultiSeed(player);

            if ("multi".equals(mode) || "chaosmulti".equals(mode)) {
                seed = HexHairAPI.rerollMultiSeed(player);
            }

            // A single sync runs after both the mode and any new seed are stored, so it covers
            // both changes.
            HexHairAPI.sync(player);

            if ("multi".equals(mode)) {
                chat(player,
                        "§aHex hair overlay set to §fmulti§a. Soft random palette seed rerolled to §f" + seed + "§a.");
            } else if ("chaosmulti".equals(mode)) {
                chat(player,
                        "§aHex hair overlay set to §fchaosmulti§a. Full random node seed rerolled to §f" + seed + "§a.");
            } else {
                chat(player,
                        "§aHex hair overlay set to §f" + mode + "§a.");
            }

            sendStatus(player);
            return;
        }

        // Shortcut equal to "overlay debugnodes" that needs no second argument.
        if ("debugnodes".equals(sub)
                || "debugnode".equals(sub)
                || "debug".equals(sub)) {
            HexHairAPI.setOverlayMode(player, "debugnodes");
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair overlay set to §fdebugnodes§a. Each detected hair node should render with its own vivid debug color.");
            sendStatus(player);
            return;
        }

        // Shortcut for the multi overlay. It always rerolls the seed, so repeating "/hexhair
        // multi" draws a new palette each time.
        if ("multi".equals(sub)
                || "randomhair".equals(sub)
                || "randomnodes".equals(sub)
                || "multiseed".equals(sub)
                || "rerollmulti".equals(sub)
                || "randomize".equals(sub)) {
            HexHairAPI.setOverlayMode(player, "multi");

            int seed = HexHairAPI.rerollMultiSeed(player);
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair overlay set to §fmulti§a. Soft random palette seed rerolled to §f" + seed + "§a.");
            sendStatus(player);
            return;
        }

        // Shortcut for the chaosmulti overlay. Like the multi shortcut, it rerolls the shared
        // multi seed on every call.
        if ("chaosmulti".equals(sub)
                || "chaos".equals(sub)
                || "fullrandom".equals(sub)
                || "randomhex".equals(sub)) {
            HexHairAPI.setOverlayMode(player, "chaosmulti");

            int seed = HexHairAPI.rerollMultiSeed(player);
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair overlay set to §fchaosmulti§a. Full random node seed rerolled to §f" + seed + "§a.");
            sendStatus(player);
            return;
        }

        // Sets the rainbow overlay directly. The seed is left untouched.
        if ("rainbow".equals(sub)
                || "rbw".equals(sub)
                || "spectrum".equals(sub)) {
            HexHairAPI.setOverlayMode(player, "rainbow");
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair overlay set to §frainbow§a.");
            sendStatus(player);
            return;
        }

        if ("anim".equals(sub)
                || "animation".equals(sub)
                || "animate".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            // The stored and echoed value is whatever normalizeAnimMode makes of the raw argument.
            String anim = HexHairAPI.normalizeAnimMode(args[1]);
            HexHairAPI.setAnimMode(player, anim);
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair animation set to §f" + anim + "§a.");
            sendStatus(player);
            return;
        }

        if ("animspeed".equals(sub)
                || "animationspeed".equals(sub)
                || "speed".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            // The inherited bounded parser rejects values outside 25 to 400, and anything that is
            // not a number, by throwing. That aborts the command before anything is stored.
            int pct = func_71532_a(sender, args[1], 25, 400);
            HexHairAPI.setAnimSpeedPercent(player, pct);
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair animation speed set to §f" + pct + "%§a.");
            sendStatus(player);
            return;
        }

        if ("persist".equals(sub)
                || "keeponlogin".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            // isOn accepts only on, true, yes and 1. Any other word, including a typo, turns
            // persistence off.
            boolean on = isOn(args[1]);
            HexHairAPI.setPersist(player, on);
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair persist on login set to §f" + (on ? "ON" : "OFF") + "§a.");
            sendStatus(player);
            return;
        }

        // Single-word animation shortcuts. The subcommand word itself, for example "flash" or
        // "hue", is handed to normalizeAnimMode, which decides the mode that gets stored.
        if ("pulse".equals(sub)
                || "breath".equals(sub)
                || "breathe".equals(sub)
                || "strobe".equals(sub)
                || "flash".equals(sub)
                || "wave".equals(sub)
                || "cycle".equals(sub)
                || "hue".equals(sub)
                || "rainbowwave".equals(sub)
                || "rbwwave".equals(sub)) {
            String anim = HexHairAPI.normalizeAnimMode(sub);
            HexHairAPI.setAnimMode(player, anim);
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair animation set to §f" + anim + "§a.");
            sendStatus(player);
            return;
        }

        if ("axis".equals(sub)
                || "dir".equals(sub)
                || "direction".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            // Uses the local strict parser rather than the API normalizer, so an unrecognized word
            // is refused with a message and nothing is stored.
            String axis = normalizeAxisArgStrict(args[1]);

            if (axis == null) {
                chat(player,
                        "§cInvalid Hex hair axis: §f" + args[1] + "§c. Use §ffront§c, §fback§c, §fsides§c, §fleft§c, or §fright§c.");
                return;
            }

            HexHairAPI.setOverlayAxis(player, axis);
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair overlay axis set to §f" + axisLabel(axis) + "§a.");
            sendStatus(player);
            return;
        }

        if ("back".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            // Ids are bounded to 0 through 99999. The reply labels them as tweak-mode values.
            int v = func_71532_a(sender, args[1], 0, 99999);
            HexHairAPI.setBack(player, v);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair back set to §f" + v + "§a (tweak mode).");
            return;
        }

        if ("front".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            int v = func_71532_a(sender, args[1], 0, 99999);
            HexHairAPI.setFront(player, v);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair front set to §f" + v + "§a (tweak mode).");
            return;
        }

        if ("color".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            // parseColorValue throws on bad input, so the setter is only reached with a value from
            // 0 to 0xFFFFFF.
            int v = parseColorValue(sender, args[1]);
            HexHairAPI.setColor(player, v);
            HexHairAPI.sync(player);
            // Echoes the value in both forms, for example 16711680 / #FF0000.
            chat(player,
                    "§aHex hair color set to §f" + v + "§a / §f#" + toHex6(v) + "§a (tweak mode).");
            return;
        }

        if ("color2".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            int v = parseColorValue(sender, args[1]);
            HexHairAPI.setColor2(player, v);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair secondary color set to §f" + v + "§a / §f#" + toHex6(v) + "§a.");
            return;
        }

        if ("color3".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            int v = parseColorValue(sender, args[1]);
            HexHairAPI.setColor3(player, v);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair third color set to §f" + v + "§a / §f#" + toHex6(v) + "§a.");
            return;
        }

        if ("color4".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            int v = parseColorValue(sender, args[1]);
            HexHairAPI.setColor4(player, v);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair fourth color set to §f" + v + "§a / §f#" + toHex6(v) + "§a.");
            return;
        }

        if ("split".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            // Split is limited to 5 through 95 percent. The reply names the axis currently stored,
            // because the split is measured across that axis.
            int pct = func_71532_a(sender, args[1], 5, 95);
            HexHairAPI.setSplitPercent(player, pct);
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair split set to §f" + pct + "%§a across §f"
                            + axisLabel(HexHairAPI.getOverlayAxis(player)) + "§a.");
            return;
        }

        if ("steps".equals(sub)
                || "bands".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            // Gradient steps are bounded to 2 through 12. "bands" is accepted as an alias.
            int steps = func_71532_a(sender, args[1], 2, 12);
            HexHairAPI.setGradientSteps(player, steps);
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair gradient steps set to §f" + steps + "§a.");
            return;
        }

        if ("code".equals(sub)
                || "replace".equals(sub)) {
            if (!requireArgs(player, args, 2, sender)) {
                return;
            }

            // join rebuilds every argument after the subcommand with single spaces. A code that
            // the command line split on spaces is therefore stored as one string.
            String code = join(args, 1);
            HexHairAPI.setOverrideCode(player, code);
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair override code set (replace mode).");
            sendStatus(player);
            return;
        }

        // Each clear branch below removes one stored override and then syncs. None of them takes
        // an argument.
        if ("clearback".equals(sub)) {
            HexHairAPI.clearBack(player);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair back override cleared.");
            return;
        }

        if ("clearfront".equals(sub)) {
            HexHairAPI.clearFront(player);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair front override cleared.");
            return;
        }

        if ("clearcolor".equals(sub)) {
            HexHairAPI.clearColor(player);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair primary color override cleared.");
            return;
        }

        if ("clearcolor2".equals(sub)) {
            HexHairAPI.clearColor2(player);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair secondary color override cleared.");
            return;
        }

        if ("clearcolor3".equals(sub)) {
            HexHairAPI.clearColor3(player);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair third color override cleared.");
            return;
        }

        if ("clearcolor4".equals(sub)) {
            HexHairAPI.clearColor4(player);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair fourth color override cleared.");
            return;
        }

        if ("clearanim".equals(sub)
                || "clearanimation".equals(sub)) {
            HexHairAPI.clearAnimMode(player);
            HexHairAPI.sync(player);

            chat(player,
                    "§aHex hair animation cleared.");
            return;
        }

        if ("clearcode".equals(sub)) {
            HexHairAPI.clearOverrideCode(player);
            HexHairAPI.sync(player);
            chat(player,
                    "§aHex hair replace code cleared.");
            return;
        }

        // Reached only when no branch above matched the normalized first argument.
        chat(player,
                "§cUnknown subcommand. §7Try §f/hexhair status§7, §f/hexhair overlay gradient§7, or §f/hexhair overlay debugnodes§7.");
    }

    /**
     * Completes the first argument from a fixed list of subcommands, and the second argument for
     * mode, anim, persist, overlay and axis together with their aliases. Every other position
     * returns null, so no list of its own is offered.
     */
    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args.length == 1) {
            // The candidate words are filtered against the argument being typed, so only matching
            // names come back.
            return func_71530_a(args, new String[]{
                    "status", "gui", "off", "clear",
                    "debugnodes", "multi", "rainbow", "chaosmulti", "rerollmulti",
                    "anim", "animspeed", "persist",
                    "pulse", "breath", "strobe", "wave", "cycle", "rainbowwave",
                    "mode", "overlay", "axis",
                    "back", "front", "color", "color2", "color3", "color4", "split", "steps",
                    "code", "clearback", "clearfront", "clearcolor", "clearcolor2",
                    "clearcolor3", "clearcolor4", "multiseed",
                    "clearanim", "clearcode"
            });
        }

        if (args.length == 2 && "mode".equals(norm(args[0]))) {
            return func_71530_a(args, new String[]{"off", "tweak", "replace"});
        }

        if (args.length == 2 && ("anim".equals(norm(args[0]))
                || "animation".equals(norm(args[0]))
                || "animate".equals(norm(args[0])))) {
            return func_71530_a(args, new String[]{
                    "off", "pulse", "breath", "strobe", "wave", "cycle", "rainbowwave"
            });
        }

        if (args.length == 2 && ("persist".equals(norm(args[0]))
                || "keeponlogin".equals(norm(args[0])))) {
            return func_71530_a(args, new String[]{"on", "off", "true", "false"});
        }

        if (args.length == 2 && ("overlay".equals(norm(args[0])) || "fx".equals(norm(args[0])))) {
            // The list includes aliases such as softmulti, random and nodes. These are passed
            // unchanged to normalizeOverlayMode when the command runs.
            return func_71530_a(args, new String[]{
                    "off", "split", "gradient", "multi", "softmulti", "chaosmulti", "random", "rainbow", "rbw",
                    "debugnodes", "debug", "nodes"
            });
        }

        if (args.length == 2 && ("axis".equals(norm(args[0]))
                || "dir".equals(norm(args[0]))
                || "direction".equals(norm(args[0])))) {
            return func_71530_a(args, new String[]{"front", "back", "sides", "left", "right"});
        }

        return null;
    }

    /**
     * Sends two chat lines of settings, then an override-code line only when a code is set, then a
     * jrmcDNSH line only when that key exists in the player's persisted data.
     */
    private static void sendStatus(EntityPlayerMP player) {
        int color = HexHairAPI.getColor(player);
        int color2 = HexHairAPI.getColor2(player);
        int color3 = HexHairAPI.getColor3(player);
        int color4 = HexHairAPI.getColor4(player);

        // Any negative color prints as the literal -1 without a hex form. For example, -5 also
        // shows as -1.
        String colorText = color >= 0 ? color + " / #" + toHex6(color) : "-1";
        String color2Text = color2 >= 0 ? color2 + " / #" + toHex6(color2) : "-1";

        String color3Text = color3 >= 0 ? color3 + " / #" + toHex6(color3) : "-1";
        String color4Text = color4 >= 0 ? color4 + " / #" + toHex6(color4) : "-1";

        chat(player,
                "§d[HexHair] §7enabled=§f" + HexHairAPI.isEnabled(player)
                        + " §7mode=§f" + HexHairAPI.getMode(player)
                        + " §7overlay=§f" + HexHairAPI.getOverlayMode(player)
                        + " §7axis=§f" + axisLabel(HexHairAPI.getOverlayAxis(player))
                        + " §7anim=§f" + HexHairAPI.getAnimMode(player)
                        + " §7speed=§f" + HexHairAPI.getAnimSpeedPercent(player) + "%"
                        + " §7persist=§f" + HexHairAPI.isPersistEnabled(player)
                        + " §7back=§f" + HexHairAPI.getBack(player)
                        + " §7front=§f" + HexHairAPI.getFront(player));

        chat(player,
                "§d[HexHair] §7color=§f" + colorText
                        + " §7color2=§f" + color2Text
                        + " §7color3=§f" + color3Text
                        + " §7color4=§f" + color4Text
                        + " §7split=§f" + HexHairAPI.getSplitPercent(player) + "%"
                        + " §7steps=§f" + HexHairAPI.getGradientSteps(player)
                        + " §7multiSeed=§f" + HexHairAPI.getMultiSeed(player));

        // An empty or null code adds no line. A long code is cut to its first 72 characters.
        String code = HexHairAPI.getOverrideCode(player);
        if (code != null && code.length() > 0) {
            chat(player,
                    "§d[HexHair] §7overrideCode=§f" + abbrev(code, 72));
        }

        // Looks for the PlayerPersisted compound (NBT tag type 10) in the entity data. Any
        // exception is swallowed, so a problem here never undoes the status lines already sent.
        try {
            NBTTagCompound ed = player.getEntityData();
            if (ed != null && ed.func_150297_b("PlayerPersisted", 10)) {
                NBTTagCompound pp = ed.func_74775_l("PlayerPersisted");
                if (pp != null && pp.func_74764_b("jrmcDNSH")) {
                    chat(player,
                            "§d[HexHair] §7jrmcDNSH=§f"
                                    + abbrev(pp.func_74779_i("jrmcDNSH"), 72));
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true when args holds at least count entries. Because this method is static, it
     * builds a throwaway instance to reach the usage text. With a null sender it prints the bare
     * /hexhair instead.
     */
    private static boolean requireArgs(EntityPlayerMP player, String[] args, int count, ICommandSender sender) {
        if (args.length >= count) {
            return true;
        }
        chat(player, "§eUsage: " + (sender == null ? "/hexhair" : new CommandHexHair().func_71518_a(sender)));
        return false;
    }

    /**
     * Does nothing for a null player, which lets the static helpers call it freely.
     */
    private static void chat(EntityPlayerMP player, String msg) {
        if (player != null) {
            player.func_145747_a(new ChatComponentText(msg));
        }
    }

    /**
     * Maps null to an empty string, so the equals checks in the dispatcher never see null.
     */
    private static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    /**
     * Joins args[from] to the end with single spaces. If from is at or past the end, the result is
     * an empty string.
     */
    private static String join(String[] args, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            if (i > from) {
                sb.append(' ');
            }
            sb.append(args[i]);
        }
        return sb.toString();
    }

    /**
     * Accepts a decimal number or six hex digits, optionally prefixed with # and/or 0x. Every
     * failure becomes a NumberInvalidException that quotes the original input.
     */
    private static int parseColorValue(ICommandSender sender, String input) {
        String s = input == null ? "" : input.trim();
        if (s.length() <= 0) {
            throw new NumberInvalidException("Invalid color: " + input);
        }

        // A leading # is stripped, then a leading 0x or 0X, each once. So "#0xFF00FF" also parses
        // to 16711935.
        if (s.startsWith("#")) {
            s = s.substring(1);
        }

        if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }

        try {
            int value;

            // Exactly six hex characters are read as hex even when all of them are digits:
            // "123456" becomes 0x123456 = 1193046, not decimal 123456. Other strings go through
            // the bounded decimal parser, so "FF" alone or a value above 16777215 is rejected.
            if (isHexColor(s)) {
                value = Integer.parseInt(s, 16);
            } else {
                value = func_71532_a(sender, s, 0, 0xFFFFFF);
            }

            // Final range guard. No accepted path can return a value outside 0 through 0xFFFFFF.
            if (value < 0 || value > 0xFFFFFF) {
                throw new NumberInvalidException("Color out of range (0 - 16777215 / 000000 - FFFFFF): " + input);
            }

            return value;
        } catch (NumberFormatException ex) {
            throw new NumberInvalidException("Invalid color: " + input);
        }
    }

    /**
     * True only for a string of exactly six characters drawn from 0-9, a-f and A-F.
     */
    private static boolean isHexColor(String s) {
        if (s == null || s.length() != 6) {
            return false;
        }

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean digit = c >= '0' && c <= '9';
            boolean lower = c >= 'a' && c <= 'f';
            boolean upper = c >= 'A' && c <= 'F';
            if (!digit && !lower && !upper) {
                return false;
            }
        }

        return true;
    }

    /**
     * Shortens a string for chat display. A 100-character string with keep 72 becomes its first 72
     * characters plus "... (28 more chars)". keep is raised to at least 8, and null yields "".
     */
    private static String abbrev(String s, int keep) {
        if (s == null) {
            return "";
        }

        if (keep < 8) {
            keep = 8;
        }

        if (s.length() <= keep) {
            return s;
        }

        int more = s.length() - keep;
        return s.substring(0, keep) + "... (§7" + more + " more chars§f)";
    }

    /**
     * Maps free-form axis input onto one of five canonical names, or returns null when it matches
     * nothing. Case is folded, and spaces, underscores and hyphens are removed before matching, so
     * "Side-Ways" becomes "sideways" and maps to sides.
     */
    private static String normalizeAxisArgStrict(String raw) {
        if (raw == null) {
            return null;
        }

        String s = raw.trim().toLowerCase();
        s = s.replace(" ", "");
        s = s.replace("_", "");
        s = s.replace("-", "");
        s = s.replace("→", ">");
        s = s.replace("to", ">");

        if (s.length() == 0) {
            return null;
        }

        // Each group of accepted words is checked in turn. The first group that matches decides
        // the canonical name.
        if ("front".equals(s)
                || "fb".equals(s)
                || "z".equals(s)) {
            return "front";
        }

        if ("back".equals(s)
                || "bf".equals(s)
                || "zr".equals(s)
                || "rz".equals(s)) {
            return "back";
        }

        if ("sides".equals(s)
                || "side".equals(s)
                || "sideways".equals(s)
                || "outer".equals(s)
                || "outside".equals(s)
                || "x".equals(s)) {
            return "sides";
        }

        if ("left".equals(s)
                || "l".equals(s)
                || "lr".equals(s)) {
            return "left";
        }

        if ("right".equals(s)
                || "r".equals(s)
                || "rl".equals(s)) {
            return "right";
        }

        return null;
    }

    /**
     * Turns a stored axis into a display word. After HexHairAPI.normalizeOverlayAxis, any result
     * outside the five known names is shown as back.
     */
    private static String axisLabel(String axis) {
        String s = HexHairAPI.normalizeOverlayAxis(axis);

        if ("front".equals(s)) {
            return "front";
        }

        if ("back".equals(s)) {
            return "back";
        }

        if ("sides".equals(s)) {
            return "sides";
        }

        if ("left".equals(s)) {
            return "left";
        }

        if ("right".equals(s)) {
            return "right";
        }

        return "back";
    }

    /**
     * Anything other than on, true, yes or 1, after trimming and lowercasing, counts as off.
     */
    private static boolean isOn(String text) {
        String s = norm(text);
        return "on".equals(s)
                || "true".equals(s)
                || "yes".equals(s)
                || "1".equals(s);
    }

    /**
     * Pads on the left with zeros and keeps only the last six hex digits: 255 gives "0000FF", and
     * -1 gives "FFFFFFFF" trimmed to "FFFFFF".
     */
    private static String toHex6(int value) {
        String s = Integer.toHexString(value).toUpperCase();
        while (s.length() < 6) {
            s = "0" + s;
        }
        if (s.length() > 6) {
            s = s.substring(s.length() - 6);
        }
        return s;
    }
}
