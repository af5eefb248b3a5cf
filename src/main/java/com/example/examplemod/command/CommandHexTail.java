/*
 * Implements the server-side "/hextail" command, which lets a player read and change their own
 * tail styling settings held by HexTailAPI. The execute method lowercases the first argument and
 * runs the first matching branch. Each branch that changes a setting writes through a HexTailAPI
 * setter, calls HexTailAPI.sync, and then confirms in chat. The status and roots subcommands only
 * read and report. Status works out a race value from four sources in a fixed order. Tab
 * completion suggests the main subcommand names and sample second arguments, and the private
 * helpers handle input normalising, color parsing and hex formatting.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.HexTailAPI;
import com.example.examplemod.util.HexUnifiedNBT;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.NumberInvalidException;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * Public Hex tail command namespace.
 */
public class CommandHexTail extends CommandBase {

    /**
     * Reserved root names that the root branch compares case-insensitively and refuses, so neither
     * can ever be stored as a forced root.
     */
    private static final String FORCE_SAIYAN_SENTINEL = "__force_saiyan__";
    private static final String FORCE_SAIYAN_DEBUG_SENTINEL = "__force_saiyan_debug__";

    public String func_71517_b() { return "hextail"; }

    public String func_71518_a(ICommandSender sender) {
    return "/hextail <status|sync|roots|root <fieldName|off>|color <v>|color2 <v>|color3 <v>|color4 <v>|mode <solid|split|gradient|multi|chaosmulti|rainbow>|axis <front|back|left|right|sides|center>|split <5-95>|steps <2-16>|seed <reroll|number>|clear|off|arcosian <on|off>|saiyan <on|off>>";
    }

    public int func_82362_a() { return 2; }

    public void func_71515_b(ICommandSender sender, String[] args) {
        // Any sender that is not a server player is rejected here, so every branch below can
        // assume a non-null player.
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        EntityPlayerMP player = func_71521_c(sender);

        if (args == null || args.length <= 0) {
            chat(player, "\u00a7eUsage: " + func_71518_a(sender));
            return;
        }

        // Matching is done on a trimmed, lowercased copy, so " Status" and "STATUS" both select
        // the status branch; a null argument becomes "" and falls through to the usage line at the
        // end.
        String sub = norm(args[0]);

        if ("status".equals(sub) || "info".equals(sub)) {
            sendStatus(player);
            return;
        }

        if ("sync".equals(sub) || "refresh".equals(sub) || "resync".equals(sub)) {
            HexTailAPI.sync(player);
            chat(player, "\u00a7aHex tail state resynced.");
            return;
        }

        if ("roots".equals(sub) || "listroots".equals(sub) || "debugroots".equals(sub)) {
            sendRootDebug(player);
            return;
        }

        // The stored root name is the trimmed argument with its case kept, for example "SaiT1".
        // The lowercased copy is only used to detect the reset words.
        if ("root".equals(sub) || "forceroot".equals(sub)) {
            if (args.length < 2) {
                chat(player, "\u00a7eUsage: /hextail root <fieldName|off>");
                return;
            }
            String fieldName = args[1] == null ? "" : args[1].trim();
            if (fieldName.length() <= 0) {
                chat(player, "\u00a7eUsage: /hextail root <fieldName|off>");
                return;
            }
            String normField = norm(fieldName);
            // A reset word stores an empty name, and sendStatus shows an empty forced root as
            // "<auto>".
            if ("off".equals(normField) || "auto".equals(normField) || "clear".equals(normField) || "reset".equals(normField)) {
                HexTailAPI.setForcedRootName(player, "");
                HexTailAPI.sync(player);
                chat(player, "\u00a7aHex tail forced root cleared. Tail selection will use auto mode again.");
                return;
            }
            // These names are refused before anything is stored. The match ignores case, so
            // "SAIYAN" is refused too.
            if (FORCE_SAIYAN_SENTINEL.equalsIgnoreCase(fieldName)
                || FORCE_SAIYAN_DEBUG_SENTINEL.equalsIgnoreCase(fieldName)
                || "saiyan".equalsIgnoreCase(fieldName)) {
                chat(player, "\u00a7eSaiyan tail override is disabled for now. Native tail roots stay active.");
                return;
            }
            HexTailAPI.setForcedRootName(player, fieldName);
            HexTailAPI.sync(player);
            chat(player, "\u00a7aHex tail forced root set to \u00a7f" + fieldName + "\u00a7a.");
            return;
        }

        // "off", "clear" and "reset" act as a full clear only as the first argument. After "root"
        // the same words only reset the forced root.
        if ("clear".equals(sub) || "off".equals(sub) || "reset".equals(sub)) {
            HexTailAPI.clear(player);
            chat(player, "\u00a7aHex tail state cleared.");
            return;
        }

        if ("arcosian".equals(sub) || "frieza".equals(sub) || "friezatail".equals(sub) || "override".equals(sub)) {
            if (args.length < 2) {
                chat(player, "\u00a7eUsage: /hextail arcosian <on|off>");
                return;
            }
            String mode = norm(args[1]);
            boolean enabled;
            // Only these four spellings per state are accepted. Any other value, such as "maybe",
            // prints usage and leaves the stored state unchanged.
            if ("on".equals(mode) || "true".equals(mode) || "yes".equals(mode) || "1".equals(mode)) enabled = true;
            else if ("off".equals(mode) || "false".equals(mode) || "no".equals(mode) || "0".equals(mode)) enabled = false;
            else {
                chat(player, "\u00a7eUsage: /hextail arcosian <on|off>");
                return;
            }
            HexTailAPI.setForceArcosian(player, enabled);
            // Turning the override off also resets the forced root to auto. This is the reset that
            // the confirmation message reports.
            if (!enabled) {
                HexTailAPI.setForcedRootName(player, "");
            }
            HexTailAPI.sync(player);
            chat(player, enabled
                ? "\u00a7aHex tail model override set to \u00a7fArcosian\u00a7a for Saiyan/Half-Saiyan tests."
                : "\u00a7aHex tail model override cleared. Forced root was reset to auto.");
            return;
        }

        
        // Any second argument is ignored here. The only state change is clearing the forced root.
        if ("saiyan".equals(sub) || "monkey".equals(sub)) {
            HexTailAPI.setForcedRootName(player, "");
            HexTailAPI.sync(player);
            chat(player, "\u00a7eSaiyan tail override is disabled for now while we focus on styled tail coloring.");
            return;
        }

if ("color".equals(sub) || "base".equals(sub) || "primary".equals(sub)) {
            if (args.length < 2) {
                chat(player, "\u00a7eUsage: /hextail color <rgbDecimal|RRGGBB|#RRGGBB|0xRRGGBB>");
                return;
            }
            // parseColorValue throws NumberInvalidException on bad input, which ends the command
            // before setColor, so a bad value never replaces the stored color.
            int v = parseColorValue(sender, args[1]);
            HexTailAPI.setColor(player, v);
            HexTailAPI.sync(player);
            chat(player, "\u00a7aHex tail base color set to \u00a7f#" + toHex6(v) + "\u00a7a.");
            return;
        }

        if ("color2".equals(sub) || "secondary".equals(sub)) {
            if (args.length < 2) {
                chat(player, "\u00a7eUsage: /hextail color2 <rgbDecimal|RRGGBB|#RRGGBB|0xRRGGBB|off>");
                return;
            }
            // The off words are checked before parsing, so "none" clears color2 instead of failing
            // as a number.
            if (isOffWord(args[1])) {
                HexTailAPI.clearColor2(player);
                HexTailAPI.sync(player);
                chat(player, "\u00a7aHex tail color2 cleared.");
                return;
            }
            int v = parseColorValue(sender, args[1]);
            HexTailAPI.setColor2(player, v);
            HexTailAPI.sync(player);
            chat(player, "\u00a7aHex tail color2 set to \u00a7f#" + toHex6(v) + "\u00a7a.");
            return;
        }

        if ("color3".equals(sub)) {
            if (args.length < 2) {
                chat(player, "\u00a7eUsage: /hextail color3 <rgbDecimal|RRGGBB|#RRGGBB|0xRRGGBB|off>");
                return;
            }
            if (isOffWord(args[1])) {
                HexTailAPI.clearColor3(player);
                HexTailAPI.sync(player);
                chat(player, "\u00a7aHex tail color3 cleared.");
                return;
            }
            int v = parseColorValue(sender, args[1]);
            HexTailAPI.setColor3(player, v);
            HexTailAPI.sync(player);
            chat(player, "\u00a7aHex tail color3 set to \u00a7f#" + toHex6(v) + "\u00a7a.");
            return;
        }

        if ("color4".equals(sub)) {
            if (args.length < 2) {
                chat(player, "\u00a7eUsage: /hextail color4 <rgbDecimal|RRGGBB|#RRGGBB|0xRRGGBB|off>");
                return;
            }
            if (isOffWord(args[1])) {
                HexTailAPI.clearColor4(player);
                HexTailAPI.sync(player);
                chat(player, "\u00a7aHex tail color4 cleared.");
                return;
            }
            int v = parseColorValue(sender, args[1]);
            HexTailAPI.setColor4(player, v);
            HexTailAPI.sync(player);
            chat(player, "\u00a7aHex tail color4 set to \u00a7f#" + toHex6(v) + "\u00a7a.");
            return;
        }

        if ("mode".equals(sub) || "style".equals(sub) || "overlay".equals(sub)) {
            if (args.length < 2) {
                chat(player, "\u00a7eUsage: /hextail mode <solid|split|gradient|multi|chaosmulti|rainbow>");
                return;
            }
            // A normalised result of "off" is treated as unsupported and rejected, so this branch
            // can never switch the overlay off.
            String mode = HexTailAPI.normalizeOverlayMode(args[1]);
            if ("off".equals(mode)) {
                chat(player, "\u00a7eUnsupported tail mode. Try solid, split, gradient, multi, chaosmulti, or rainbow.");
                return;
            }
            HexTailAPI.setOverlayMode(player, mode);
            if (HexTailAPI.getColor(player) < 0) {
                HexTailAPI.setColor(player, 0xFFFFFF);
            }
            HexTailAPI.sync(player);
            chat(player, "\u00a7aHex tail style set to \u00a7f" + mode + "\u00a7a.");
            return;
        }

        if ("axis".equals(sub) || "dir".equals(sub) || "direction".equals(sub)) {
            if (args.length < 2) {
                chat(player, "\u00a7eUsage: /hextail axis <front|back|left|right|sides|center>");
                return;
            }
            // The normalised axis is stored and echoed without a rejection check, unlike the mode
            // branch.
            String axis = HexTailAPI.normalizeOverlayAxis(args[1]);
            HexTailAPI.setOverlayAxis(player, axis);
            HexTailAPI.sync(player);
            chat(player, "\u00a7aHex tail axis set to \u00a7f" + axis + "\u00a7a.");
            return;
        }

        if ("split".equals(sub) || "splitpct".equals(sub)) {
            if (args.length < 2) {
                chat(player, "\u00a7eUsage: /hextail split <5-95>");
                return;
            }
            // clampInt is applied to the parsed result, so the stored percent stays within 5..95
            // whatever func_71532_a returns.
            int v = clampInt(func_71532_a(sender, args[1], 5, 95), 5, 95);
            HexTailAPI.setSplitPct(player, v);
            HexTailAPI.sync(player);
            chat(player, "\u00a7aHex tail split percent set to \u00a7f" + v + "\u00a7a.");
            return;
        }

        if ("steps".equals(sub) || "gradientsteps".equals(sub)) {
            if (args.length < 2) {
                chat(player, "\u00a7eUsage: /hextail steps <2-16>");
                return;
            }
            // As with split, the clamp keeps the stored step count within 2..16.
            int v = clampInt(func_71532_a(sender, args[1], 2, 16), 2, 16);
            HexTailAPI.setGradientSteps(player, v);
            HexTailAPI.sync(player);
            chat(player, "\u00a7aHex tail gradient steps set to \u00a7f" + v + "\u00a7a.");
            return;
        }

        if ("seed".equals(sub) || "multiseed".equals(sub)) {
            if (args.length < 2) {
                chat(player, "\u00a7eUsage: /hextail seed <reroll|number>");
                return;
            }
            String mode = norm(args[1]);
            int seed;
            // A reroll word takes its seed from rerollMultiSeed, and that seed is what the message
            // reports. Any other text is parsed by func_71526_a and stored as given.
            if ("reroll".equals(mode) || "roll".equals(mode) || "random".equals(mode)) {
                seed = HexTailAPI.rerollMultiSeed(player);
            } else {
                seed = func_71526_a(sender, args[1]);
                HexTailAPI.setMultiSeed(player, seed);
            }
            HexTailAPI.sync(player);
            chat(player, "\u00a7aHex tail multi seed set to \u00a7f" + seed + "\u00a7a.");
            return;
        }

        // Reached only when no branch above matched the first argument.
        chat(player, "\u00a7eUsage: " + func_71518_a(sender));
    }

    /**
     * Suggests main subcommand names for the first argument and sample values for the second. It
     * returns null for any later argument and for second arguments of subcommands that have no
     * list here.
     */
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args == null || args.length <= 0) return null;
        if (args.length == 1) {
            return func_71530_a(args, new String[] {
                "status", "sync", "roots", "root", "color", "color2", "color3", "color4", "mode", "axis", "split", "steps", "seed", "clear", "off", "arcosian", "saiyan"
            });
        }
        String sub = norm(args[0]);
        if (args.length == 2) {
            if ("arcosian".equals(sub) || "saiyan".equals(sub) || "monkey".equals(sub)) {
                return func_71530_a(args, new String[] { "on", "off" });
            }
            if ("root".equals(sub) || "forceroot".equals(sub)) {
                return func_71530_a(args, new String[] {
                    "off", "auto", "clear", "reset",
                    "SaiT1", "SaiT2", "tail1", "tail2", "tailS3", "tailS4", "tailS5", "tailS6",
                    "ftailS1", "ftailS2", "ftailS3", "ftailS4", "ftailS5", "ftailS6",
                    "ftail1", "ftail2", "friezatail", "friezaTail"
                });
            }
            if ("color".equals(sub) || "color2".equals(sub) || "color3".equals(sub) || "color4".equals(sub)) {
                // All four samples describe the same color in the formats parseColorValue accepts:
                // 0xFF007E equals 16711680 + 126 = 16711806.
                return func_71530_a(args, new String[] { "#FF007E", "FF007E", "0xFF007E", "16711806", "off" });
            }
            if ("mode".equals(sub) || "style".equals(sub) || "overlay".equals(sub)) {
                return func_71530_a(args, new String[] { "solid", "split", "gradient", "multi", "chaosmulti", "rainbow" });
            }
            if ("axis".equals(sub) || "dir".equals(sub) || "direction".equals(sub)) {
                return func_71530_a(args, new String[] { "front", "back", "left", "right", "sides", "center" });
            }
            if ("split".equals(sub)) {
                return func_71530_a(args, new String[] { "25", "50", "75" });
            }
            if ("steps".equals(sub) || "gradientsteps".equals(sub)) {
                return func_71530_a(args, new String[] { "4", "6", "8", "12" });
            }
            if ("seed".equals(sub) || "multiseed".equals(sub)) {
                return func_71530_a(args, new String[] { "reroll", "1", "1337" });
            }
        }
        return null;
    }

    /**
     * Sends three chat lines covering colors, style settings, and race together with its sources.
     */
    private static void sendStatus(EntityPlayerMP player) {
        boolean enabled = HexTailAPI.isEnabled(player);
        int color = HexTailAPI.getColor(player);
        int color2 = HexTailAPI.getColor2(player);
        int color3 = HexTailAPI.getColor3(player);
        int color4 = HexTailAPI.getColor4(player);
        boolean forceArcosian = HexTailAPI.isForceArcosian(player);
        String forcedRoot = HexTailAPI.getForcedRootName(player);
        String mode = HexTailAPI.getOverlayMode(player);
        String axis = HexTailAPI.getOverlayAxis(player);
        int splitPct = HexTailAPI.getSplitPct(player);
        int steps = HexTailAPI.getGradientSteps(player);
        int seed = HexTailAPI.getMultiSeed(player);
        int persistedRace = readPersistedRace(player);
        int rootRace = readRootRace(player);
        int fallbackRace = readFallbackRace(player);
        int syncedRace = readSyncedRace(player);
        // The first source with a value of 0 or more wins, in this order: persisted, root tag,
        // JRMCoreH, synced. For example, persisted -1 and root 2 resolve to 2, "Half-Saiyan". If
        // every source is -1, the result is -1, shown as "Unknown".
        int resolvedRace = persistedRace >= 0 ? persistedRace : (rootRace >= 0 ? rootRace : (fallbackRace >= 0 ? fallbackRace : syncedRace));

        chat(player, "\u00a7b[HexTail] \u00a77enabled=\u00a7f" + (enabled ? "yes" : "no")
            + " \u00a77base=\u00a7f" + (color >= 0 ? ("#" + toHex6(color)) : "<none>")
            + " \u00a77c2=\u00a7f" + (color2 >= 0 ? ("#" + toHex6(color2)) : "<none>")
            + " \u00a77c3=\u00a7f" + (color3 >= 0 ? ("#" + toHex6(color3)) : "<none>")
            + " \u00a77c4=\u00a7f" + (color4 >= 0 ? ("#" + toHex6(color4)) : "<none>"));
        chat(player, "\u00a7b[HexTail] \u00a77mode=\u00a7f" + mode
            + " \u00a77axis=\u00a7f" + axis
            + " \u00a77split=\u00a7f" + splitPct
            + " \u00a77steps=\u00a7f" + steps
            + " \u00a77seed=\u00a7f" + seed);
        // All raw sources are listed next to the resolved race, so you can see which one supplied
        // it.
        chat(player, "\u00a7b[HexTail] \u00a77forceArcosian=\u00a7f" + (forceArcosian ? "yes" : "no")
            + " \u00a77forcedRoot=\u00a7f" + (forcedRoot.length() > 0 ? forcedRoot : "<auto>")
            + " \u00a77race=\u00a7f" + resolvedRace
            + " \u00a77(" + raceName(resolvedRace) + ")"
            + " \u00a78| \u00a77persisted=\u00a7f" + persistedRace
            + " \u00a78| \u00a77rootTag=\u00a7f" + (rootRace >= 0 ? String.valueOf(rootRace) : "<missing>")
            + " \u00a78| \u00a77JRMCoreH=\u00a7f" + fallbackRace
            + " \u00a78| \u00a77syncedRace=\u00a7f" + syncedRace);
    }

    /**
     * Blank and null lines from the hook are skipped. The red fallback only appears when the hook
     * returns an empty array or list, because getClientTailRootDebugLines never returns null.
     */
    private static void sendRootDebug(EntityPlayerMP player) {
        String[] lines = getClientTailRootDebugLines();
        if (lines != null && lines.length > 0) {
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (line != null && line.length() > 0) {
                    chat(player, line);
                }
            }
            return;
        }
        chat(player, "\u00a7c[HexTail] No client tail root debug data available.");
    }

    /**
     * Calls a static no-argument method on the client hook class through reflection, so this class
     * does not need that class at compile time.
     */
    private static String[] getClientTailRootDebugLines() {
        try {
            Class clazz = Class.forName("com.example.examplemod.client.HexHairHooks");
            Method method = clazz.getMethod("debugDescribeTailRootsForLocalPlayer", new Class[0]);
            Object out = method.invoke(null, new Object[0]);
            // A String[] result is passed through as is. A List becomes one line per element via
            // String.valueOf, and any other non-null object becomes a single line.
            if (out instanceof String[]) {
                return (String[]) out;
            }
            if (out instanceof List) {
                List list = (List) out;
                String[] arr = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    arr[i] = String.valueOf(list.get(i));
                }
                return arr;
            }
            if (out != null) {
                return new String[] { String.valueOf(out) };
            }
        } catch (Throwable ignored) {
            // client-only hook unavailable; fall through to the hint below
        }
        // Reached when the hook returns null or when any Throwable occurs, for example when the
        // class or method cannot be found or the call itself throws.
        return new String[] {
            "\u00a7c[HexTail] Tail root listing needs the client render context.",
            "\u00a77Open the game client and try the command there."
        };
    }


    /**
     * Reads "jrmcRace" from the "PlayerPersisted" compound in the player's entity data. It returns
     * -1 when the compound or the key is absent, or when any step throws.
     */
    private static int readPersistedRace(EntityPlayerMP player) {
        if (player == null) {
            return -1;
        }
        try {
            NBTTagCompound entityData = player.getEntityData();
            if (entityData == null || !entityData.func_150297_b("PlayerPersisted", 10)) {
                return -1;
            }
            NBTTagCompound persisted = entityData.func_74775_l("PlayerPersisted");
            if (persisted == null || !persisted.func_74764_b("jrmcRace")) {
                return -1;
            }
            return persisted.func_74762_e("jrmcRace");
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Reads "jrmcRace" straight from the top level of the entity data. It returns -1 when the key
     * is absent or a Throwable occurs.
     */
    private static int readRootRace(EntityPlayerMP player) {
        if (player == null) {
            return -1;
        }
        try {
            NBTTagCompound entityData = player.getEntityData();
            if (entityData == null || !entityData.func_74764_b("jrmcRace")) {
                return -1;
            }
            return entityData.func_74762_e("jrmcRace");
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Calls the static getInt(EntityPlayer, String) on the JRMCoreH class through reflection. Any
     * non-Integer result, or any failure to find or call it, gives -1.
     */
    private static int readFallbackRace(EntityPlayerMP player) {
        if (player == null) {
            return -1;
        }
        try {
            Class clazz = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method method = clazz.getMethod("getInt", new Class[] { EntityPlayer.class, String.class });
            Object out = method.invoke(null, new Object[] { player, "jrmcRace" });
            return out instanceof Integer ? ((Integer) out).intValue() : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Reads "SyncedRace" from the "Tail" section returned by HexUnifiedNBT.peekEntitySection. A
     * null section, a missing key, or a Throwable gives -1.
     */
    private static int readSyncedRace(EntityPlayerMP player) {
        if (player == null) {
            return -1;
        }
        try {
            NBTTagCompound tail = HexUnifiedNBT.peekEntitySection(player, "Tail");
            if (tail == null || !tail.func_74764_b("SyncedRace")) {
                return -1;
            }
            return tail.func_74762_e("SyncedRace");
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Maps race ids 0 to 5 to display names. Any other id, including the -1 "not found" value,
     * maps to "Unknown".
     */
    private static String raceName(int race) {
        switch (race) {
            case 0:
                return "Human";
            case 1:
                return "Saiyan";
            case 2:
                return "Half-Saiyan";
            case 3:
                return "Namekian";
            case 4:
                return "Arcosian";
            case 5:
                return "Majin";
            default:
                return "Unknown";
        }
    }

    /**
     * The check ignores case and surrounding spaces. A null argument normalises to "" and counts
     * as not off.
     */
    private static boolean isOffWord(String raw) {
        String s = norm(raw);
        return "off".equals(s) || "clear".equals(s) || "reset".equals(s) || "none".equals(s);
    }

    /**
     * Accepts decimal, RRGGBB, #RRGGBB or 0xRRGGBB and keeps the low 24 bits. For example,
     * "#ff007e" is stripped to "ff007e" and read as hex 0xFF007E, while "255" is read as decimal
     * and becomes #0000FF. Exactly six digits always match the hex pattern, so "123456" is read as
     * 0x123456. The mask turns "-1" into 0xFFFFFF.
     */
    private static int parseColorValue(ICommandSender sender, String raw) {
        if (raw == null) {
            throw new NumberInvalidException("Invalid color", new Object[] {});
        }
        String s = raw.trim();
        try {
            // The "#" is stripped before "0x", so "#0x00FF00" ends up as "00FF00".
            if (s.startsWith("#")) s = s.substring(1);
            if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
            if (s.matches("[0-9a-fA-F]{6}")) {
                return Integer.parseInt(s, 16) & 0xFFFFFF;
            }
            return Integer.parseInt(s) & 0xFFFFFF;
        } catch (Throwable t) {
            // Any parse failure is rethrown with the raw text, and the command framework reports
            // that text to the sender.
            throw new NumberInvalidException("Invalid color: %s", new Object[] { raw });
        }
    }

    /**
     * Left-pads to six uppercase digits. For example, 255 gives "ff", then "FF", then "0000FF".
     */
    private static String toHex6(int color) {
        String s = Integer.toHexString(color & 0xFFFFFF).toUpperCase();
        while (s.length() < 6) s = "0" + s;
        return s;
    }

    /**
     * Bounds v to the inclusive range min..max. This assumes min <= max.
     */
    private static int clampInt(int v, int min, int max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    /**
     * Null becomes "" so callers can compare with equals without a null check.
     */
    private static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    /**
     * Does nothing for a null player, so the helpers that call it do not need a null check.
     */
    private static void chat(EntityPlayerMP player, String msg) {
        if (player != null) player.func_145747_a(new ChatComponentText(msg));
    }
}
