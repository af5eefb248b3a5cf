/*
 * Charges Ki for skill use, mainly the Dragon Fist variants, by reading and writing a player's
 * current and maximum Ki. Each read tries a list of candidate key names in order. It first uses
 * static getInt and setInt methods found by reflection on the JRMCoreH class, then the entity's
 * NBT data, then its PlayerPersisted sub-compound. The reflective lookup runs once, and its result
 * is cached in static fields shared by every call. consumeKi works out the cost, checks it against
 * current Ki, and then either sends a chat message and refuses or writes the reduced value back
 * through setKiCurrent.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

public final class HexDBCPlayerEnergy {
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    /**
     * Candidate names for current Ki, tried in this order; index 0 is also the default key for
     * writes.
     */
    private static final String[] DBC_KI_CUR_KEYS = new String[] { "jrmcEnrgy", "jrmcEnrgyCur", "jrmcEnrgyc", "jrmcKi", "jrmcKiCur", "jrmcKiC" };
    private static final String[] DBC_KI_MAX_KEYS = new String[] { "jrmcEnrgyF", "jrmcEnrgyMax", "jrmcEnrgyM", "jrmcKiF", "jrmcKiMax", "jrmcKiM" };
    /**
     * This flag is set before the lookup runs, so a failed reflection search is never retried and
     * jrmGetInt and jrmSetInt stay null.
     */
    private static boolean lookedUpJrm = false;
    private static Method jrmGetInt = null;
    private static Method jrmSetInt = null;

    private HexDBCPlayerEnergy() {
    }

    /**
     * Returns true, meaning the fist proceeds for free, when Ki use is off in config. Otherwise
     * method 1, 2 or 3 picks the rush, loop or blast percent and minimum, and any other value
     * picks normal.
     */
    public static boolean consumeDragonFistKi(EntityPlayer player, byte method, boolean notify) {
        if (!ModConfig.dragonFistConsumeKi) {
            return true;
        }
        int percent = dragonFistKiPercent(method);
        int minCost = dragonFistKiMinCost(method);
        return consumeKi(player, percent, minCost, notify, "Dragon Fist " + dragonFistName(method));
    }

    /**
     * Returns true, meaning allowed, whenever there is nothing to charge or Ki can't be read: a
     * null player, a non-positive percent, negative current Ki, non-positive max Ki or a zero
     * cost. It returns false only when current Ki is below the cost.
     */
    public static boolean consumeKi(EntityPlayer player, int percent, int minCost, boolean notify, String label) {
        if (player == null || percent <= 0) {
            return true;
        }
        int cur = getKiCurrent(player);
        int max = getKiMax(player);
        if (cur < 0 || max <= 0) {
            return true;
        }
        // Example: max 1000 at percent 10 gives 100, but a minCost of 150 raises the cost to 150,
        // so a player with 120 Ki is refused. Rounding is to the nearest value: 333 at 5% gives
        // 16.65, which becomes 17.
        int percentCost = Math.round((float) max * ((float) percent / 100.0F));
        int cost = Math.max(Math.max(0, minCost), percentCost);
        if (cost <= 0) {
            return true;
        }
        if (cur < cost) {
            if (notify) {
                send(player, "§c" + label + " needs §f" + cost + "§c Ki. §7Current: §f" + cur + "§7.");
            }
            return false;
        }
        // The write result is ignored, so the charge counts as made once cur covers cost.
        setKiCurrent(player, cur - cost);
        return true;
    }

    /**
     * Returns -1 when no source yields a value. A reflective 0 counts as a hit, because only
     * negative results, including the Integer.MIN_VALUE failure marker, move on to the next key.
     */
    public static int getKiCurrent(EntityPlayer player) {
        if (player == null) {
            return -1;
        }
        for (int i = 0; i < DBC_KI_CUR_KEYS.length; i++) {
            int v = jrmGetIntSafe(player, DBC_KI_CUR_KEYS[i]);
            if (v >= 0) {
                return v;
            }
        }
        // The last fallback goes through getOrCreatePlayerPersisted, so even a read can add a
        // PlayerPersisted compound to the player's data.
        NBTTagCompound root = player.getEntityData();
        int v = readFirstInt(root, DBC_KI_CUR_KEYS, -1);
        if (v >= 0) {
            return v;
        }
        return readFirstInt(getOrCreatePlayerPersisted(player), DBC_KI_CUR_KEYS, -1);
    }

    public static int getKiMax(EntityPlayer player) {
        if (player == null) {
            return -1;
        }
        // Unlike the current-Ki read, a 0 here is a miss and the next key or source is tried. The
        // final PlayerPersisted read can still return 0 or -1.
        for (int i = 0; i < DBC_KI_MAX_KEYS.length; i++) {
            int v = jrmGetIntSafe(player, DBC_KI_MAX_KEYS[i]);
            if (v > 0) {
                return v;
            }
        }
        NBTTagCompound root = player.getEntityData();
        int v = readFirstInt(root, DBC_KI_MAX_KEYS, -1);
        if (v > 0) {
            return v;
        }
        return readFirstInt(getOrCreatePlayerPersisted(player), DBC_KI_MAX_KEYS, -1);
    }

    public static boolean setKiCurrent(EntityPlayer player, int value) {
        if (player == null) {
            return false;
        }
        // Negative values are clamped to 0 before anything is written.
        if (value < 0) {
            value = 0;
        }
        // Prefer the first candidate key that DBC answers for.
        String chosenKey = DBC_KI_CUR_KEYS[0];
        // Any result other than the Integer.MIN_VALUE marker counts as an answer, so a key reading
        // 0 is still chosen. Without a reflective getter the loop finds nothing and index 0 is
        // kept.
        for (int i = 0; i < DBC_KI_CUR_KEYS.length; i++) {
            int probe = jrmGetIntSafe(player, DBC_KI_CUR_KEYS[i]);
            if (probe != Integer.MIN_VALUE) {
                chosenKey = DBC_KI_CUR_KEYS[i];
                break;
            }
        }

        // The return value reflects only this reflective write; the NBT writes below swallow their
        // own failures.
        boolean ok = jrmSetIntSafe(player, chosenKey, value);
        // Also write into the entity NBT and its PlayerPersisted compound as a fallback.
        try {
            // In each compound the first candidate key that passes the presence check is
            // overwritten, and the same check decides what readFirstInt returns, so reads and
            // writes stay on the same key.
            writeFirstPresentInt(player.getEntityData(), DBC_KI_CUR_KEYS, value);
        } catch (Throwable ignored) {
        }
        try {
            writeFirstPresentInt(getOrCreatePlayerPersisted(player), DBC_KI_CUR_KEYS, value);
        } catch (Throwable ignored) {
        }
        return ok;
    }

    private static int dragonFistKiPercent(byte method) {
        // Config values are floored at 0, and consumeKi treats a 0 percent as free.
        if (method == 1) return Math.max(0, ModConfig.dragonFistRushKiCostPercent);
        if (method == 2) return Math.max(0, ModConfig.dragonFistLoopKiCostPercent);
        if (method == 3) return Math.max(0, ModConfig.dragonFistBlastKiCostPercent);
        return Math.max(0, ModConfig.dragonFistNormalKiCostPercent);
    }

    private static int dragonFistKiMinCost(byte method) {
        if (method == 1) return Math.max(0, ModConfig.dragonFistRushKiMinCost);
        if (method == 2) return Math.max(0, ModConfig.dragonFistLoopKiMinCost);
        if (method == 3) return Math.max(0, ModConfig.dragonFistBlastKiMinCost);
        return Math.max(0, ModConfig.dragonFistNormalKiMinCost);
    }

    private static String dragonFistName(byte method) {
        if (method == 1) return "rush";
        if (method == 2) return "loop";
        if (method == 3) return "blast";
        return "normal";
    }

    /**
     * Scans the public static methods of JRMCoreH once. It keeps the first getInt that takes a
     * player and a String in either order, and the first setInt that takes those two plus a
     * trailing int or Integer. Any failure, such as the class being absent, is swallowed and
     * leaves the fields null.
     */
    private static void ensureJrmKiMethods() {
        if (lookedUpJrm) {
            return;
        }
        lookedUpJrm = true;
        try {
            Class jrmCore = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method[] methods = jrmCore.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (Modifier.isStatic(m.getModifiers())) {
                    String name = m.getName();
                    Class[] pt = m.getParameterTypes();
                    if (jrmGetInt == null && "getInt".equals(name) && pt.length == 2) {
                        boolean playerFirst = EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class;
                        boolean playerSecond = pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]);
                        if (playerFirst || playerSecond) {
                            jrmGetInt = m;
                        }
                    }
                    if (jrmSetInt == null && "setInt".equals(name) && pt.length == 3) {
                        boolean lastInt = (pt[2] == Integer.TYPE) || (pt[2] == Integer.class);
                        boolean playerFirst = lastInt && EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class;
                        boolean playerSecond = lastInt && pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]);
                        if (playerFirst || playerSecond) {
                            jrmSetInt = m;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns Integer.MIN_VALUE when an input is null, no getter was found, the call throws or the
     * result isn't an Integer. Argument order follows the found method's parameter types.
     */
    private static int jrmGetIntSafe(EntityPlayer player, String key) {
        if (player == null || key == null) {
            return Integer.MIN_VALUE;
        }
        ensureJrmKiMethods();
        if (jrmGetInt == null) {
            return Integer.MIN_VALUE;
        }
        try {
            Class[] pt = jrmGetInt.getParameterTypes();
            Object out;
            if (EntityPlayer.class.isAssignableFrom(pt[0])) {
                out = jrmGetInt.invoke(null, new Object[] { player, key });
            } else {
                out = jrmGetInt.invoke(null, new Object[] { key, player });
            }
            if (!(out instanceof Integer)) {
                return Integer.MIN_VALUE;
            }
            return ((Integer) out).intValue();
        } catch (Throwable ignored) {
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Returns true only when the reflective call completes without throwing; it doesn't check what
     * the setter did.
     */
    private static boolean jrmSetIntSafe(EntityPlayer player, String key, int value) {
        if (player == null || key == null) {
            return false;
        }
        ensureJrmKiMethods();
        if (jrmSetInt == null) {
            return false;
        }
        try {
            Class[] pt = jrmSetInt.getParameterTypes();
            if (EntityPlayer.class.isAssignableFrom(pt[0])) {
                jrmSetInt.invoke(null, new Object[] { player, key, Integer.valueOf(value) });
            } else {
                jrmSetInt.invoke(null, new Object[] { key, player, Integer.valueOf(value) });
            }
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Returns null for a null player or null entity data. When the check on TAG_PLAYER_PERSISTED
     * fails, a fresh NBTTagCompound is stored under that name before it is fetched.
     */
    private static NBTTagCompound getOrCreatePlayerPersisted(EntityPlayer player) {
        if (player == null) {
            return null;
        }
        NBTTagCompound root = player.getEntityData();
        if (root == null) {
            return null;
        }
        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
            root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
        }
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    /**
     * Returns the int for the first key that passes the presence check. A read that throws moves
     * on to the next key, and fallback is returned when no key succeeds.
     */
    private static int readFirstInt(NBTTagCompound nbt, String[] keys, int fallback) {
        if (nbt == null || keys == null) {
            return fallback;
        }
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key != null && nbt.func_74764_b(key)) {
                try {
                    return nbt.func_74762_e(key);
                } catch (Throwable ignored) {
                }
            }
        }
        return fallback;
    }

    private static void writeFirstPresentInt(NBTTagCompound nbt, String[] keys, int value) {
        if (nbt == null || keys == null || keys.length <= 0) {
            return;
        }
        // Falls back to keys[0] when no key passes the presence check, so a first write adds that
        // key.
        String chosen = keys[0];
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key != null && nbt.func_74764_b(key)) {
                chosen = key;
                break;
            }
        }
        try {
            nbt.func_74768_a(chosen, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Null or empty messages are dropped; others get a [Skills] prefix, and any failure to send is
     * swallowed.
     */
    private static void send(EntityPlayer player, String msg) {
        if (player == null || msg == null || msg.length() <= 0) {
            return;
        }
        try {
            player.func_145747_a(new ChatComponentText("§8[Skills] §7" + msg));
        } catch (Throwable ignored) {
        }
    }
}
