/*
 * Holds the mod's settings as static fields. load fills them from a Forge Configuration file
 * during preInit. Each getter call creates a missing key with its default and comment, and
 * Configuration then reports a change, so saveIfNeeded writes a complete file on first run. The
 * fields start at the same defaults as their keys, so code that reads them before load sees the
 * defaults. col24 turns the colour strings into RGB ints.
 */
package com.example.examplemod;

import java.io.File;
import net.minecraftforge.common.config.Configuration;

/**
 * Mod settings, read from config/hexcolortext.cfg (category "general").
 * Each key is the field name, except blackCoffinRequireNbtUnlock, whose key is requireBlackCoffinNbtUnlock.
 */
public final class ModConfig {
    private static final String CAT = Configuration.CATEGORY_GENERAL;

    /**
     * Null until load runs; syncFromConfig and saveIfNeeded do nothing while it is null.
     */
    public static Configuration config;

    /**
     * Ki cost settings: each Dragon Fist move has a percent of max Ki and a minimum amount.
     */
    public static boolean dragonFistConsumeKi = true;
    public static int dragonFistRushKiCostPercent = 0;
    public static int dragonFistLoopKiCostPercent = 0;
    public static int dragonFistBlastKiCostPercent = 0;
    public static int dragonFistNormalKiCostPercent = 0;
    public static int dragonFistRushKiMinCost = 0;
    public static int dragonFistLoopKiMinCost = 0;
    public static int dragonFistBlastKiMinCost = 0;
    public static int dragonFistNormalKiMinCost = 0;
    /**
     * Cooldowns in ticks, where 0 means none; the active windows below default to 60 ticks.
     */
    public static int dragonFistRushCooldownTicks = 0;
    public static int dragonFistLoopCooldownTicks = 0;
    public static int dragonFistBlastCooldownTicks = 0;
    public static int dragonFistNormalCooldownTicks = 0;
    public static int dragonFistRushActiveWindowTicks = 60;
    public static int dragonFistLoopActiveWindowTicks = 60;
    public static int dragonFistBlastActiveWindowTicks = 60;
    public static boolean enableDragonFistCommandDragonForm = true;
    public static boolean enableHairBridge = true;
    public static boolean dragonFistRequireNbtUnlock = true;
    public static boolean grappleRequireNbtUnlock = true;
    public static boolean blackCoffinRequireNbtUnlock = true;

    // Held-item shimmer colours per rarity, "#RRGGBB"
    public static String overlay_common = "#FFFFFF";
    public static String overlay_uncommon = "#1EFF00";
    public static String overlay_rare = "#0070DD";
    public static String overlay_epic = "#A335EE";
    public static String overlay_legend = "#FF8000";
    public static String overlay_pearl = "#00FFFF";
    public static String overlay_seraph = "#FF69B4";
    public static String overlay_etech = "#FF00FF";
    public static String overlay_glitch = "#39FF14";

    /**
     * Static holder only, never instantiated.
     */
    private ModConfig() {
    }

    public static void load(File file) {
        // The file is read before syncing; otherwise every getter would see an empty configuration
        // and return its default.
        config = new Configuration(file);
        config.load();
        // Sync before save, so keys the getters add on first run are part of the save.
        syncFromConfig();
        saveIfNeeded();
    }

    public static void syncFromConfig() {
        // Called with no loaded config, it leaves the fields unchanged.
        if (config == null) return;
        dragonFistConsumeKi = config.getBoolean("dragonFistConsumeKi", CAT, true, "Dragon Fist spends Ki (DBC)");
        // Clamped to 0..100 by percent; out-of-range file values become the nearest bound.
        dragonFistRushKiCostPercent = percent("dragonFistRushKiCostPercent");
        dragonFistLoopKiCostPercent = percent("dragonFistLoopKiCostPercent");
        dragonFistBlastKiCostPercent = percent("dragonFistBlastKiCostPercent");
        dragonFistNormalKiCostPercent = percent("dragonFistNormalKiCostPercent");
        // Amounts of Ki, not ticks; the ticks helper is used only for its 0..Integer.MAX_VALUE
        // range, which turns negative values into 0.
        dragonFistRushKiMinCost = ticks("dragonFistRushKiMinCost", 0, "Least Ki a rush costs");
        dragonFistLoopKiMinCost = ticks("dragonFistLoopKiMinCost", 0, "Least Ki a loop costs");
        dragonFistBlastKiMinCost = ticks("dragonFistBlastKiMinCost", 0, "Least Ki a blast costs");
        dragonFistNormalKiMinCost = ticks("dragonFistNormalKiMinCost", 0, "Least Ki a normal attack costs");
        dragonFistRushCooldownTicks = ticks("dragonFistRushCooldownTicks", 0, "0 = no cooldown");
        dragonFistLoopCooldownTicks = ticks("dragonFistLoopCooldownTicks", 0, "0 = no cooldown");
        dragonFistBlastCooldownTicks = ticks("dragonFistBlastCooldownTicks", 0, "0 = no cooldown");
        dragonFistNormalCooldownTicks = ticks("dragonFistNormalCooldownTicks", 0, "0 = no cooldown");
        dragonFistRushActiveWindowTicks = ticks("dragonFistRushActiveWindowTicks", 60, "Armed window (also normal)");
        dragonFistLoopActiveWindowTicks = ticks("dragonFistLoopActiveWindowTicks", 60, "Armed window");
        dragonFistBlastActiveWindowTicks = ticks("dragonFistBlastActiveWindowTicks", 60, "Armed window");
        enableDragonFistCommandDragonForm = config.getBoolean("enableDragonFistCommandDragonForm", CAT, true, "Rush and blast carry the player as the dragon");
        enableHairBridge = config.getBoolean("enableHairBridge", CAT, true, "Hair and tail colours on JBRA/DBC models");
        dragonFistRequireNbtUnlock = config.getBoolean("dragonFistRequireNbtUnlock", CAT, true, "Dragon Fist needs PlayerPersisted.HexSkills");
        grappleRequireNbtUnlock = config.getBoolean("grappleRequireNbtUnlock", CAT, true, "Grapple needs PlayerPersisted.HexSkills");
        // The file key is requireBlackCoffinNbtUnlock, not the field name.
        blackCoffinRequireNbtUnlock = config.getBoolean("requireBlackCoffinNbtUnlock", CAT, true, "Black Coffin needs PlayerPersisted.HexSkills");
        // Colour text is stored as read, without checks; col24 turns unreadable values into white
        // when they are used.
        overlay_common = color("overlay_common", "#FFFFFF");
        overlay_uncommon = color("overlay_uncommon", "#1EFF00");
        overlay_rare = color("overlay_rare", "#0070DD");
        overlay_epic = color("overlay_epic", "#A335EE");
        overlay_legend = color("overlay_legend", "#FF8000");
        overlay_pearl = color("overlay_pearl", "#00FFFF");
        overlay_seraph = color("overlay_seraph", "#FF69B4");
        overlay_etech = color("overlay_etech", "#FF00FF");
        overlay_glitch = color("overlay_glitch", "#39FF14");
    }

    public static void saveIfNeeded() {
        // Writes only when something changed, so an unchanged file is left untouched.
        if (config != null && config.hasChanged()) config.save();
    }

    /** "#RRGGBB", "0xRRGGBB" or "RRGGBB" to 24-bit RGB; white when unreadable. */
    public static int col24(String value) {
        // A null string gives white.
        if (value == null) return 0xFFFFFF;
        String s = value.trim();
        // Only one prefix is removed: "#1EFF00" becomes "1EFF00" and parses to 0x1EFF00, and
        // "0xFF8000" gives 0xFF8000.
        if (s.startsWith("#")) s = s.substring(1);
        else if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        try {
            // The mask keeps the low 24 bits, so "1234567" gives 0x234567. Eight hex digits above
            // 7FFFFFFF overflow int and fall through to white.
            return Integer.parseInt(s, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return 0xFFFFFF;
        }
    }

    private static int percent(String key) {
        // Every percent key shares the default 0, the range 0..100 and this comment.
        return config.getInt(key, CAT, 0, 0, 100, "Ki cost in % of max Ki; 0 = free");
    }

    private static int ticks(String key, int def, String comment) {
        // No upper limit beyond int; values below 0 clamp to 0.
        return config.getInt(key, CAT, def, 0, Integer.MAX_VALUE, comment);
    }

    private static String color(String key, String def) {
        // Read as free text with no format check.
        return config.getString(key, CAT, def, "Shimmer colour, #RRGGBB");
    }
}
