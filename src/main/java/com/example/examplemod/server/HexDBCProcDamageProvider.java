/*
 * Exposes two effective DBC stats of a player, each read by key from a HexPlayerStats snapshot
 * through one shared helper.
 */
package com.example.examplemod.server;

import net.minecraft.entity.player.EntityPlayer;

/**
 * DBC attributes for proc damage scaling; 0 means "no DBC data".
 * Reads through HexPlayerStats.
 */
public final class HexDBCProcDamageProvider {

    private HexDBCProcDamageProvider() {
    }

    public static double getWillPowerEffective(EntityPlayer player) {
        return statSafe(player, "wil");
    }

    public static double getConstitutionEffective(EntityPlayer player) {
        return statSafe(player, "con");
    }

    private static double statSafe(EntityPlayer player, String key) {
        HexPlayerStats.Snapshot s = HexPlayerStats.snapshot(player);
        if (s == null) return 0.0D;
        double v = s.getStatEffective(key);
        // NaN, infinite and negative stats all become 0, so callers can scale damage by the result
        // without checks.
        if (Double.isNaN(v) || Double.isInfinite(v) || v < 0.0D) return 0.0D;
        return v;
    }
}
