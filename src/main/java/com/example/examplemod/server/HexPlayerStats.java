package com.example.examplemod.server;

import java.lang.reflect.Method;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Read-only DBC attribute snapshot of a player.
 *
 * Values come from JRMCoreH.getInt (by reflection, DBC is optional), then the root
 * entity data, then its PlayerPersisted compound. Without DBC: stats 0, multiplier 1.
 */
public final class HexPlayerStats {
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    private static final String[] DBC_STR_KEYS = new String[] { "jrmcStrI" };
    private static final String[] DBC_CON_KEYS = new String[] { "jrmcCncI" };
    private static final String[] DBC_WIL_KEYS = new String[] { "jrmcWilI" };
    private static boolean lookedUpJrm = false;
    private static Method jrmGetInt = null;

    private HexPlayerStats() {
    }

    public static final class Snapshot {
        /** Current form multiplier, >= 1. */
        public double currentMulti = 1.0D;
        private int str;
        private int con;
        private int wil;

        /** Attribute times the form multiplier; keys "str", "con", "wil" (0 if unknown). */
        public double getStatEffective(String key) {
            if (key == null) return 0.0D;
            String k = key.trim().toLowerCase();
            int base;
            if ("str".equals(k)) base = str;
            else if ("con".equals(k)) base = con;
            else if ("wil".equals(k)) base = wil;
            else return 0.0D;
            return Math.max(0, base) * Math.max(1.0D, currentMulti);
        }
    }

    /** Null for a null player or on any read error; never throws. */
    public static Snapshot snapshot(EntityPlayer player) {
        if (player == null) return null;
        try {
            Snapshot s = new Snapshot();
            s.str = readStat(player, DBC_STR_KEYS);
            s.con = readStat(player, DBC_CON_KEYS);
            s.wil = readStat(player, DBC_WIL_KEYS);
            // The form multiplier is not read yet; 1 is the no-DBC value.
            s.currentMulti = 1.0D;
            return s;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int readStat(EntityPlayer p, String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            int v = jrmGetIntSafe(p, keys[i]);
            if (v > 0) return v;
        }
        NBTTagCompound root = p.getEntityData();
        int v = readFirstInt(root, keys, -1);
        if (v > 0) return v;
        NBTTagCompound persisted = root != null && root.func_150297_b(TAG_PLAYER_PERSISTED, 10)
                ? root.func_74775_l(TAG_PLAYER_PERSISTED) : null;
        return Math.max(0, readFirstInt(persisted, keys, 0));
    }

    // JRMCore is optional, so it is reached by reflection.
    private static int jrmGetIntSafe(EntityPlayer p, String key) {
        if (!lookedUpJrm) {
            lookedUpJrm = true;
            try {
                Class<?> c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
                jrmGetInt = c.getMethod("getInt", EntityPlayer.class, String.class);
            } catch (Throwable ignored) {
                jrmGetInt = null;
            }
        }
        if (jrmGetInt == null || p == null || key == null) return Integer.MIN_VALUE;
        try {
            Object out = jrmGetInt.invoke(null, p, key);
            if (out instanceof Integer) return ((Integer) out).intValue();
        } catch (Throwable ignored) {
        }
        return Integer.MIN_VALUE;
    }

    private static int readFirstInt(NBTTagCompound nbt, String[] keys, int fallback) {
        if (nbt == null || keys == null) return fallback;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key == null || !nbt.func_74764_b(key)) continue;
            try {
                return nbt.func_74762_e(key);
            } catch (Throwable ignored) {
            }
        }
        return fallback;
    }
}
