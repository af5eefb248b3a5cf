/*
 * Keeps an Overcharge level from 0 to 6 and a player's release value in the player's entity NBT
 * under PlayerPersisted. The level maps to a release cap between 100 and 127. tryOverchargeTick,
 * called repeatedly while charge is held, raises release by 5 at most once per 10 world ticks
 * until that cap. Optional DBC data classes are looked up by reflection on first use. When present
 * they supply charging state and skill levels and receive release writes; when absent, every
 * reflective call yields 0, false or nothing. By default overcharge also needs a potential unlock
 * level of 10, taken as the highest of several skill lookups and a parsed skills string.
 */
package com.example.examplemod.api;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public final class HexOverchargeAPI {
    /**
     * PlayerPersisted holds HexSkills, which holds the Overcharge byte; jrmcRelease and jrmcSSlts
     * sit directly in PlayerPersisted.
     */
    public static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    public static final String TAG_HEX_SKILLS = "HexSkills";
    public static final String TAG_OVERCHARGE = "Overcharge";
    public static final String TAG_JRMC_RELEASE = "jrmcRelease";
    public static final String TAG_JRMC_SKILLS = "jrmcSSlts";

    /**
     * Formatted markup for displaying the name, returned unchanged by getOverchargeDisplayName.
     */
    public static final String DISPLAY_NAME =
            "<shadow><grad #ffd35a #ff7a1a #ffffff #ff4a1f scroll=0.24>"
            + "<pulse>Overcharge</pulse>"
            + "</grad></shadow>";

    public static final int LEVEL_LOCKED = 0;
    public static final int LEVEL_MAX = 6;
    public static final int RELEASE_NORMAL_CAP = 100;
    /**
     * Release is stored as a byte, so 127 is the largest value that stays non-negative when
     * written back.
     */
    public static final int RELEASE_SAFE_MAX = 127;
    public static final int OVERCHARGE_STEP = 5;
    public static final int OVERCHARGE_INTERVAL_TICKS = 10;
    public static final int POTENTIAL_UNLOCK_REQUIRED_LEVEL = 10;

    /**
     * Kept at the root of the entity data, not under PlayerPersisted; holds the world time from
     * which the next step may apply.
     */
    private static final String TAG_NEXT_TICK = "HexOverchargeNextTick";
    private static final Pattern NUMBER_PATTERN = Pattern.compile("(\\d+)");
    /**
     * Matches oc only when no lowercase letter sits right before or after it, so block and ocean
     * do not match.
     */
    private static final Pattern OC_PATTERN = Pattern.compile("(?<![a-z])oc(?![a-z])");

    /**
     * Set before the lookup in ensureReflection, so a failed lookup is never retried; any cached
     * member may stay null and each caller checks.
     */
    private static boolean lookedUp;
    private static Method mGetDBCData;
    private static Method mGetSkillLevelInt;
    private static Method mGetSkillLevelString;
    private static Method mIsChargingKi;
    private static Method mSaveNBTData;
    private static Field fRelease;

    private HexOverchargeAPI() {}

    public static String getOverchargeDisplayName() {
        return DISPLAY_NAME;
    }

    public static int getOverchargeLevel(EntityPlayer player) {
        NBTTagCompound hex = getHexSkills(player);
        // A missing compound or key reads as locked without creating anything.
        if (hex == null || !hex.func_74764_b(TAG_OVERCHARGE)) return LEVEL_LOCKED;
        // The byte is read unsigned before clamping, so a stored -1 becomes 255 and then 6.
        return clampOverchargeLevel(hex.func_74771_c(TAG_OVERCHARGE) & 0xFF);
    }

    /**
     * Creates PlayerPersisted and HexSkills if needed and returns the clamped level stored; a null
     * player or entity data returns 0 with nothing written.
     */
    public static int setOverchargeLevel(EntityPlayer player, int level) {
        NBTTagCompound hex = ensureHexSkills(player);
        if (hex == null) return LEVEL_LOCKED;

        int clamped = clampOverchargeLevel(level);
        hex.func_74774_a(TAG_OVERCHARGE, (byte) clamped);
        return clamped;
    }

    /**
     * Adds to the clamped current level, so adding 3 at level 5 stores and returns 6.
     */
    public static int addOverchargeLevels(EntityPlayer player, int delta) {
        return setOverchargeLevel(player, getOverchargeLevel(player) + delta);
    }

    public static void clearOverchargeLevel(EntityPlayer player) {
        NBTTagCompound hex = getHexSkills(player);
        if (hex != null) hex.func_82580_o(TAG_OVERCHARGE);
    }

    public static int getOverchargeCap(EntityPlayer player) {
        return getOverchargeCapForLevel(getOverchargeLevel(player));
    }

    /**
     * Each level adds 5 to the normal cap of 100, with level 6 held to 127; level 3 gives 115.
     */
    public static int getOverchargeCapForLevel(int level) {
        int lv = clampOverchargeLevel(level);
        if (lv <= 0) return 100;
        if (lv == 1) return 105;
        if (lv == 2) return 110;
        if (lv == 3) return 115;
        if (lv == 4) return 120;
        if (lv == 5) return 125;
        return 127;
    }

    public static boolean canUseOvercharge(EntityPlayer player) {
        return canUseOvercharge(player, true);
    }

    /**
     * A level above 0 is always required; passing false skips only the potential unlock check.
     */
    public static boolean canUseOvercharge(EntityPlayer player, boolean requirePotentialUnlock) {
        if (player == null) return false;
        if (getOverchargeLevel(player) <= 0) return false;
        return !requirePotentialUnlock || isPotentialUnlockRequirementMet(player);
    }

    public static boolean isPotentialUnlockRequirementMet(EntityPlayer player) {
        return getPotentialUnlockLevel(player) >= POTENTIAL_UNLOCK_REQUIRED_LEVEL;
    }

    /**
     * Takes the highest of integer skill id 5, five string ids and the skills string, then clamps
     * to 0 to 100; without DBC data only the string counts.
     */
    public static int getPotentialUnlockLevel(EntityPlayer player) {
        if (player == null) return 0;
        int best = 0;

        Object data = getDBCData(player);
        if (data != null) {
            best = Math.max(best, callSkillLevelInt(data, 5));
            best = Math.max(best, callSkillLevelString(data, "OC"));
            best = Math.max(best, callSkillLevelString(data, "PotentialUnlock"));
            best = Math.max(best, callSkillLevelString(data, "Potential Unlock"));
            best = Math.max(best, callSkillLevelString(data, "potentialunlock"));
            best = Math.max(best, callSkillLevelString(data, "potential_unlock"));
        }

        best = Math.max(best, readPotentialUnlockFromSkillsString(player));

        if (best < 0) return 0;
        if (best > 100) return 100;
        return best;
    }

    public static int getRelease(EntityPlayer player) {
        NBTTagCompound persisted = getPlayerPersisted(player);
        if (persisted == null || !persisted.func_74764_b(TAG_JRMC_RELEASE)) return 0;
        // Read as a signed byte; a negative value such as -56 is masked back to 200, then clamped
        // to 127.
        int value = persisted.func_74771_c(TAG_JRMC_RELEASE);
        if (value < 0) value &= 0xFF;
        return clampRelease(value);
    }

    /**
     * Writes to the DBC data first when present, then to NBT, creating PlayerPersisted if needed;
     * a null player returns 0 with nothing written.
     */
    public static int setRelease(EntityPlayer player, int value) {
        if (player == null) return 0;
        int clamped = clampRelease(value);
        setNpcdbcRelease(player, clamped);

        NBTTagCompound persisted = ensurePlayerPersisted(player);
        if (persisted != null) persisted.func_74774_a(TAG_JRMC_RELEASE, (byte) clamped);
        return clamped;
    }

    /**
     * False when the DBC data or method is unavailable, the call throws, or the result is not a
     * Boolean.
     */
    public static boolean isChargingKi(EntityPlayer player) {
        Object data = getDBCData(player);
        if (data == null || mIsChargingKi == null) return false;
        try {
            Object out = mIsChargingKi.invoke(data);
            return (out instanceof Boolean) && ((Boolean) out).booleanValue();
        } catch (Throwable ignored) {}
        return false;
    }

    public static boolean tryOverchargeTick(EntityPlayer player) {
        return tryOverchargeTick(player, isChargingKi(player), true);
    }

    public static boolean tryOverchargeTick(EntityPlayer player, boolean chargeHeld) {
        return tryOverchargeTick(player, chargeHeld, true);
    }

    public static boolean tryOverchargeTickNoRequirement(EntityPlayer player, boolean chargeHeld) {
        return tryOverchargeTick(player, chargeHeld, false);
    }

    /**
     * Check order: server side first, then a released charge clears the cooldown so the next press
     * steps at once, then level and potential, then release bounds, and only then the cooldown.
     */
    public static boolean tryOverchargeTick(EntityPlayer player, boolean chargeHeld, boolean requirePotentialUnlock) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;

        if (!chargeHeld) {
            clearNextTick(player);
            return false;
        }

        if (!canUseOvercharge(player, requirePotentialUnlock)) return false;

        int cap = getOverchargeCap(player);
        if (cap <= RELEASE_NORMAL_CAP) return false;

        int release = getRelease(player);
        // Steps only continue upward from the normal cap: release 99 does nothing, and release at
        // or above the cap stops.
        if (release < RELEASE_NORMAL_CAP) return false;
        if (release >= cap) return false;

        long now = player.field_70170_p.func_82737_E();
        long nextTick = getNextTick(player);
        // A next tick of 0, as when never set or cleared, does not block.
        if (nextTick > now) return false;

        // Example: level 3 (cap 115) starting at 100 steps to 105, 110 and 115 at 10-tick gaps,
        // then stops; at level 6, 125 steps to 130, which is cut to 127.
        setNextTick(player, now + OVERCHARGE_INTERVAL_TICKS);
        int updated = release + OVERCHARGE_STEP;
        if (updated > cap) updated = cap;
        setRelease(player, updated);
        return true;
    }

    public static int clampOverchargeLevel(int level) {
        if (level < LEVEL_LOCKED) return LEVEL_LOCKED;
        if (level > LEVEL_MAX) return LEVEL_MAX;
        return level;
    }

    public static int clampRelease(int value) {
        if (value < 0) return 0;
        if (value > RELEASE_SAFE_MAX) return RELEASE_SAFE_MAX;
        return value;
    }

    public static NBTTagCompound getOrCreatePlayerPersisted(EntityPlayer player) {
        return ensurePlayerPersisted(player);
    }

    public static NBTTagCompound getOrCreateHexSkills(EntityPlayer player) {
        return ensureHexSkills(player);
    }

    /**
     * Any failure or non-numeric result counts as 0, so a missing skill never raises the maximum
     * in getPotentialUnlockLevel.
     */
    private static int callSkillLevelInt(Object data, int id) {
        if (data == null || mGetSkillLevelInt == null) return 0;
        try {
            Object out = mGetSkillLevelInt.invoke(data, Integer.valueOf(id));
            return out instanceof Number ? ((Number) out).intValue() : 0;
        } catch (Throwable ignored) {}
        return 0;
    }

    private static int callSkillLevelString(Object data, String id) {
        if (data == null || mGetSkillLevelString == null || id == null) return 0;
        try {
            Object out = mGetSkillLevelString.invoke(data, id);
            return out instanceof Number ? ((Number) out).intValue() : 0;
        } catch (Throwable ignored) {}
        return 0;
    }

    /**
     * Runs the one-time lookup, then calls the static accessor with the player; returns null when
     * the classes are absent or the call throws.
     */
    private static Object getDBCData(EntityPlayer player) {
        if (player == null) return null;
        ensureReflection();
        if (mGetDBCData == null) return null;
        try {
            return mGetDBCData.invoke(null, player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Writes the Release field by its declared type, then calls saveNBTData(false) if found;
     * failures are swallowed so setRelease still writes NBT.
     */
    private static void setNpcdbcRelease(EntityPlayer player, int value) {
        Object data = getDBCData(player);
        if (data == null || fRelease == null) return;

        try {
            Class<?> type = fRelease.getType();
            if (type == byte.class) fRelease.setByte(data, (byte) value);
            else if (type == int.class) fRelease.setInt(data, value);
            else if (Number.class.isAssignableFrom(type)) fRelease.set(data, (byte) value);
            if (mSaveNBTData != null) mSaveNBTData.invoke(data, Boolean.FALSE);
        } catch (Throwable ignored) {}
    }

    /**
     * Tries an accessor named get, then getData; if the classes or both accessors are missing,
     * mGetDBCData ends null, which shuts off every reflective path.
     */
    private static void ensureReflection() {
        if (lookedUp) return;
        lookedUp = true;

        try {
            Class<?> universal = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCDataUniversal");
            try {
                mGetDBCData = universal.getMethod("get", EntityPlayer.class);
            } catch (Throwable ignored) {
                mGetDBCData = universal.getMethod("getData", EntityPlayer.class);
            }

            Class<?> dbcData = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCData");
            mGetSkillLevelInt = safeGetMethod(dbcData, "getSkillLevel", new Class[] { int.class });
            mGetSkillLevelString = safeGetMethod(dbcData, "getSkillLevel", new Class[] { String.class });
            mIsChargingKi = safeGetMethod(dbcData, "isChargingKi", new Class[0]);
            mSaveNBTData = safeGetMethod(dbcData, "saveNBTData", new Class[] { boolean.class });
            fRelease = safeGetField(dbcData, "Release");
        } catch (Throwable ignored) {
            mGetDBCData = null;
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included; a missing one yields null
     * instead of an exception.
     */
    private static Method safeGetMethod(Class<?> type, String name, Class[] sig) {
        try {
            return type.getMethod(name, sig);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Field safeGetField(Class<?> type, String name) {
        try {
            return type.getField(name);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Searches a lowercased copy for three spellings of the unlock name, then a standalone oc, and
     * reads the first digit run within 32 characters from that spot. For PotentialUnlock:12;Fly:3
     * this yields 12; if the entry has no number, a later skill's number inside the window is
     * taken.
     */
    private static int readPotentialUnlockFromSkillsString(EntityPlayer player) {
        NBTTagCompound persisted = getPlayerPersisted(player);
        if (persisted == null || !persisted.func_74764_b(TAG_JRMC_SKILLS)) return 0;

        String skillsString = persisted.func_74779_i(TAG_JRMC_SKILLS);
        if (skillsString == null || skillsString.length() == 0) return 0;

        String lower = skillsString.toLowerCase();
        int idx = lower.indexOf("potentialunlock");
        if (idx < 0) idx = lower.indexOf("potential unlock");
        if (idx < 0) idx = lower.indexOf("potential_unlock");
        if (idx < 0) {
            Matcher oc = OC_PATTERN.matcher(lower);
            if (oc.find()) idx = oc.start();
        }
        if (idx < 0) return 0;

        int start = idx;
        int end = Math.min(skillsString.length(), idx + 32);
        String window = skillsString.substring(start, end);

        int best = 0;
        Matcher m = NUMBER_PATTERN.matcher(window);
        // Stops at the first run that parses; a run too long for an int fails and the next run is
        // tried.
        while (m.find()) {
            try {
                best = Integer.parseInt(m.group(1));
                break;
            } catch (Throwable ignored) {}
        }
        return best;
    }

    private static NBTTagCompound getPlayerPersisted(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound root = player.getEntityData();
        // Type 10 is the NBT compound id; a key of any other type counts as absent.
        if (root == null || !root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) return null;
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    /**
     * Unlike getPlayerPersisted, creates an empty compound when missing so writes have a place to
     * go.
     */
    private static NBTTagCompound ensurePlayerPersisted(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound root = player.getEntityData();
        if (root == null) return null;
        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
            root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
        }
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    private static NBTTagCompound getHexSkills(EntityPlayer player) {
        NBTTagCompound persisted = getPlayerPersisted(player);
        if (persisted == null || !persisted.func_150297_b(TAG_HEX_SKILLS, 10)) return null;
        return persisted.func_74775_l(TAG_HEX_SKILLS);
    }

    private static NBTTagCompound ensureHexSkills(EntityPlayer player) {
        NBTTagCompound persisted = ensurePlayerPersisted(player);
        if (persisted == null) return null;
        if (!persisted.func_150297_b(TAG_HEX_SKILLS, 10)) {
            persisted.func_74782_a(TAG_HEX_SKILLS, new NBTTagCompound());
        }
        return persisted.func_74775_l(TAG_HEX_SKILLS);
    }

    private static long getNextTick(EntityPlayer player) {
        NBTTagCompound root = player == null ? null : player.getEntityData();
        if (root == null || !root.func_74764_b(TAG_NEXT_TICK)) return 0L;
        return root.func_74763_f(TAG_NEXT_TICK);
    }

    private static void setNextTick(EntityPlayer player, long value) {
        NBTTagCompound root = player == null ? null : player.getEntityData();
        if (root == null) return;
        // Negative times are stored as 0.
        root.func_74772_a(TAG_NEXT_TICK, Math.max(0L, value));
    }

    /**
     * Removing the key makes getNextTick return 0, so the next held tick is not delayed.
     */
    private static void clearNextTick(EntityPlayer player) {
        NBTTagCompound root = player == null ? null : player.getEntityData();
        if (root == null) return;
        root.func_82580_o(TAG_NEXT_TICK);
    }
}
