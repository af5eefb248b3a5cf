/*
 * Gates players' use of Dragon Fist methods and grapple parts on integer skill levels kept in each
 * player's entity NBT. Levels live under PlayerPersisted.HexSkills. Reads never create tags, while
 * writes create the two container compounds on demand. String aliases and byte codes are mapped to
 * a fixed set of keys, and any unknown input falls back to the base skill. When a check fails with
 * notify set, a chat hint is sent at most once per player entity and hint group, tracked in a
 * static in-memory set.
 */
package com.example.examplemod.api;

import com.example.examplemod.ModConfig;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * Hex skill gate for players.
 *
 * Skill levels are stored under PlayerPersisted.HexSkills in the player entity data.
 * Lock hints are shown once per login; that tracking is kept in memory only.
 */
public final class HexSkillNBT {
    public static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    public static final String TAG_HEX_SKILLS = "HexSkills";

    // Dragon Fist skill keys; a level above 0 unlocks the method.
    public static final String TAG_DF_NORMAL = "DragonFistNormal";
    public static final String TAG_DF_RUSH = "DragonFistRush";
    public static final String TAG_DF_LOOP = "DragonFistLoop";
    public static final String TAG_DF_BLAST = "DragonFistBlast";

    // Grapple skill keys; a level above 0 unlocks the part.
    public static final String TAG_GRAPPLE_HOLD  = "GrappleHold";
    public static final String TAG_GRAPPLE_THROW = "GrappleThrow";
    public static final String TAG_GRAPPLE_SLAM  = "GrappleSlam";

    /**
     * Static and shared by every player, so access is synchronized. Nothing in this class removes
     * entries, so the set only grows.
     */
    private static final Set<String> SESSION_LOCKED_MESSAGES = new HashSet<String>();

    private HexSkillNBT() {}

    public static boolean canUseDragonFist(EntityPlayer player, byte method) {
        // With the config switch off, every Dragon Fist method is allowed whatever the stored
        // level.
        if (!ModConfig.dragonFistRequireNbtUnlock) return true;
        return getDragonFistLevel(player, method) > 0;
    }

    public static boolean requireDragonFist(EntityPlayer player, byte method, boolean notify) {
        if (canUseDragonFist(player, method)) return true;
        // The hint names the exact key to set, and its dedup group is that key, so each method's
        // hint is shown separately.
        if (notify) sendLocked(player, "Dragon Fist " + dragonFistDisplayName(method), dragonFistKey(method));
        return false;
    }

    /**
     * The String and byte overloads map to the same keys, so "rush" and 1 read and write the same
     * level.
     */
    public static int getDragonFistLevel(EntityPlayer player, String method) {
        return getSkillLevel(player, dragonFistKey(method));
    }

    public static int getDragonFistLevel(EntityPlayer player, byte method) {
        return getSkillLevel(player, dragonFistKey(method));
    }

    public static int setDragonFistLevel(EntityPlayer player, String method, int level) {
        return setSkillLevel(player, dragonFistKey(method), level);
    }

    public static int setDragonFistLevel(EntityPlayer player, byte method, int level) {
        return setSkillLevel(player, dragonFistKey(method), level);
    }

    public static boolean canUseGrappleHold(EntityPlayer player) {
        // The grapple parts share one config switch, but each part reads its own key.
        return !ModConfig.grappleRequireNbtUnlock || getSkillLevel(player, TAG_GRAPPLE_HOLD) > 0;
    }

    public static boolean canUseGrappleThrow(EntityPlayer player) {
        return !ModConfig.grappleRequireNbtUnlock || getSkillLevel(player, TAG_GRAPPLE_THROW) > 0;
    }

    public static boolean canUseGrappleSlam(EntityPlayer player) {
        return !ModConfig.grappleRequireNbtUnlock || getSkillLevel(player, TAG_GRAPPLE_SLAM) > 0;
    }

    public static boolean requireGrappleHold(EntityPlayer player, boolean notify) {
        if (canUseGrappleHold(player)) return true;
        // All three grapple checks use the same hint, deduplicated under one "skill:grapple"
        // group, so a player sees a single grapple hint whichever part fails first.
        if (notify) sendGrappleLocked(player);
        return false;
    }

    public static boolean requireGrappleThrow(EntityPlayer player, boolean notify) {
        if (canUseGrappleThrow(player)) return true;
        if (notify) sendGrappleLocked(player);
        return false;
    }

    public static boolean requireGrappleSlam(EntityPlayer player, boolean notify) {
        if (canUseGrappleSlam(player)) return true;
        if (notify) sendGrappleLocked(player);
        return false;
    }

    public static int getGrappleLevel(EntityPlayer player, String part) {
        return getSkillLevel(player, grappleKey(part));
    }

    public static int setGrappleLevel(EntityPlayer player, String part, int level) {
        return setSkillLevel(player, grappleKey(part), level);
    }

    public static int getSkillLevel(EntityPlayer player, String key) {
        // Passing create=false means a read never adds tags to a player who has no skills yet;
        // missing data reads as 0.
        NBTTagCompound skills = hexSkills(player, false);
        if (skills == null || key == null || key.length() <= 0) return 0;
        // NBT getInteger returns 0 for an absent key, so an unset skill is locked.
        try { return skills.func_74762_e(key); }
        catch (Throwable ignored) { return 0; }
    }

    public static int setSkillLevel(EntityPlayer player, String key, int level) {
        if (key == null || key.length() <= 0) return 0;
        NBTTagCompound skills = hexSkills(player, true);
        if (skills == null) return 0;
        // Negative levels clamp to 0, and level 0 removes the key instead of storing 0. For
        // example, -3 becomes 0, the key is deleted, and 0 is returned. The containers are still
        // created first.
        int safe = Math.max(0, level);
        try {
            if (safe <= 0) skills.func_82580_o(key);
            else skills.func_74768_a(key, safe);
        }
        catch (Throwable ignored) {}
        // Returns the clamped value, not what is now stored; if the write threw, the two may
        // differ.
        return safe;
    }

    public static String dragonFistKey(String method) {
        // Matching ignores case, so "Beam" becomes "beam" and maps to the Blast key. Null, empty
        // or unrecognised names map to Normal.
        String m = method == null ? "" : method.toLowerCase();
        if ("rush".equals(m) || "xeno".equals(m) || "xv2".equals(m) || "dragon".equals(m)) return TAG_DF_RUSH;
        if ("loop".equals(m) || "freeze".equals(m) || "circle".equals(m)) return TAG_DF_LOOP;
        if ("blast".equals(m) || "beam".equals(m) || "turn".equals(m)) return TAG_DF_BLAST;
        return TAG_DF_NORMAL;
    }

    public static String dragonFistKey(byte method) {
        // Only 1, 2 and 3 select special methods; 0 and every other byte mean Normal, matching
        // dragonFistDisplayName.
        if (method == 1) return TAG_DF_RUSH;
        if (method == 2) return TAG_DF_LOOP;
        if (method == 3) return TAG_DF_BLAST;
        return TAG_DF_NORMAL;
    }

    public static String dragonFistDisplayName(byte method) {
        if (method == 1) return "Rush";
        if (method == 2) return "Loop";
        if (method == 3) return "Blast";
        return "Normal";
    }

    public static String grappleKey(String part) {
        // Anything that is not a throw or slam alias, including null, resolves to Hold.
        String p = part == null ? "" : part.toLowerCase();
        if ("throw".equals(p) || "release".equals(p)) return TAG_GRAPPLE_THROW;
        if ("slam".equals(p) || "smash".equals(p) || "followup".equals(p) || "follow-up".equals(p)) return TAG_GRAPPLE_SLAM;
        return TAG_GRAPPLE_HOLD;
    }

    private static NBTTagCompound hexSkills(EntityPlayer player, boolean create) {
        if (player == null) return null;
        NBTTagCompound root = player.getEntityData();
        if (root == null) return null;
        try {
            // Each missing level returns null when not creating, or inserts an empty compound when
            // creating, so the final lookup always finds an existing tag.
            if (!root.func_74764_b(TAG_PLAYER_PERSISTED)) {
                if (!create) return null;
                root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
            }
            NBTTagCompound persisted = root.func_74775_l(TAG_PLAYER_PERSISTED);
            if (!persisted.func_74764_b(TAG_HEX_SKILLS)) {
                if (!create) return null;
                persisted.func_74782_a(TAG_HEX_SKILLS, new NBTTagCompound());
            }
            return persisted.func_74775_l(TAG_HEX_SKILLS);
        }
        catch (Throwable ignored) { return null; }
    }

    private static void sendLocked(EntityPlayer player, String displayName, String nbtKey) {
        if (player == null) return;
        // The dedup check runs before sending, so an already-recorded group silently skips the
        // message.
        if (hasSeenLockedThisLogin(player, "skill:" + String.valueOf(nbtKey))) return;
        try {
            player.func_145747_a(new ChatComponentText(
                    "§c[Skills] §f" + displayName + " §cis locked. §7Set §bPlayerPersisted." + TAG_HEX_SKILLS + "." + nbtKey + " §7to §a1+§7."));
        }
        catch (Throwable ignored) {}
    }

    private static void sendGrappleLocked(EntityPlayer player) {
        if (player == null) return;
        if (hasSeenLockedThisLogin(player, "skill:grapple")) return;
        try {
            player.func_145747_a(new ChatComponentText(
                    "§c[Skills] §fGrapple §cis locked. §7Set §bPlayerPersisted.HexSkills." + TAG_GRAPPLE_HOLD + "§7, §b" + TAG_GRAPPLE_THROW + "§7, and §b" + TAG_GRAPPLE_SLAM + " §7to §a1+§7."));
        }
        catch (Throwable ignored) {}
    }

    private static boolean hasSeenLockedThisLogin(EntityPlayer player, String group) {
        if (player == null || group == null) return false;
        String uuid = safeUuid(player);
        // An empty UUID falls back to the player name, so the key is never built from an empty
        // identity.
        if (uuid == null || uuid.length() <= 0) uuid = player.func_70005_c_();
        // The key combines identity, entity id and group. A new player entity with a different id
        // therefore sees each hint again, which gives the once-per-login behaviour.
        String key = uuid + "#" + player.func_145782_y() + "#" + group;
        synchronized (SESSION_LOCKED_MESSAGES) {
            // Checking and adding in one synchronized block returns false exactly once per key and
            // true afterwards.
            if (SESSION_LOCKED_MESSAGES.contains(key)) return true;
            SESSION_LOCKED_MESSAGES.add(key);
            return false;
        }
    }

    private static String safeUuid(EntityPlayer player) {
        if (player == null) return "";
        // Any failure, or a null UUID, yields an empty string, which hasSeenLockedThisLogin treats
        // as missing.
        try { UUID uuid = player.func_110124_au(); return uuid == null ? "" : uuid.toString(); }
        catch (Throwable ignored) { return ""; }
    }
}
