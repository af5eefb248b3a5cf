/*
 * Implements the Black Coffin spell as a player command, a hold-and-release keybind path and a
 * script entry, and drives every cast from one server tick handler. Each entry ends in queueCast,
 * which checks unlocks and cooldown, takes Ki, starts the cooldown and puts a CastJob in the
 * shared JOBS list. Held chant charges live in HELD_JOBS; hold packets refresh them and the tick
 * handler drops them once stale. Each server tick the handler speaks incantation lines, locks a
 * target, forms and holds the coffin, damages at the burst tick, then drops the job. Cooldown ends
 * persist in player NBT as absolute server ticks.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.HexBlackCoffinAPI;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackCoffinChargeFX;
import com.example.examplemod.network.PacketBlackCoffinCooldownSync;
import com.example.examplemod.network.PacketBlackCoffinFX;
import com.example.examplemod.server.HexDBCBridgeDamageApplier;
import com.example.examplemod.server.HexDBCProcDamageProvider;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class CommandBlackCoffin extends CommandBase {
    /**
     * One damage applier shared by every cast; damageInside routes each hit through it and
     * swallows any failure so one bad entity does not stop the others.
     */
    private static final HexDBCBridgeDamageApplier DAMAGE = new HexDBCBridgeDamageApplier();
    /**
     * Active casts, at most one per player, because queueCast removes a player's older job before
     * adding the new one. It is read and written only inside synchronized (JOBS) blocks, and
     * TickHandler removes each job once it passes its endTick.
     */
    private static final ArrayList<CastJob> JOBS = new ArrayList<CastJob>();
    /**
     * Charges being built by a held key before release. updateHeldIncantation creates and
     * refreshes them, popHeldIncantation or removeHeldIncantation takes them out, and the tick
     * handler drops any that go more than 20 ticks without a refresh.
     */
    private static final ArrayList<HeldCastJob> HELD_JOBS = new ArrayList<HeldCastJob>();
    /**
     * Guards ensureTicker so the TickHandler is registered on the FML bus once, however many
     * command instances or static entry points call it.
     */
    private static boolean TICKER_REGISTERED = false;

    /**
     * Counts server ticks toward the 5-tick period of tickBlackCoffinLevelSync and is reset to
     * zero each time the sync runs.
     */
    private static int BLACK_COFFIN_LEVEL_SYNC_COUNTER = 0;
    /**
     * Counts server ticks toward the once-per-20-ticks cooldown resync in TickHandler.
     */
    private static int BLACK_COFFIN_COOLDOWN_SYNC_COUNTER = 0;

    // Coffin stage timings (slow/cinematic).
    private static final int DEFAULT_FORM_TICKS = 20;
    /**
     * Form, seal and post-seal add up to the delay from coffin start to burst; for slow casts that
     * is 20 + 20 + 6 = 46 ticks.
     */
    private static final int DEFAULT_SEAL_TICKS = 20;
    /**
     * Length of the burst phase sent to clients; the tick handler removes the job two ticks after
     * it ends.
     */
    private static final int DEFAULT_BURST_TICKS = 10;
    private static final int DEFAULT_POST_SEAL_TICKS = 6;

    /**
     * Used only when the mode is exactly "normal" and no incantation runs; the burst then lands 11
     * + 8 + 3 = 22 ticks after the coffin starts.
     */
    private static final int NORMAL_FORM_TICKS = 11;
    private static final int NORMAL_SEAL_TICKS = 8;
    private static final int NORMAL_BURST_TICKS = 8;
    private static final int NORMAL_POST_SEAL_TICKS = 3;

    /**
     * Chant coffin phases; the burst lands 87 + 180 + 45 = 312 ticks after the coffin forms, and
     * the job ends 20 + 2 ticks after that.
     */
    private static final int CHANT_FORM_TICKS = 87;
    private static final int CHANT_SEAL_TICKS = 180;
    private static final int CHANT_BURST_TICKS = 20;
    private static final int CHANT_POST_SEAL_TICKS = 45;

    // Chant incantation pacing.
    private static final int DEFAULT_CHANT_CAST_TICKS = 448;
    /**
     * Warmup is the gap from cast start to the first line, and each later line comes one interval
     * after the previous. With 11 lines the minimum cast is 58 + 11*58 + 43 + 34 + 16 = 789 ticks,
     * so queueCast raises the 448-tick default to 789.
     */
    private static final int CHANT_WARMUP_TICKS = 58;
    private static final int CHANT_LINE_INTERVAL = 58;
    /**
     * Extra wait, after the gap that follows the last line, before the trigger line is broadcast.
     */
    private static final int CHANT_PRE_TRIGGER_TICKS = 43;
    /**
     * Ticks between the trigger line and the earliest tick at which the coffin may start.
     */
    private static final int CHANT_FINAL_LEAD_TICKS = 34;
    // Applied when the chant uses the default damage.
    private static final float CHANT_DAMAGE_MULT = 1.30F;
    /**
     * The command clamps a typed chant or third-form range to 4..18 blocks, against 4..48 for the
     * other modes.
     */
    private static final double DEFAULT_CHANT_RANGE = 8.0D;

    // Third form timings and incantation pacing.
    private static final int THIRDFORM_FORM_TICKS = 105;
    /**
     * The third-form burst lands 105 + 217 + 60 = 382 ticks after the coffin starts.
     */
    private static final int THIRDFORM_SEAL_TICKS = 217;
    private static final int THIRDFORM_BURST_TICKS = 24;
    private static final int THIRDFORM_POST_SEAL_TICKS = 60;
    /**
     * Below the computed minimum of 90 + 10*86 + 66 + 52 + 16 = 1084 ticks, so queueCast raises a
     * third-form cast to 1084.
     */
    private static final int DEFAULT_THIRDFORM_CAST_TICKS = 980;
    private static final int THIRDFORM_WARMUP_TICKS = 90;
    private static final int THIRDFORM_LINE_INTERVAL = 86;
    private static final int THIRDFORM_PRE_TRIGGER_TICKS = 66;
    private static final int THIRDFORM_FINAL_LEAD_TICKS = 52;
    // Applied when the third form uses the default damage.
    private static final float THIRDFORM_DAMAGE_MULT = 1.55F;
    private static final double DEFAULT_THIRDFORM_RANGE = 8.0D;

    // Chant incantation lines.
    private static final String[] CHANT_LINES = new String[] {
        "The oozing crest of corruption.",
        "The arrogant vessel of madness.",
        "Deny the seething urge.",
        "Let things stun and flicker.",
        "Disrupt the sleep.",
        "The crawling princess of iron.",
        "The eternally self-destructing doll of mud.",
        "Unite.",
        "Repulse.",
        "Fill the earth.",
        "Know your own powerlessness."
    };

    // Third form incantation lines.
    private static final String[] THIRDFORM_LINES = new String[] {
        "The crest of turmoil swells.",
        "The vessel of madness grows insolent.",
        "They boil, they deny.",
        "They become numb, they blink.",
        "They impede slumber.",
        "The princess of iron crawls.",
        "The mud doll ceaselessly destroys itself.",
        "Unite! Revolt!",
        "Be filled with earth.",
        "Know your own impotence!"
    };

    // Styled chat labels and chant line wrappers.
    private static final String HEX_PREFIX = "\u00A7r<shadow><grad #2a072f #6d1cff #c86dff #6d1cff #2a072f scroll=0.18 styles=l>[Black Coffin]</grad></shadow>\u00A7r ";
    private static final String HEX_CHANT_PREFIX = "\u00A7r<shadow><glow #220028 fill=nested amp=0.12 speed=0.46><grad #1a001f #5b0fff #9f2fff #f48dff #ffffff scroll=0.14 styles=lo>[Black Coffin: Chant]</grad></glow></shadow>\u00A7r ";
    private static final String HEX_THIRDFORM_PREFIX = "\u00A7r<shadow><glow #120018 fill=nested amp=0.16 speed=0.58><grad #160012 #5d0cff #b339ff #ff8cf6 #fff0ff scroll=0.14 styles=lo>[Black Coffin: 3rd Form]</grad></glow></shadow>\u00A7r ";
    /**
     * chantStyled puts an open and a close wrapper around each incantation line. The quote
     * characters sit inside the wrappers, so each line shows in quotes. The server sends the tags
     * as plain text and never parses them.
     */
    private static final String HEX_CHANT_OPEN = "\u00A7r<shadow><glow #220028 fill=nested amp=0.12 speed=0.46><grad #100012 #5b0fff #9f2fff #f48dff #ffffff scroll=0.12 styles=lo>\"";
    private static final String HEX_CHANT_CLOSE = "\"</grad></glow></shadow>\u00A7r";
    private static final String HEX_THIRDFORM_OPEN = "\u00A7r<shadow><glow #16001f fill=nested amp=0.16 speed=0.58><grad #0f0014 #4600d8 #8a18ff #ff73ef #ffffff scroll=0.12 styles=lo>\"";
    private static final String HEX_THIRDFORM_CLOSE = "\"</grad></glow></shadow>\u00A7r";
    /**
     * Sent once per incantation when the trigger point is reached, or at once when a held chant or
     * third form is released.
     */
    private static final String HEX_CHANT_TRIGGER = "\u00A7r<shadow><glow #1b001f fill=nested amp=0.16 speed=0.55><pulse amp=0.20 speed=0.68><grad #160014 #4e00ff #912dff #de6dff #fff0ff scroll=0.18 styles=lo>Hadou #90: Kurohitsugi!</grad></pulse></glow></shadow>\u00A7r";
    private static final String HEX_THIRDFORM_TRIGGER = "\u00A7r<shadow><glow #120018 fill=nested amp=0.18 speed=0.62><pulse amp=0.24 speed=0.62><grad #120010 #4300ff #8f22ff #ff6ff2 #ffffff scroll=0.18 styles=lo>Hadou #90: Kurohitsugi!</grad></pulse></glow></shadow>\u00A7r";

    /**
     * Defaults for the command's positional arguments; the command clamps each parsed value to its
     * own limits before queueCast sees it.
     */
    private static final double DEFAULT_RANGE = 30.0D;
    private static final int DEFAULT_CAST_TICKS = 10;
    /**
     * Half extent of the coffin on X. The Z half extent is max(1.05, halfWidth * 0.92), so 3.2
     * gives 2.944.
     */
    private static final float DEFAULT_HALF_WIDTH = 3.2F;
    private static final float DEFAULT_HEIGHT = 9.0F;
    /**
     * applyCasterDamageScaling compares this value by exact equality, so only damage of exactly 40
     * gets the chant or third-form multiplier.
     */
    private static final float DEFAULT_DAMAGE = 40.0F;
    /**
     * Padding around the coffin when collecting entities to contain and damage. getCoffinBox uses
     * at least 0.35 and 0.25, so these larger defaults are the ones applied.
     */
    private static final float DEFAULT_HIT_PAD_XZ = 1.2F;
    private static final float DEFAULT_HIT_PAD_Y = 0.8F;

    // When the caster is close to the locked target, both of them should
    // share the same coffin footprint once the cast locks in.
    private static final double SHARED_BOX_MAX_DISTANCE = 7.25D;
    /**
     * Hold lengths are tick counts reported by the hold packet. A release below 40 does nothing.
     * From 80 the chant charge builds, and a release queues a chant or third form.
     */
    public static final int HOLD_NORMAL_THRESHOLD = 40;   // 2.0 seconds of held key -> normal cast
    public static final int HOLD_CHANT_THRESHOLD = 80;    // 4.0 seconds of held key -> chant cast
    /**
     * Lowest damage fraction for a chant released early. Progress 0 gives 35 percent and full
     * progress 100 percent, linear in between; the third form starts at 50 percent.
     */
    private static final float CHANT_RELEASE_MIN_FACTOR = 0.35F;
    private static final float THIRDFORM_RELEASE_MIN_FACTOR = 0.50F;
    /**
     * computeDbcScaledDamage adds these as 60 + sum*0.0015 + sqrt(sum)*0.85, where sum is
     * effective constitution plus willpower. A sum of 10000 gives 60 + 15 + 85 = 160.
     */
    private static final float DBC_DAMAGE_BASE_ADD = 60.0F;
    private static final float DBC_DAMAGE_CON_WIL_LINEAR = 0.0015F;
    private static final float DBC_DAMAGE_CON_WIL_SQRT = 0.85F;

    // Per-player cooldown end tick, stored under PlayerPersisted in the player's entity data.
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    /**
     * Holds the absolute tick from getGlobalServerTick at which the cooldown ends, stored as a
     * long.
     */
    private static final String TAG_BC_COOLDOWN_END = "HexBlackCoffinCooldownEnd";

    // Cooldowns: normal 8s, chant 18s, 3rd form 30s.
    private static final int BLACK_COFFIN_NORMAL_COOLDOWN_TICKS = 8 * 20;
    private static final int BLACK_COFFIN_CHANT_COOLDOWN_TICKS = 18 * 20;
    private static final int BLACK_COFFIN_THIRDFORM_COOLDOWN_TICKS = 30 * 20;

    // Ki costs are a fraction of the caster's max Ki, with a per-mode minimum.
    private static final float BLACK_COFFIN_NORMAL_KI_COST_PCT = 0.025F;
    private static final float BLACK_COFFIN_CHANT_KI_COST_PCT = 0.060F;
    private static final float BLACK_COFFIN_THIRDFORM_KI_COST_PCT = 0.100F;

    /**
     * Floor for each mode's cost; getKiCostForMode returns the larger of round(maxKi * pct) and
     * this. A normal cast with 4000 max Ki costs 200, because 100 is below the floor, while 20000
     * max Ki costs 500.
     */
    private static final int BLACK_COFFIN_NORMAL_KI_COST_MIN = 200;
    private static final int BLACK_COFFIN_CHANT_KI_COST_MIN = 900;
    private static final int BLACK_COFFIN_THIRDFORM_KI_COST_MIN = 2200;

    // DBC / JRMCore Ki keys, read via JRMCore or from the root entity data / PlayerPersisted.
    // cur = current Ki, max = Ki capacity.
    private static final String[] DBC_KI_CUR_KEYS = new String[] {"jrmcEnrgy", "jrmcEnrgyCur", "jrmcEnrgyc", "jrmcKi", "jrmcKiCur", "jrmcKiC"};
    /**
     * Read in order; the first key that yields a positive value is taken as max Ki.
     */
    private static final String[] DBC_KI_MAX_KEYS = new String[] {"jrmcEnrgyF", "jrmcEnrgyMax", "jrmcEnrgyM", "jrmcKiF", "jrmcKiMax", "jrmcKiM"};

    /**
     * Set before the reflective lookup, so a missing class is probed once only. Both Method fields
     * then stay null and every Ki access falls back to entity NBT.
     */
    private static boolean JRM_KI_LOOKUP_DONE = false;
    private static Method JRM_GET_INT = null;
    private static Method JRM_SET_INT = null;

    /**
     * Finds the helper class by name, scans its public static methods once, and keeps the first
     * getInt and setInt that take a player and a String key in either order (setInt also takes an
     * int). Any failure, including an absent class, leaves the Method fields null.
     */
    private static void ensureJrmKiMethods() {
        if (JRM_KI_LOOKUP_DONE) return;
        JRM_KI_LOOKUP_DONE = true;
        try {
            Class<?> c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (!Modifier.isStatic(m.getModifiers())) continue;
                String name = m.getName();
                Class<?>[] p = m.getParameterTypes();

                // getInt(EntityPlayer, String) or getInt(String, EntityPlayer)
                if (JRM_GET_INT == null && "getInt".equals(name) && p != null && p.length == 2) {
                    boolean ep0 = EntityPlayer.class.isAssignableFrom(p[0]) && p[1] == String.class;
                    boolean ep1 = p[0] == String.class && EntityPlayer.class.isAssignableFrom(p[1]);
                    if (ep0 || ep1) JRM_GET_INT = m;
                }

                // setInt(EntityPlayer, String, int) or setInt(String, EntityPlayer, int)
                if (JRM_SET_INT == null && "setInt".equals(name) && p != null && p.length == 3) {
                    boolean lastIsInt = (p[2] == int.class || p[2] == Integer.class);
                    boolean ep0 = lastIsInt && EntityPlayer.class.isAssignableFrom(p[0]) && p[1] == String.class;
                    boolean ep1 = lastIsInt && p[0] == String.class && EntityPlayer.class.isAssignableFrom(p[1]);
                    if (ep0 || ep1) JRM_SET_INT = m;
                }
            }
        } catch (Throwable t) {
            // JRMCore not present
        }
    }

    /**
     * Returns Integer.MIN_VALUE as a not-available marker when the player or key is null, no
     * getter was found, the call throws, or the result is not an Integer. The argument order
     * follows whichever signature ensureJrmKiMethods found.
     */
    private static int jrmGetIntSafe(EntityPlayer p, String key) {
        if (p == null || key == null) return Integer.MIN_VALUE;
        ensureJrmKiMethods();
        if (JRM_GET_INT == null) return Integer.MIN_VALUE;
        try {
            Class<?>[] pt = JRM_GET_INT.getParameterTypes();
            Object res;
            if (EntityPlayer.class.isAssignableFrom(pt[0])) {
                res = JRM_GET_INT.invoke(null, p, key);
            } else {
                res = JRM_GET_INT.invoke(null, key, p);
            }
            if (res instanceof Integer) return ((Integer) res).intValue();
        } catch (Throwable t) {
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Returns true only if the reflective setter ran without throwing. It returns false when the
     * setter is absent or fails, which leaves callers relying on their NBT writes.
     */
    private static boolean jrmSetIntSafe(EntityPlayer p, String key, int val) {
        if (p == null || key == null) return false;
        ensureJrmKiMethods();
        if (JRM_SET_INT == null) return false;
        try {
            Class<?>[] pt = JRM_SET_INT.getParameterTypes();
            if (EntityPlayer.class.isAssignableFrom(pt[0])) {
                JRM_SET_INT.invoke(null, p, key, val);
            } else {
                JRM_SET_INT.invoke(null, key, p, val);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns the PlayerPersisted compound under the entity data. It first creates and attaches an
     * empty one when the check on the existing tag fails, so callers can always write to it. It
     * returns null only for a null player or null entity data.
     */
    private static NBTTagCompound getOrCreatePlayerPersisted(EntityPlayer p) {
        if (p == null) return null;
        NBTTagCompound root = p.getEntityData();
        if (root == null) return null;
        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
            root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
        }
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    /**
     * Returns the value of the first key present in nbt, skipping null keys. A read that throws
     * falls through to the next key. With no match, or a null nbt or key array, it returns
     * fallback.
     */
    private static int readFirstInt(NBTTagCompound nbt, String[] keys, int fallback) {
        if (nbt == null || keys == null) return fallback;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key == null) continue;
            if (nbt.func_74764_b(key)) {
                try { return nbt.func_74762_e(key); } catch (Throwable ignored) {}
            }
        }
        return fallback;
    }

    /**
     * Tries the reflective getter for each key, then root entity data, then PlayerPersisted, and
     * accepts zero as a real value. A result of -1 means Ki was found nowhere, and
     * consumeKiForMode treats that as no charge. The last step may create the PlayerPersisted
     * compound.
     */
    private static int getKiCurSafe(EntityPlayer p) {
        if (p == null) return -1;

        // Prefer the JRMCore getter first.
        for (int i = 0; i < DBC_KI_CUR_KEYS.length; i++) {
            int v = jrmGetIntSafe(p, DBC_KI_CUR_KEYS[i]);
            if (v >= 0) return v;
        }

        // Fallback: direct NBT read.
        NBTTagCompound root = p.getEntityData();
        int v = readFirstInt(root, DBC_KI_CUR_KEYS, -1);
        if (v >= 0) return v;

        NBTTagCompound persisted = getOrCreatePlayerPersisted(p);
        v = readFirstInt(persisted, DBC_KI_CUR_KEYS, -1);
        return v;
    }

    /**
     * Uses the same search order as getKiCurSafe, but each source must yield a value above zero.
     * Zero max Ki is treated as unknown, and -1 comes back when nothing qualifies.
     */
    private static int getKiMaxSafe(EntityPlayer p) {
        if (p == null) return -1;
        for (int i = 0; i < DBC_KI_MAX_KEYS.length; i++) {
            int v = jrmGetIntSafe(p, DBC_KI_MAX_KEYS[i]);
            if (v > 0) return v;
        }
        NBTTagCompound root = p.getEntityData();
        int root_v = readFirstInt(root, DBC_KI_MAX_KEYS, -1);
        if (root_v > 0) return root_v;

        NBTTagCompound persisted = getOrCreatePlayerPersisted(p);
        return readFirstInt(persisted, DBC_KI_MAX_KEYS, -1);
    }

    /**
     * Writes to the first key already present, so an existing tag is updated in place. When none
     * is present, the value goes under keys[0], which creates that tag. Null or empty inputs write
     * nothing.
     */
    private static void writeFirstPresentInt(NBTTagCompound nbt, String[] keys, int value) {
        if (nbt == null || keys == null || keys.length <= 0) return;
        String chosen = keys[0];
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key != null && nbt.func_74764_b(key)) {
                chosen = key;
                break;
            }
        }
        try { nbt.func_74768_a(chosen, value); } catch (Throwable ignored) {}
    }

    /**
     * Clamps negative values to zero, then writes through the reflective setter and also into the
     * root data and PlayerPersisted NBT. Returns true if the setter succeeded or either NBT step
     * ran without throwing.
     */
    private static boolean setKiCurSafe(EntityPlayer p, int value) {
        if (p == null) return false;
        if (value < 0) value = 0;

        // Probes with the getter because MIN_VALUE, not any negative number, marks an absent key.
        // The setter gets the first key the getter answers for, or the first key when none
        // answers.
        String chosenKey = DBC_KI_CUR_KEYS[0];
        for (int i = 0; i < DBC_KI_CUR_KEYS.length; i++) {
            int probe = jrmGetIntSafe(p, DBC_KI_CUR_KEYS[i]);
            if (probe != Integer.MIN_VALUE) {
                chosenKey = DBC_KI_CUR_KEYS[i];
                break;
            }
        }

        boolean ok = jrmSetIntSafe(p, chosenKey, value);
        boolean wroteAny = false;

        try {
            NBTTagCompound root = p.getEntityData();
            writeFirstPresentInt(root, DBC_KI_CUR_KEYS, value);
            wroteAny = true;
        } catch (Throwable ignored) {}

        try {
            NBTTagCompound persisted = getOrCreatePlayerPersisted(p);
            writeFirstPresentInt(persisted, DBC_KI_CUR_KEYS, value);
            wroteAny = true;
        } catch (Throwable ignored) {}

        return ok || wroteAny;
    }

    /**
     * Uses the tick counter of dimension 0, so cooldown ends are compared on one clock whichever
     * dimension the player is in. If the server or that world is unavailable, it falls back to the
     * given world, then to 0.
     */
    private static long getGlobalServerTick(WorldServer fallback) {
        try {
            MinecraftServer srv = MinecraftServer.func_71276_C();
            if (srv != null) {
                WorldServer ws0 = srv.func_71218_a(0);
                if (ws0 != null) return ws0.func_82737_E();
            }
        } catch (Throwable ignored) {}
        return (fallback != null) ? fallback.func_82737_E() : 0L;
    }

    /**
     * Unknown, empty, slow and normal modes all use the normal cooldown of 160 ticks.
     */
    private static int getCooldownTicksForMode(String mode) {
        if ("thirdform".equals(mode)) return BLACK_COFFIN_THIRDFORM_COOLDOWN_TICKS;
        if ("chant".equals(mode)) return BLACK_COFFIN_CHANT_COOLDOWN_TICKS;
        return BLACK_COFFIN_NORMAL_COOLDOWN_TICKS;
    }

    /**
     * Cost is the larger of round(maxKi * pct) and the mode's minimum. When max Ki is unknown
     * (-1), only the minimum is charged. A chant with 20000 max Ki costs 1200, above the 900
     * floor.
     */
    private static int getKiCostForMode(EntityPlayer p, String mode) {
        float pct = BLACK_COFFIN_NORMAL_KI_COST_PCT;
        int minCost = BLACK_COFFIN_NORMAL_KI_COST_MIN;

        if ("chant".equals(mode)) {
            pct = BLACK_COFFIN_CHANT_KI_COST_PCT;
            minCost = BLACK_COFFIN_CHANT_KI_COST_MIN;
        } else if ("thirdform".equals(mode)) {
            pct = BLACK_COFFIN_THIRDFORM_KI_COST_PCT;
            minCost = BLACK_COFFIN_THIRDFORM_KI_COST_MIN;
        }

        int maxKi = getKiMaxSafe(p);
        if (maxKi > 0) {
            int scaled = Math.round(maxKi * pct);
            if (scaled > minCost) return scaled;
        }
        return minCost;
    }

    /**
     * Returns 0 when the tag is absent or unreadable. isBlackCoffinOnCooldown then reads the
     * player as off cooldown, since current ticks are not negative.
     */
    private static long getBlackCoffinCooldownEnd(EntityPlayer p) {
        NBTTagCompound persisted = getOrCreatePlayerPersisted(p);
        if (persisted == null || !persisted.func_74764_b(TAG_BC_COOLDOWN_END)) return 0L;
        try {
            return persisted.func_74763_f(TAG_BC_COOLDOWN_END);
        } catch (Throwable t) {
            return 0L;
        }
    }

    private static boolean isBlackCoffinOnCooldown(EntityPlayer p, long now) {
        return getBlackCoffinCooldownEnd(p) > now;
    }

    /**
     * Stores now plus the mode's cooldown as the end tick, overwriting any earlier end; a chant at
     * tick 1000 ends at 1360. The value is pushed to the client at once for server players.
     */
    private static void startBlackCoffinCooldown(EntityPlayer p, String mode, long now) {
        NBTTagCompound persisted = getOrCreatePlayerPersisted(p);
        if (persisted == null) return;
        persisted.func_74772_a(TAG_BC_COOLDOWN_END, now + getCooldownTicksForMode(mode));

        if (p instanceof EntityPlayerMP) {
            syncBlackCoffinCooldownToClient((EntityPlayerMP) p, mode, now);
        }
    }

    /**
     * Sends the remaining ticks, clamped at zero and into int range, together with the mode's full
     * cooldown. Does nothing while the network channel is unset.
     */
    private static void syncBlackCoffinCooldownToClient(EntityPlayerMP p, String mode, long now) {
        if (p == null || HexFracNet.CHANNEL == null) return;
        long end = getBlackCoffinCooldownEnd(p);
        long left = Math.max(0L, end - now);
        int max = getCooldownTicksForMode(mode);
        if (left > Integer.MAX_VALUE) left = Integer.MAX_VALUE;
        HexFracNet.CHANNEL.sendTo(new PacketBlackCoffinCooldownSync(mode, (int) left, max), p);
    }

    /**
     * The tag keeps only an end tick, so the mode is inferred from how much is left: more than 360
     * ticks reads as third form, more than 160 as chant, otherwise normal. A third-form cooldown
     * with 300 ticks left therefore reports chant. Returns null when nothing remains.
     */
    private static String getBlackCoffinCooldownMode(EntityPlayer p, long now) {
        long end = getBlackCoffinCooldownEnd(p);
        long left = Math.max(0L, end - now);
        if (left <= 0L) return null;

        if (left > BLACK_COFFIN_CHANT_COOLDOWN_TICKS) return "thirdform";
        if (left > BLACK_COFFIN_NORMAL_COOLDOWN_TICKS) return "chant";
        return "normal";
    }

    private static void sendCooldownMessage(EntityPlayerMP p, long now) {
        if (p == null) return;
        long end = getBlackCoffinCooldownEnd(p);
        long left = Math.max(0L, end - now);
        // Rounds up so a partial second shows as a whole one; 21 ticks left shows 2s.
        int seconds = (int) Math.ceil(left / 20.0D);
        p.func_145747_a(new ChatComponentText(HEX_PREFIX + "\u00A7cOn cooldown\u00A77 for \u00A7f" + seconds + "s\u00A77."));
    }

    private static void sendKiMessage(EntityPlayerMP p, String mode, int currentKi, int cost) {
        if (p == null) return;
        String niceMode = "normal";
        if ("chant".equals(mode)) niceMode = "chant";
        else if ("thirdform".equals(mode)) niceMode = "3rd form";
        p.func_145747_a(new ChatComponentText(HEX_PREFIX
            + "\u00A7cNot enough Ki\u00A77 for \u00A7f" + niceMode
            + "\u00A77. Need \u00A7f" + cost
            + "\u00A77, have \u00A7f" + Math.max(0, currentKi) + "\u00A77."));
    }

    /**
     * Refuses and messages the player when Ki is known and below the cost. Unknown (negative) Ki
     * lets the cast go ahead with nothing deducted. Otherwise it deducts the cost and returns
     * whether the write reached some store; 1000 Ki with a 900 chant cost leaves 100.
     */
    private static boolean consumeKiForMode(EntityPlayerMP p, String mode) {
        if (p == null) return false;

        int currentKi = getKiCurSafe(p);
        int cost = getKiCostForMode(p, mode);
        if (currentKi >= 0 && currentKi < cost) {
            sendKiMessage(p, mode, currentKi, cost);
            return false;
        }
        if (currentKi < 0) {
            // If Ki can't be read, don't lock the ability.
            return true;
        }
        return setKiCurSafe(p, currentKi - cost);
    }


    /**
     * Normalizes the mode to trimmed lower case, with null becoming normal. With the unlock
     * requirement off, any mode string is returned unchecked. With it on, third form falls back to
     * chant and then normal, and chant falls back to normal. Any other mode, including slow or
     * empty, passes through only if normal is unlocked. Null means nothing usable is unlocked.
     */
    private static String getAllowedModeForPlayer(EntityPlayer player, String requestedMode) {
        String mode = requestedMode == null ? "normal" : String.valueOf(requestedMode).trim().toLowerCase();
        if (!HexBlackCoffinAPI.isBlackCoffinNbtRequirementEnabled()) return mode;
        if (player == null) return null;

        boolean allowNormal = HexBlackCoffinAPI.canUseBlackCoffinNormal(player);
        boolean allowChant = HexBlackCoffinAPI.canUseBlackCoffinChant(player);
        boolean allowThird = HexBlackCoffinAPI.canUseBlackCoffinThirdForm(player);

        if ("thirdform".equals(mode)) {
            if (allowThird) return "thirdform";
            if (allowChant) return "chant";
            return allowNormal ? "normal" : null;
        }
        if ("chant".equals(mode)) {
            if (allowChant) return "chant";
            return allowNormal ? "normal" : null;
        }
        return allowNormal ? mode : null;
    }

    /**
     * The unlock text is requested for the mode the player asked for, not the one it would fall
     * back to.
     */
    private static void sendUnlockRequirementMessage(EntityPlayerMP p, String requestedMode) {
        if (p == null) return;
        String mode = requestedMode == null ? "normal" : requestedMode;
        p.func_145747_a(new ChatComponentText(HexBlackCoffinAPI.getBlackCoffinUnlockRequirementMessage(mode)));
    }

    /**
     * Length of the precharge window after the 40-tick normal threshold, which is 789 - 40 = 749
     * ticks for the chant. It is never below 1, so callers can divide by it.
     */
    public static int getHeldChantChargeTicks() {
        int total = minimumIncantationCastTicks(CHANT_LINES, CHANT_WARMUP_TICKS, CHANT_LINE_INTERVAL, CHANT_PRE_TRIGGER_TICKS, CHANT_FINAL_LEAD_TICKS);
        return Math.max(1, total - HOLD_NORMAL_THRESHOLD);
    }

    /**
     * The third-form window is 1084 - 40 = 1044 ticks.
     */
    public static int getHeldThirdFormChargeTicks() {
        int total = minimumIncantationCastTicks(THIRDFORM_LINES, THIRDFORM_WARMUP_TICKS, THIRDFORM_LINE_INTERVAL, THIRDFORM_PRE_TRIGGER_TICKS, THIRDFORM_FINAL_LEAD_TICKS);
        return Math.max(1, total - HOLD_NORMAL_THRESHOLD);
    }

    /**
     * Constructing the command registers the shared tick handler, at most once.
     */
    public CommandBlackCoffin() {
        ensureTicker();
    }

    private static void ensureTicker() {
        if (TICKER_REGISTERED) return;
        TICKER_REGISTERED = true;
        FMLCommonHandler.instance().bus().register(new TickHandler());
    }

    @Override
    public String func_71517_b() {
        return "blackcoffin";
    }

    @Override
    public List func_71514_a() {
        return Arrays.asList("hado90", "kurohitsugi", "bc");
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/blackcoffin help";
    }

    /**
     * Suggestions follow the mode-first form: a mode word, then range, cast ticks, half width,
     * height and damage. Second-position suggestions appear only when the first word is a mode
     * word or empty. Range and cast-tick candidates differ for chant and third form.
     */
    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args == null) return null;

        if (args.length == 1) {
            return func_71530_a(args, new String[] {
                "help",
                "normal",
                "slow",
                "cinematic",
                "anime",
                "thirdform",
                "third",
                "form3",
                "3rdform",
                "chant",
                "incantation",
                "fullchant"
            });
        }

        if (args.length == 2) {
            String mode = String.valueOf(args[0]).trim().toLowerCase();
            if ("help".equals(mode) || "?".equals(mode)) return null;
            if (isModeToken(mode) || mode.length() == 0) {
                if (isThirdFormToken(mode)) {
                    return func_71530_a(args, new String[] {"8", "10", "12"});
                }
                if (isChantToken(mode)) {
                    return func_71530_a(args, new String[] {"8", "10", "12"});
                }
                return func_71530_a(args, new String[] {"18", "24", "30"});
            }
        }

        if (args.length == 3) {
            String mode = (args.length > 1) ? String.valueOf(args[0]).trim().toLowerCase() : "";
            if (isThirdFormToken(mode)) {
                return func_71530_a(args, new String[] {"980", "1120", "1280"});
            }
            if (isChantToken(mode)) {
                return func_71530_a(args, new String[] {"760", "880", "1040"});
            }
            return func_71530_a(args, new String[] {"10", "18", "24"});
        }

        if (args.length == 4) {
            return func_71530_a(args, new String[] {"3.2", "3.8", "4.2"});
        }

        if (args.length == 5) {
            return func_71530_a(args, new String[] {"9.0", "10.0", "12.0"});
        }

        if (args.length == 6) {
            return func_71530_a(args, new String[] {"40", "52", "80"});
        }

        return null;
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    /**
     * Only server-side players in a server world may cast. A recognised mode word as the first
     * argument sets the mode and shifts the numeric arguments by one. Each number is parsed with a
     * per-mode default and clamp before queueCast takes over, and a refusal there adds a generic
     * failure message.
     */
    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText("\u00A7cPlayer-only command."));
            return;
        }

        EntityPlayerMP p = (EntityPlayerMP) sender;
        if (!(p.field_70170_p instanceof WorldServer)) {
            p.func_145747_a(new ChatComponentText("\u00A7cServer world unavailable."));
            return;
        }

        // An empty mode is kept as is. queueCast treats anything but exact "normal" as slow, so a
        // bare /blackcoffin uses the cinematic phases, an 18-tick default cast and the normal
        // cooldown and cost.
        String mode = "";
        int argOffset = 0;
        if (args != null && args.length > 0) {
            String first = String.valueOf(args[0]).trim().toLowerCase();
            if ("help".equals(first) || "?".equals(first)) {
                sendUsageLines(sender);
                return;
            }
            if (isSlowToken(first)) {
                mode = "slow";
                argOffset = 1;
            } else if (isNormalToken(first)) {
                mode = "normal";
                argOffset = 1;
            } else if (isThirdFormToken(first)) {
                mode = "thirdform";
                argOffset = 1;
            } else if (isChantToken(first)) {
                mode = "chant";
                argOffset = 1;
            }
        }

        String allowedMode = getAllowedModeForPlayer(p, mode);
        if (allowedMode == null) {
            sendUnlockRequirementMessage(p, mode.length() == 0 ? "normal" : mode);
            return;
        }
        // Range clamps to 4..18 for chant and third form and 4..48 otherwise; cast ticks clamp to
        // 2..1600, 2..1400 or 2..120. Defaults and clamps follow the typed mode, while queueCast
        // receives the allowed mode, which can be lower.
        boolean ok = queueCast(
            p,
            allowedMode,
            parseDoubleSafe(args, argOffset + 0, "thirdform".equals(mode) ? DEFAULT_THIRDFORM_RANGE : "chant".equals(mode) ? DEFAULT_CHANT_RANGE : DEFAULT_RANGE, 4.0D, ("thirdform".equals(mode) || "chant".equals(mode)) ? 18.0D : 48.0D),
            (int) Math.round(parseDoubleSafe(args, argOffset + 1, "thirdform".equals(mode) ? DEFAULT_THIRDFORM_CAST_TICKS : "chant".equals(mode) ? DEFAULT_CHANT_CAST_TICKS : "normal".equals(mode) ? DEFAULT_CAST_TICKS : 18, 2.0D, "thirdform".equals(mode) ? 1600.0D : "chant".equals(mode) ? 1400.0D : 120.0D)),
            (float) parseDoubleSafe(args, argOffset + 2, DEFAULT_HALF_WIDTH, 0.8D, 5.0D),
            (float) parseDoubleSafe(args, argOffset + 3, DEFAULT_HEIGHT, 2.0D, 12.0D),
            (float) parseDoubleSafe(args, argOffset + 4, DEFAULT_DAMAGE, 1.0D, 200000.0D)
        );

        if (!ok) {
            p.func_145747_a(new ChatComponentText("\u00A7cUnable to cast Black Coffin."));
        }
    }

    /**
     * Entry for the hold keybind packet; it is ignored on a client-side world.
     */
    public static void handleHoldPacketAction(EntityPlayerMP p, byte action, int holdTicks, boolean thirdFormModifier) {
        if (p == null || p.field_70170_p == null || p.field_70170_p.field_72995_K) return;
        // 1 = charge update, 2 = cancel, anything else = release
        if (action == 1) {
            updateHeldIncantation(p, holdTicks, thirdFormModifier);
        } else if (action == 2) {
            cancelHeldIncantation(p);
        } else {
            triggerHeldCast(p, holdTicks, thirdFormModifier);
        }
    }

    /**
     * Release of the hold key. Below 40 ticks the charge is dropped. From 80 ticks with chant
     * unlocked, the held job's third-form choice overrides the packet flag and the mode is
     * downgraded if locked. An immediate release is then queued, with damage scaled by charge
     * progress. Between 40 and 79 ticks, or without chant, a normal cast is queued.
     */
    public static boolean triggerHeldCast(EntityPlayerMP p, int holdTicks, boolean thirdFormModifier) {
        if (p == null || p.field_70170_p == null || p.field_70170_p.field_72995_K) return false;
        ensureTicker();
        if (!HexBlackCoffinAPI.canUseBlackCoffinNormal(p)) {
            cancelHeldIncantation(p);
            sendUnlockRequirementMessage(p, "normal");
            return false;
        }

        if (holdTicks < HOLD_NORMAL_THRESHOLD) {
            cancelHeldIncantation(p);
            return false;
        }

        if (holdTicks >= HOLD_CHANT_THRESHOLD && HexBlackCoffinAPI.canUseBlackCoffinChant(p)) {
            // Popping takes the charge out of HELD_JOBS, so no held state is left behind once the
            // release is queued.
            HeldCastJob held = popHeldIncantation(p);

            boolean heldThirdForm = (held != null) ? held.thirdFormMode : thirdFormModifier;
            String requestedMode = heldThirdForm ? "thirdform" : "chant";
            String mode = getAllowedModeForPlayer(p, requestedMode);
            if (mode == null) {
                sendUnlockRequirementMessage(p, requestedMode);
                return false;
            }
            heldThirdForm = "thirdform".equals(mode);
            // A chant released at 400 held ticks gives progress (400 - 40) / 749, about 0.48, so
            // damage is multiplied by about 0.35 + 0.65*0.48 = 0.66.
            float heldProgress = computeHeldReleaseProgress(holdTicks, heldThirdForm);
            return queueCast(
                p,
                mode,
                heldThirdForm ? DEFAULT_THIRDFORM_RANGE : DEFAULT_CHANT_RANGE,
                0,
                DEFAULT_HALF_WIDTH,
                DEFAULT_HEIGHT,
                DEFAULT_DAMAGE,
                0,
                true,
                true,
                heldProgress
            );
        }

        cancelHeldIncantation(p);
        return queueCast(p, "normal", DEFAULT_RANGE, DEFAULT_CAST_TICKS, DEFAULT_HALF_WIDTH, DEFAULT_HEIGHT, DEFAULT_DAMAGE);
    }

    /**
     * Runs on each charge-update packet. Below the chant threshold, or without chant unlocked, it
     * clears the charge. Cooldown and Ki are only previewed here; nothing is spent until release.
     * The first update creates the held job and plays the charge sound. Each call refreshes
     * lastRefreshTick and sends a 10-tick charge effect toward the aim point.
     */
    public static void updateHeldIncantation(EntityPlayerMP p, int holdTicks, boolean thirdFormModifier) {
        if (p == null || p.field_70170_p == null || p.field_70170_p.field_72995_K) return;
        ensureTicker();
        if (!HexBlackCoffinAPI.canUseBlackCoffinChant(p) || holdTicks < HOLD_CHANT_THRESHOLD) {
            cancelHeldIncantation(p);
            return;
        }
        if (!(p.field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) p.field_70170_p;
        long now = getGlobalServerTick(ws);

        boolean thirdFormMode = thirdFormModifier && HexBlackCoffinAPI.canUseBlackCoffinThirdForm(p);
        String mode = thirdFormMode ? "thirdform" : "chant";

        if (isBlackCoffinOnCooldown(p, now)) {
            // On cooldown: drop any held charge; notify only on the chant threshold tick.
            cancelHeldIncantation(p);
            if (holdTicks == HOLD_CHANT_THRESHOLD) {
                String cdMode = getBlackCoffinCooldownMode(p, now);
                if (cdMode == null) cdMode = mode;
                syncBlackCoffinCooldownToClient(p, cdMode, now);
                sendCooldownMessage(p, now);
            }
            return;
        }

        // Not enough Ki for this mode: don't let the charge build; notify only on the chant threshold tick.
        {
            int previewKi = getKiCurSafe(p);
            int previewCost = getKiCostForMode(p, mode);
            if (previewKi >= 0 && previewKi < previewCost) {
                cancelHeldIncantation(p);
                if (holdTicks == HOLD_CHANT_THRESHOLD) {
                    sendKiMessage(p, mode, previewKi, previewCost);
                }
                return;
            }
        }

        boolean created = false;
        boolean modeChanged = false;
        HeldCastJob job = findHeldIncantation(p);
        if (job == null) {
            job = new HeldCastJob();
            job.playerId = p.func_110124_au();
            job.dimension = p.field_71093_bK;
            synchronized (HELD_JOBS) {
                HELD_JOBS.add(job);
            }
            created = true;
            ws.func_72908_a(
                p.field_70165_t,
                p.field_70163_u + p.func_70047_e() - 0.1D,
                p.field_70161_v,
                "hexcolortext:black_coffin_charge",
                1.0F,
                1.0F
            );
        }

        // A matching mode with lines set is a plain refresh that speaks the lines the hold has
        // reached. Otherwise the job is new or the modifier flipped, and seedHeldProgress sets the
        // line index from the hold length without broadcasting, so the new mode's earlier lines
        // are not replayed.
        if (job.thirdFormMode == thirdFormMode && job.incantationLines != null) {
            syncHeldProgress(ws, p, job, holdTicks);
        } else {
            modeChanged = !created;
            configureHeldMode(job, thirdFormMode);
            seedHeldProgress(job, holdTicks, modeChanged);
        }

        // The tick handler drops the job once more than 20 ticks pass without this refresh, so a
        // charge cannot outlive its update packets.
        job.lastRefreshTick = now;

        Vec3 look = p.func_70040_Z();
        double sx = p.field_70165_t;
        double sy = p.field_70163_u + p.func_70047_e() - 0.1D;
        double sz = p.field_70161_v;
        double range = thirdFormMode ? DEFAULT_THIRDFORM_RANGE : DEFAULT_CHANT_RANGE;
        double ex = sx + look.field_72450_a * range;
        double ey = sy + look.field_72448_b * range;
        double ez = sz + look.field_72449_c * range;

        // The aim point snaps to a living entity within about 37 degrees of the look direction
        // (dot 0.80), at 60 percent of its height. Otherwise it is the point range blocks along
        // the look vector from just below eye level.
        EntityLivingBase hinted = findTargetInFront(p, range, 0.80D);
        if (hinted != null) {
            ex = hinted.field_70165_t;
            ey = hinted.field_70121_D.field_72338_b + hinted.field_70131_O * 0.6D;
            ez = hinted.field_70161_v;
        }

        byte chargeStyle = thirdFormMode ? (byte) 2 : (byte) 1;
        broadcastCharge(ws, p, ex, ey, ez, 10, chargeStyle);
    }

    public static void cancelHeldIncantation(EntityPlayerMP p) {
        if (p == null) return;
        removeHeldIncantation(p.func_110124_au());
    }

    public static boolean triggerScriptCast(EntityPlayerMP p, String mode, double range, int castTicks, float halfWidth, float height, float damage, int prechargeTicks, boolean skipCharge, boolean immediateRelease) {
        return triggerScriptCast(p, mode, range, castTicks, halfWidth, height, damage, prechargeTicks, skipCharge, immediateRelease, 1.0F);
    }

    /**
     * Entry for scripted casts. Any mode other than chant, thirdform or third becomes normal, and
     * zero or negative sizes, range, ticks and damage fall back to defaults. prechargeTicks,
     * skipCharge and immediateRelease pass through unchanged.
     */
    public static boolean triggerScriptCast(EntityPlayerMP p, String mode, double range, int castTicks, float halfWidth, float height, float damage, int prechargeTicks, boolean skipCharge, boolean immediateRelease, float heldReleaseProgress) {
        if (p == null || p.field_70170_p == null || p.field_70170_p.field_72995_K) return false;
        String safeMode = mode == null ? "normal" : mode.toLowerCase();
        if (!"chant".equals(safeMode) && !"thirdform".equals(safeMode) && !"third".equals(safeMode)) safeMode = "normal";
        if ("third".equals(safeMode)) safeMode = "thirdform";
        double safeRange = range > 0.0D ? range : DEFAULT_RANGE;
        int safeCastTicks = castTicks > 0 ? castTicks : DEFAULT_CAST_TICKS;
        float safeHalfWidth = halfWidth > 0.0F ? halfWidth : DEFAULT_HALF_WIDTH;
        float safeHeight = height > 0.0F ? height : DEFAULT_HEIGHT;
        float safeDamage = damage > 0.0F ? damage : DEFAULT_DAMAGE;
        return queueCast(p, safeMode, safeRange, safeCastTicks, safeHalfWidth, safeHeight, safeDamage, prechargeTicks, skipCharge, immediateRelease, heldReleaseProgress);
    }

    private static boolean queueCast(EntityPlayerMP p, String mode, double range, int castTicks, float halfWidth, float height, float damage) {
        return queueCast(p, mode, range, castTicks, halfWidth, height, damage, 0, false, false, 1.0F);
    }

    private static boolean queueCast(EntityPlayerMP p, String mode, double range, int castTicks, float halfWidth, float height, float damage, int prechargeTicks) {
        return queueCast(p, mode, range, castTicks, halfWidth, height, damage, prechargeTicks, false, false, 1.0F);
    }

    private static boolean queueCast(EntityPlayerMP p, String mode, double range, int castTicks, float halfWidth, float height, float damage, int prechargeTicks, boolean skipCharge, boolean immediateRelease) {
        return queueCast(p, mode, range, castTicks, halfWidth, height, damage, prechargeTicks, skipCharge, immediateRelease, 1.0F);
    }

    /**
     * Checks run in a fixed order: unlock, cooldown, Ki deduction, then cooldown start. A refused
     * cast therefore costs nothing, while one that passes is charged and put on cooldown before
     * any job exists. After that it derives timings and damage, picks an aim point, sends effects
     * and replaces the player's existing job. It returns false only for the early refusals.
     */
    private static boolean queueCast(EntityPlayerMP p, String mode, double range, int castTicks, float halfWidth, float height, float damage, int prechargeTicks, boolean skipCharge, boolean immediateRelease, float heldReleaseProgress) {
        if (p == null || !(p.field_70170_p instanceof WorldServer)) return false;
        ensureTicker();

        String allowedMode = getAllowedModeForPlayer(p, mode);
        if (allowedMode == null) {
            sendUnlockRequirementMessage(p, mode);
            return false;
        }
        mode = allowedMode;

        // Cooldown uses the global tick, while the cast timeline below uses the player's own world
        // tick, the same clock the tick handler reads for the job.
        long nowCooldown = getGlobalServerTick((WorldServer) p.field_70170_p);
        if (isBlackCoffinOnCooldown(p, nowCooldown)) {
            String cdMode = getBlackCoffinCooldownMode(p, nowCooldown);
            if (cdMode == null) cdMode = mode;
            syncBlackCoffinCooldownToClient(p, cdMode, nowCooldown);
            sendCooldownMessage(p, nowCooldown);
            return false;
        }

        // Ki cost is taken when the cast starts.
        if (!consumeKiForMode(p, mode)) {
            return false;
        }

        startBlackCoffinCooldown(p, mode, nowCooldown);

        boolean chantMode = "chant".equals(mode);
        boolean thirdFormMode = "thirdform".equals(mode);
        // An incantation means lines will be spoken, and an immediate release skips them. slowMode
        // is true for every mode except exact "normal", including empty and slow.
        boolean incantationMode = (chantMode || thirdFormMode) && !immediateRelease;
        boolean slowMode = incantationMode || !"normal".equals(mode);
        // The chant and third form are never shorter than their computed minimum, so their
        // defaults become 789 and 1084 ticks.
        if (chantMode) {
            int minimumChantTicks = minimumIncantationCastTicks(CHANT_LINES, CHANT_WARMUP_TICKS, CHANT_LINE_INTERVAL, CHANT_PRE_TRIGGER_TICKS, CHANT_FINAL_LEAD_TICKS);
            castTicks = Math.max(castTicks, minimumChantTicks);
        }
        if (thirdFormMode) {
            int minimumThirdFormTicks = minimumIncantationCastTicks(THIRDFORM_LINES, THIRDFORM_WARMUP_TICKS, THIRDFORM_LINE_INTERVAL, THIRDFORM_PRE_TRIGGER_TICKS, THIRDFORM_FINAL_LEAD_TICKS);
            castTicks = Math.max(castTicks, minimumThirdFormTicks);
        }

        // Mode multipliers apply only to the exact default damage, and the attribute-based value
        // then replaces the result when larger. A chant with default 40 gives 52, and an attribute
        // sum of 10000 lifts that to 160. Held-release scaling comes last, so an early release
        // scales the raised value.
        damage = applyCasterDamageScaling(p, damage, chantMode, thirdFormMode);
        if (immediateRelease && (chantMode || thirdFormMode)) {
            damage = applyHeldReleaseDamageScaling(damage, thirdFormMode, heldReleaseProgress);
        }

        // Precharge backdates the cast start for incantations, capped at castTicks - 2. A chant
        // with castTicks 789 and precharge 100 starts 100 ticks ago and ends 689 ticks from now.
        int effectivePrechargeTicks = 0;
        if (incantationMode) {
            effectivePrechargeTicks = Math.max(0, prechargeTicks);
            int maxPrecharge = Math.max(0, castTicks - 2);
            if (effectivePrechargeTicks > maxPrecharge) effectivePrechargeTicks = maxPrecharge;
        }

        float halfDepth = Math.max(1.05F, halfWidth * 0.92F);
        int formTicks = thirdFormMode ? THIRDFORM_FORM_TICKS : (chantMode ? CHANT_FORM_TICKS : (slowMode ? DEFAULT_FORM_TICKS : NORMAL_FORM_TICKS));
        int sealTicks = thirdFormMode ? THIRDFORM_SEAL_TICKS : (chantMode ? CHANT_SEAL_TICKS : (slowMode ? DEFAULT_SEAL_TICKS : NORMAL_SEAL_TICKS));
        int burstTicks = thirdFormMode ? THIRDFORM_BURST_TICKS : (chantMode ? CHANT_BURST_TICKS : (slowMode ? DEFAULT_BURST_TICKS : NORMAL_BURST_TICKS));
        int postSealTicks = thirdFormMode ? THIRDFORM_POST_SEAL_TICKS : (chantMode ? CHANT_POST_SEAL_TICKS : (slowMode ? DEFAULT_POST_SEAL_TICKS : NORMAL_POST_SEAL_TICKS));

        WorldServer ws = (WorldServer) p.field_70170_p;
        long now = ws.func_82737_E();
        // An immediate release puts both start and end at now, so the tick handler forms the
        // coffin on its next pass.
        long castStartTick = immediateRelease ? now : (now - effectivePrechargeTicks);
        long castEndTick = immediateRelease ? now : (castStartTick + castTicks);
        // Length of the charge effect, at least 2 ticks even when the end is now.
        int remainingChargeTicks = (int) Math.max(2L, castEndTick - now);

        Vec3 look = p.func_70040_Z();
        double sx = p.field_70165_t;
        double sy = p.field_70163_u + p.func_70047_e() - 0.1D;
        double sz = p.field_70161_v;
        double ex = sx + look.field_72450_a * range;
        double ey = sy + look.field_72448_b * range;
        double ez = sz + look.field_72449_c * range;

        EntityLivingBase hinted = findTargetInFront(p, range, 0.80D);
        if (hinted != null) {
            ex = hinted.field_70165_t;
            ey = hinted.field_70121_D.field_72338_b + hinted.field_70131_O * 0.6D;
            ez = hinted.field_70161_v;
        }

        byte chargeStyle = (byte) 0;
        if (thirdFormMode) {
            chargeStyle = (byte) 2;
        } else if (chantMode) {
            chargeStyle = (byte) 1;
        }

        // An immediate chant or third-form release announces the trigger line at once, because no
        // incantation runs for that job.
        if (immediateRelease && (chantMode || thirdFormMode)) {
            broadcastTriggerLine(ws, p, thirdFormMode);
        }
        // skipCharge suppresses both the charge packet and the charge sound; held releases pass
        // true.
        if (!skipCharge) {
            broadcastCharge(ws, p, ex, ey, ez, remainingChargeTicks, chargeStyle);
            ws.func_72908_a(sx, sy, sz, "hexcolortext:black_coffin_charge", 1.0F, 1.0F);
        }

        CastJob job = new CastJob();
        job.playerId = p.func_110124_au();
        job.dimension = p.field_71093_bK;
        job.castStartTick = castStartTick;
        job.castEndTick = castEndTick;
        job.range = range;
        job.halfWidth = halfWidth;
        job.halfDepth = halfDepth;
        job.height = height;
        job.damage = damage;
        job.aimX = ex;
        job.aimY = ey;
        job.aimZ = ez;
        job.formTicks = formTicks;
        job.sealTicks = sealTicks;
        job.burstTicks = burstTicks;
        job.postSealTicks = postSealTicks;
        job.hitPadXZ = DEFAULT_HIT_PAD_XZ;
        job.hitPadY = DEFAULT_HIT_PAD_Y;
        job.slowMode = slowMode;
        job.chantMode = chantMode;
        job.thirdFormMode = thirdFormMode;
        job.incantationMode = incantationMode;
        job.renderCasterCoffin = false;
        job.targetOnlyDamage = false;

        // initializeIncantationProgress overwrites nextChantTick from castStartTick, so lines
        // covered by precharge count as already spoken and are not broadcast.
        if (incantationMode) {
            job.nextChantTick = now + (thirdFormMode ? THIRDFORM_WARMUP_TICKS : CHANT_WARMUP_TICKS);
            job.chantLaunchTick = Long.MAX_VALUE;
            job.incantationLines = thirdFormMode ? THIRDFORM_LINES : CHANT_LINES;
            job.chantWarmupTicks = thirdFormMode ? THIRDFORM_WARMUP_TICKS : CHANT_WARMUP_TICKS;
            job.chantLineInterval = thirdFormMode ? THIRDFORM_LINE_INTERVAL : CHANT_LINE_INTERVAL;
            job.chantPreTriggerTicks = thirdFormMode ? THIRDFORM_PRE_TRIGGER_TICKS : CHANT_PRE_TRIGGER_TICKS;
            job.chantFinalLeadTicks = thirdFormMode ? THIRDFORM_FINAL_LEAD_TICKS : CHANT_FINAL_LEAD_TICKS;
            initializeIncantationProgress(job, now);
        }

        // Replaces any earlier job from the same player, so a new cast cancels one still in
        // progress even though that one's Ki and cooldown were spent.
        synchronized (JOBS) {
            Iterator<CastJob> it = JOBS.iterator();
            while (it.hasNext()) {
                CastJob old = it.next();
                if (old == null) continue;
                if (p.func_110124_au().equals(old.playerId)) {
                    it.remove();
                }
            }
            JOBS.add(job);
        }

        // Immediate releases get no start message.
        if (!immediateRelease) {
            String startPrefix = thirdFormMode ? HEX_THIRDFORM_PREFIX : (chantMode ? HEX_CHANT_PREFIX : HEX_PREFIX);
            String startSuffix = thirdFormMode ? " \u00A75(close-range shared box / 3rd form)"
                : (chantMode ? " \u00A75(close-range shared box / chant)"
                : (slowMode ? " \u00A75(cinematic build)"
                : ""));
            p.func_145747_a(new ChatComponentText(startPrefix + "\u00A77Casting" + startSuffix + "\u00A77... \u00A78(Use \u00A77/blackcoffin help\u00A78 for modes)"));
        }
        return true;
    }

    private static float clamp01(float v) {
        if (v < 0.0F) return 0.0F;
        if (v > 1.0F) return 1.0F;
        return v;
    }

    /**
     * Fraction of the precharge window already held, clamped to 0..1; with a window of 0 or less
     * it returns full progress.
     */
    private static float computeHeldReleaseProgress(int holdTicks, boolean thirdFormMode) {
        int prechargeTicks = Math.max(0, holdTicks - HOLD_NORMAL_THRESHOLD);
        int window = thirdFormMode ? getHeldThirdFormChargeTicks() : getHeldChantChargeTicks();
        if (window <= 0) return 1.0F;
        return clamp01((float) prechargeTicks / (float) window);
    }

    /**
     * Linear between the mode's minimum factor and 1; a third form at progress 0.5 gets 0.5 +
     * 0.5*0.5 = 0.75 of the damage.
     */
    private static float applyHeldReleaseDamageScaling(float damage, boolean thirdFormMode, float progress) {
        float minFactor = thirdFormMode ? THIRDFORM_RELEASE_MIN_FACTOR : CHANT_RELEASE_MIN_FACTOR;
        float factor = minFactor + (1.0F - minFactor) * clamp01(progress);
        return damage * factor;
    }

    /**
     * Only one multiplier can apply, because the mode string makes chantMode and thirdFormMode
     * exclusive.
     */
    private static float applyCasterDamageScaling(EntityPlayerMP p, float damage, boolean chantMode, boolean thirdFormMode) {
        if (chantMode && damage == DEFAULT_DAMAGE) {
            damage *= CHANT_DAMAGE_MULT;
        }
        if (thirdFormMode && damage == DEFAULT_DAMAGE) {
            damage *= THIRDFORM_DAMAGE_MULT;
        }

        float dbcScaled = computeDbcScaledDamage(p);
        if (dbcScaled > damage) {
            damage = dbcScaled;
        }
        return damage;
    }

    /**
     * Reads effective constitution and willpower, treating failures and negatives as zero. It
     * returns 0 when their sum is zero or the result is not finite, so the caller keeps its own
     * damage. Results are capped at 2,000,000.
     */
    private static float computeDbcScaledDamage(EntityPlayerMP p) {
        if (p == null) return 0.0F;

        double con = 0.0D;
        double wil = 0.0D;

        try { con = HexDBCProcDamageProvider.getConstitutionEffective(p); } catch (Throwable ignored) {}
        try { wil = HexDBCProcDamageProvider.getWillPowerEffective(p); } catch (Throwable ignored) {}

        double sum = Math.max(0.0D, con) + Math.max(0.0D, wil);
        if (sum <= 0.0D) return 0.0F;

        double scaled = DBC_DAMAGE_BASE_ADD
            + sum * DBC_DAMAGE_CON_WIL_LINEAR
            + Math.sqrt(sum) * DBC_DAMAGE_CON_WIL_SQRT;

        if (Double.isNaN(scaled) || Double.isInfinite(scaled)) return 0.0F;
        if (scaled < 0.0D) scaled = 0.0D;
        if (scaled > 2000000.0D) scaled = 2000000.0D;
        return (float) scaled;
    }

    /**
     * Points the held job at the chosen line set and timings and parks nextChantTick and
     * triggerReadyTick at Long.MAX_VALUE. On the held path, syncHeldProgress advances lines from
     * the hold length instead.
     */
    private static void configureHeldMode(HeldCastJob job, boolean thirdFormMode) {
        if (job == null) return;
        job.thirdFormMode = thirdFormMode;
        job.chantMode = !thirdFormMode;
        job.incantationLines = thirdFormMode ? THIRDFORM_LINES : CHANT_LINES;
        job.chantWarmupTicks = thirdFormMode ? THIRDFORM_WARMUP_TICKS : CHANT_WARMUP_TICKS;
        job.chantLineInterval = thirdFormMode ? THIRDFORM_LINE_INTERVAL : CHANT_LINE_INTERVAL;
        job.chantPreTriggerTicks = thirdFormMode ? THIRDFORM_PRE_TRIGGER_TICKS : CHANT_PRE_TRIGGER_TICKS;
        job.nextChantTick = Long.MAX_VALUE;
        job.triggerReadyTick = Long.MAX_VALUE;
    }

    /**
     * Sets chantIndex and chantTriggerSent from the hold length without broadcasting. Precharge is
     * holdTicks - 40, clamped to the window. For the chant, 200 held ticks give precharge 160 and
     * index (160 - 58) / 58 + 1 = 2, so the next sync speaks from the third line.
     */
    private static void seedHeldProgress(HeldCastJob job, int holdTicks, boolean preservePercentOnly) {
        if (job == null) return;
        int prechargeTicks = Math.max(0, holdTicks - HOLD_NORMAL_THRESHOLD);
        int window = job.thirdFormMode ? getHeldThirdFormChargeTicks() : getHeldChantChargeTicks();
        if (window < 1) window = 1;
        if (prechargeTicks > window) prechargeTicks = window;

        int lineCount = (job.incantationLines == null) ? 0 : job.incantationLines.length;
        int warmup = Math.max(0, job.chantWarmupTicks);
        int lineInterval = Math.max(1, job.chantLineInterval);
        int preTrigger = Math.max(0, job.chantPreTriggerTicks);
        int linesTicks = lineCount * lineInterval;
        int triggerAt = warmup + linesTicks + preTrigger;

        if (prechargeTicks < warmup) {
            job.chantIndex = 0;
            job.chantTriggerSent = false;
            return;
        }

        int targetIndex = 0;
        if (prechargeTicks < warmup + linesTicks) {
            targetIndex = ((prechargeTicks - warmup) / lineInterval) + 1;
            if (targetIndex < 0) targetIndex = 0;
            if (targetIndex > lineCount) targetIndex = lineCount;
            job.chantIndex = targetIndex;
            job.chantTriggerSent = false;
        } else {
            job.chantIndex = lineCount;
            job.chantTriggerSent = prechargeTicks >= triggerAt;
        }
    }

    /**
     * Broadcasts every line between the current index and the one the hold has reached. It then
     * sends the trigger line once precharge passes warmup + lines + pre-trigger. For the chant,
     * 100 held ticks give precharge 60, past the 58 warmup, so line one goes out. The trigger
     * comes at 58 + 638 + 43 = 739, inside the 749-tick window.
     */
    private static void syncHeldProgress(WorldServer ws, EntityPlayerMP caster, HeldCastJob job, int holdTicks) {
        if (ws == null || caster == null || job == null) return;
        int prechargeTicks = Math.max(0, holdTicks - HOLD_NORMAL_THRESHOLD);
        int window = job.thirdFormMode ? getHeldThirdFormChargeTicks() : getHeldChantChargeTicks();
        if (window < 1) window = 1;
        if (prechargeTicks > window) prechargeTicks = window;

        int lineCount = (job.incantationLines == null) ? 0 : job.incantationLines.length;
        int warmup = Math.max(0, job.chantWarmupTicks);
        int lineInterval = Math.max(1, job.chantLineInterval);
        int preTrigger = Math.max(0, job.chantPreTriggerTicks);
        int linesTicks = lineCount * lineInterval;
        int targetIndex = 0;

        if (prechargeTicks >= warmup && lineCount > 0) {
            if (prechargeTicks < warmup + linesTicks) {
                targetIndex = ((prechargeTicks - warmup) / lineInterval) + 1;
                if (targetIndex < 0) targetIndex = 0;
                if (targetIndex > lineCount) targetIndex = lineCount;
            } else {
                targetIndex = lineCount;
            }
        }

        // The index only moves forward, so a line is never repeated within one held job.
        if (targetIndex > job.chantIndex) {
            for (int i = job.chantIndex; i < targetIndex && i < lineCount; i++) {
                broadcastChantLine(ws, caster, job.incantationLines[i], job.thirdFormMode);
            }
            job.chantIndex = targetIndex;
        }

        int triggerAt = warmup + linesTicks + preTrigger;
        if (!job.chantTriggerSent && prechargeTicks >= triggerAt) {
            broadcastTriggerLine(ws, caster, job.thirdFormMode);
            job.chantTriggerSent = true;
        }
    }

    /**
     * Token checks trim and lower-case their input, so " Chant " matches.
     */
    private static boolean isChantToken(String s) {
        if (s == null) return false;
        s = s.trim().toLowerCase();
        return "chant".equals(s) || "incantation".equals(s) || "fullchant".equals(s);
    }

    private static boolean isThirdFormToken(String s) {
        if (s == null) return false;
        s = s.trim().toLowerCase();
        return "thirdform".equals(s) || "third".equals(s) || "form3".equals(s) || "3rdform".equals(s);
    }

    private static boolean isSlowToken(String s) {
        if (s == null) return false;
        s = s.trim().toLowerCase();
        return "slow".equals(s) || "cinematic".equals(s) || "anime".equals(s);
    }

    private static boolean isNormalToken(String s) {
        if (s == null) return false;
        s = s.trim().toLowerCase();
        return "normal".equals(s) || "default".equals(s);
    }

    private static boolean isModeToken(String s) {
        return isNormalToken(s) || isSlowToken(s) || isChantToken(s) || isThirdFormToken(s);
    }

    private static void sendUsageLines(ICommandSender sender) {
        if (sender == null) return;
        sender.func_145747_a(new ChatComponentText(HEX_PREFIX + "\u00A77Usage:"));
        sender.func_145747_a(new ChatComponentText("\u00A77/blackcoffin \u00A7bnormal \u00A77[range] [castTicks] [halfWidth] [height] [damage] \u00A78- target coffin; shared if caster is close"));
        sender.func_145747_a(new ChatComponentText("\u00A77/blackcoffin \u00A75slow \u00A77[range] [castTicks] [halfWidth] [height] [damage] \u00A78- cinematic coffin; shared if caster is close"));
        sender.func_145747_a(new ChatComponentText("\u00A77/blackcoffin \u00A7dchant \u00A77[range] [castTicks] [halfWidth] [height] [damage] \u00A78- canon chant with shared box when caster is close"));
        sender.func_145747_a(new ChatComponentText("\u00A77/blackcoffin \u00A75thirdform \u00A77[range] [castTicks] [halfWidth] [height] [damage] \u00A78- alternate incantation with shared box when caster is close"));
        sender.func_145747_a(new ChatComponentText("\u00A77Examples: \u00A7b/blackcoffin\u00A77, \u00A7b/blackcoffin slow\u00A77, \u00A7b/bc chant 8 760 3.2 9.0 46\u00A77, \u00A7b/bc thirdform 8 980 3.2 9.0 52"));
        sender.func_145747_a(new ChatComponentText("\u00A77Keybind: hold \u00A7bBlack Coffin Charge\u00A77 for 2s = normal; keep holding to precharge \u00A7dchant\u00A77, or hold \u00A75Black Coffin 3rd Form Modifier\u00A77 to precharge 3rd form."));
        sender.func_145747_a(new ChatComponentText("\u00A78Aliases: \u00A77/hado90 \u00A78| \u00A77/kurohitsugi \u00A78| \u00A77/bc"));
    }

    /**
     * Returns def for a missing index or unparsable text. Parsed values are clamped, so a range of
     * 500 with a max of 48 becomes 48.
     */
    private static double parseDoubleSafe(String[] args, int idx, double def, double min, double max) {
        if (args == null || idx < 0 || idx >= args.length) return def;
        try {
            double v = Double.parseDouble(args[idx]);
            if (v < min) v = min;
            if (v > max) v = max;
            return v;
        } catch (Throwable ignored) {
            return def;
        }
    }

    /**
     * Sends to clients within 96 blocks of the caster in the world's dimension; skipped while the
     * channel is unset.
     */
    private static void broadcastCharge(WorldServer ws, EntityPlayerMP caster, double aimX, double aimY, double aimZ, int castTicks, byte chargeStyle) {
        if (HexFracNet.CHANNEL == null || ws == null || caster == null) return;
        PacketBlackCoffinChargeFX pkt = new PacketBlackCoffinChargeFX(caster.func_145782_y(), aimX, aimY, aimZ, castTicks, chargeStyle);
        HexFracNet.CHANNEL.sendToAllAround(
            pkt,
            new NetworkRegistry.TargetPoint(
                ws.field_73011_w.field_76574_g,
                caster.field_70165_t,
                caster.field_70163_u,
                caster.field_70161_v,
                96.0D
            )
        );
    }

    /**
     * Uses the packet's other constructor, with a leading 1 and a 4-tick length, and is sent when
     * the coffin starts.
     */
    private static void broadcastDischarge(WorldServer ws, EntityPlayerMP caster, double ex, double ey, double ez) {
        if (HexFracNet.CHANNEL == null || ws == null || caster == null) return;
        PacketBlackCoffinChargeFX pkt = new PacketBlackCoffinChargeFX((byte) 1, caster.func_145782_y(), ex, ey, ez, 4);
        HexFracNet.CHANNEL.sendToAllAround(
            pkt,
            new NetworkRegistry.TargetPoint(
                ws.field_73011_w.field_76574_g,
                caster.field_70165_t,
                caster.field_70163_u,
                caster.field_70161_v,
                96.0D
            )
        );
    }

    /**
     * Centred on the coffin itself rather than the caster, with the same 96-block reach.
     */
    private static void broadcastCoffin(WorldServer ws, double x, double y, double z, float halfWidth, float halfDepth, float height, int formTicks, int sealTicks, int postSealTicks, int burstTicks) {
        if (HexFracNet.CHANNEL == null || ws == null) return;
        PacketBlackCoffinFX pkt = new PacketBlackCoffinFX(x, y, z, halfWidth, halfDepth, height, formTicks, sealTicks, postSealTicks, burstTicks);
        HexFracNet.CHANNEL.sendToAllAround(
            pkt,
            new NetworkRegistry.TargetPoint(ws.field_73011_w.field_76574_g, x, y, z, 96.0D)
        );
    }

    /**
     * Searches living entities in the caster's box grown by range horizontally and 0.6*range
     * vertically. It skips the caster, dead entities, those failing func_70067_L, and any beyond
     * range of the eye or with a dot below minDot. The score dot*1000 - dist lets angle dominate:
     * a target at dot 0.99 and 20 blocks scores 970, beating one at 0.95 and 3 blocks (947).
     */
    private static EntityLivingBase findTargetInFront(EntityPlayer caster, double range, double minDot) {
        if (caster == null || caster.field_70170_p == null) return null;
        Vec3 look = caster.func_70040_Z();
        double eyeX = caster.field_70165_t;
        double eyeY = caster.field_70163_u + caster.func_70047_e();
        double eyeZ = caster.field_70161_v;
        AxisAlignedBB box = caster.field_70121_D.func_72314_b(range, range * 0.6D, range);
        List<EntityLivingBase> list = caster.field_70170_p.func_72872_a(EntityLivingBase.class, box);

        EntityLivingBase best = null;
        double bestScore = -999999.0D;
        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase e = list.get(i);
            if (e == null || e == caster || e.field_70128_L || !e.func_70067_L()) continue;

            double tx = e.field_70165_t - eyeX;
            double ty = (e.field_70121_D.field_72338_b + e.field_70131_O * 0.5D) - eyeY;
            double tz = e.field_70161_v - eyeZ;
            double dist = Math.sqrt(tx * tx + ty * ty + tz * tz);
            if (dist < 0.001D || dist > range) continue;

            double nx = tx / dist;
            double ny = ty / dist;
            double nz = tz / dist;
            double dot = nx * look.field_72450_a + ny * look.field_72448_b + nz * look.field_72449_c;
            if (dot < minDot) continue;

            double score = dot * 1000.0D - dist;
            if (score > bestScore) {
                bestScore = score;
                best = e;
            }
        }
        return best;
    }


    /**
     * Warmup, all line gaps, pre-trigger and final lead plus 16 spare ticks: 789 for the chant and
     * 1084 for the third form.
     */
    private static int minimumIncantationCastTicks(String[] lines, int warmupTicks, int lineInterval, int preTriggerTicks, int finalLeadTicks) {
        int count = (lines == null) ? 0 : lines.length;
        return warmupTicks + (count * lineInterval) + preTriggerTicks + finalLeadTicks + 16;
    }

    /**
     * Rebuilds chant progress for a backdated start. Before warmup, the first line is due at start
     * + warmup. Inside the lines, it marks those whose times have passed and schedules the next.
     * After them it waits for the trigger, and beyond that it marks the trigger sent and sets the
     * launch tick. A chant precharge of 100 gives index 1, with the second line due 16 ticks from
     * now.
     */
    private static void initializeIncantationProgress(CastJob c, long now) {
        if (c == null || !c.incantationMode) return;
        int lineCount = (c.incantationLines == null) ? 0 : c.incantationLines.length;
        long elapsed = Math.max(0L, now - c.castStartTick);

        long warmup = c.chantWarmupTicks;
        long lineInterval = c.chantLineInterval;
        long linesEnd = warmup + ((long) lineCount * lineInterval);
        long triggerReady = linesEnd + c.chantPreTriggerTicks;
        long launchTime = triggerReady + c.chantFinalLeadTicks;

        c.chantIndex = 0;
        c.chantTriggerSent = false;
        c.nextChantTick = c.castStartTick + warmup;
        c.chantLaunchTick = Long.MAX_VALUE;

        if (elapsed < warmup) return;

        if (elapsed < linesEnd) {
            int linesDone = (int) ((elapsed - warmup) / lineInterval) + 1;
            if (linesDone < 0) linesDone = 0;
            if (linesDone > lineCount) linesDone = lineCount;
            c.chantIndex = linesDone;
            c.nextChantTick = c.castStartTick + warmup + ((long) linesDone * lineInterval);
            return;
        }

        c.chantIndex = lineCount;
        if (elapsed < triggerReady) {
            // tickChant adds the pre-trigger wait on top of this tick, so the trigger lands at
            // start + linesEnd + pre-trigger.
            c.nextChantTick = c.castStartTick + linesEnd;
            return;
        }

        c.chantTriggerSent = true;
        c.nextChantTick = Long.MAX_VALUE;
        c.chantLaunchTick = c.castStartTick + launchTime;
    }

    /**
     * Matches player id and current dimension, so after a dimension change the old charge is not
     * found and a new one is created. removeHeldIncantation matches the id alone.
     */
    private static HeldCastJob findHeldIncantation(EntityPlayerMP p) {
        if (p == null) return null;
        synchronized (HELD_JOBS) {
            for (int i = 0; i < HELD_JOBS.size(); i++) {
                HeldCastJob h = HELD_JOBS.get(i);
                if (h == null) continue;
                if (p.field_71093_bK == h.dimension && p.func_110124_au().equals(h.playerId)) return h;
            }
        }
        return null;
    }

    private static HeldCastJob popHeldIncantation(EntityPlayerMP p) {
        if (p == null) return null;
        synchronized (HELD_JOBS) {
            for (int i = 0; i < HELD_JOBS.size(); i++) {
                HeldCastJob h = HELD_JOBS.get(i);
                if (h == null) continue;
                if (p.field_71093_bK == h.dimension && p.func_110124_au().equals(h.playerId)) {
                    HELD_JOBS.remove(i);
                    return h;
                }
            }
        }
        return null;
    }

    /**
     * Removes every entry for the id in any dimension, and any null entries it passes.
     */
    private static void removeHeldIncantation(UUID id) {
        if (id == null) return;
        synchronized (HELD_JOBS) {
            Iterator<HeldCastJob> it = HELD_JOBS.iterator();
            while (it.hasNext()) {
                HeldCastJob h = it.next();
                if (h == null || id.equals(h.playerId)) it.remove();
            }
        }
    }

    private static void tickHeldIncantation(WorldServer ws, EntityPlayerMP caster, HeldCastJob h, long now) {
        if (ws == null || caster == null || h == null) return;
        if (h.nextChantTick == Long.MAX_VALUE) return;
        if (now < h.nextChantTick) return;

        int lineCount = (h.incantationLines == null) ? 0 : h.incantationLines.length;
        if (h.chantIndex < lineCount) {
            broadcastChantLine(ws, caster, h.incantationLines[h.chantIndex], h.thirdFormMode);
            h.chantIndex++;
            if (h.chantIndex >= lineCount) {
                h.triggerReadyTick = now + h.chantPreTriggerTicks;
                h.nextChantTick = h.triggerReadyTick;
            } else {
                h.nextChantTick = now + h.chantLineInterval;
            }
            return;
        }

        if (!h.chantTriggerSent && now >= h.triggerReadyTick) {
            broadcastTriggerLine(ws, caster, h.thirdFormMode);
            h.chantTriggerSent = true;
            h.nextChantTick = Long.MAX_VALUE;
        }
    }

    /**
     * Looks only in the given world's player list, so a caster who left that dimension is not
     * found and the tick handler drops the job.
     */
    private static EntityPlayerMP findPlayer(WorldServer ws, UUID id) {
        if (ws == null || id == null) return null;
        List<EntityPlayer> players = ws.field_73010_i;
        for (int i = 0; i < players.size(); i++) {
            EntityPlayer player = players.get(i);
            if (player instanceof EntityPlayerMP && id.equals(player.func_110124_au())) {
                return (EntityPlayerMP) player;
            }
        }
        return null;
    }

    private static String chantStyled(String line, boolean thirdFormMode) {
        String prefix = thirdFormMode ? HEX_THIRDFORM_OPEN : HEX_CHANT_OPEN;
        String suffix = thirdFormMode ? HEX_THIRDFORM_CLOSE : HEX_CHANT_CLOSE;
        return prefix + line + suffix;
    }

    /**
     * The caster always gets the line, as do other players in the same dimension within 48 blocks;
     * the trigger line reaches 64 blocks.
     */
    private static void broadcastChantLine(WorldServer ws, EntityPlayerMP caster, String line, boolean thirdFormMode) {
        if (ws == null || caster == null || line == null || line.isEmpty()) return;
        ChatComponentText msg = new ChatComponentText(chantStyled(line, thirdFormMode));
        caster.func_145747_a(msg);
        List<EntityPlayer> players = ws.field_73010_i;
        double maxDistSq = 48.0D * 48.0D;
        for (int i = 0; i < players.size(); i++) {
            EntityPlayer player = players.get(i);
            if (!(player instanceof EntityPlayerMP)) continue;
            EntityPlayerMP other = (EntityPlayerMP) player;
            if (other == caster || other.field_71093_bK != caster.field_71093_bK) continue;
            double dx = other.field_70165_t - caster.field_70165_t;
            double dy = other.field_70163_u - caster.field_70163_u;
            double dz = other.field_70161_v - caster.field_70161_v;
            if (dx * dx + dy * dy + dz * dz <= maxDistSq) {
                other.func_145747_a(msg);
            }
        }
    }

    private static void broadcastTriggerLine(WorldServer ws, EntityPlayerMP caster, boolean thirdFormMode) {
        if (ws == null || caster == null) return;
        ChatComponentText msg = new ChatComponentText(thirdFormMode ? HEX_THIRDFORM_TRIGGER : HEX_CHANT_TRIGGER);
        caster.func_145747_a(msg);
        List<EntityPlayer> players = ws.field_73010_i;
        double maxDistSq = 64.0D * 64.0D;
        for (int i = 0; i < players.size(); i++) {
            EntityPlayer player = players.get(i);
            if (!(player instanceof EntityPlayerMP)) continue;
            EntityPlayerMP other = (EntityPlayerMP) player;
            if (other == caster || other.field_71093_bK != caster.field_71093_bK) continue;
            double dx = other.field_70165_t - caster.field_70165_t;
            double dy = other.field_70163_u - caster.field_70163_u;
            double dz = other.field_70161_v - caster.field_70161_v;
            if (dx * dx + dy * dy + dz * dz <= maxDistSq) {
                other.func_145747_a(msg);
            }
        }
    }

    /**
     * Per-tick driver of a queued incantation. Each due tick sends one line and schedules the next
     * one interval later. After the last line, that gap plus the pre-trigger wait pass before the
     * trigger, which sets launch final-lead ticks later. With no precharge, the chant's last line
     * falls at 638, the trigger at 739 and launch at 773, and the coffin then waits for
     * castEndTick at 789.
     */
    private static void tickChant(WorldServer ws, EntityPlayerMP caster, CastJob c, long now) {
        if (!c.incantationMode || ws == null || caster == null || c.coffinStarted) return;
        // A next tick of zero or less is treated as unset and replaced by the warmup time.
        if (c.nextChantTick <= 0L) {
            c.nextChantTick = c.castStartTick + c.chantWarmupTicks;
        }
        if (now < c.nextChantTick) return;

        int lineCount = (c.incantationLines == null) ? 0 : c.incantationLines.length;
        if (c.chantIndex < lineCount) {
            broadcastChantLine(ws, caster, c.incantationLines[c.chantIndex], c.thirdFormMode);
            c.chantIndex++;
            c.nextChantTick = now + c.chantLineInterval;
            return;
        }

        if (!c.chantTriggerSent) {
            if (now < c.nextChantTick + c.chantPreTriggerTicks) return;
            broadcastTriggerLine(ws, caster, c.thirdFormMode);
            c.chantTriggerSent = true;
            c.chantLaunchTick = now + c.chantFinalLeadTicks;
            c.nextChantTick = Long.MAX_VALUE;
        }
    }

    /**
     * Fits the coffin around caster and target: the horizontal span between them padded by 0.24,
     * and a vertical span from the lower feet to the higher head. Each size only grows from the
     * base, by at most 0.95 horizontally and 0.75 vertically. Two entities 5 blocks apart on X
     * span 5.48, a half width of 2.74, so the base 3.2 stays and only the centre moves to the
     * midpoint.
     */
    private static void configureSharedCoffinBounds(EntityPlayerMP caster, EntityLivingBase target, CastJob c) {
        if (caster == null || target == null || c == null) return;

        double minX = Math.min(caster.field_70165_t, target.field_70165_t);
        double maxX = Math.max(caster.field_70165_t, target.field_70165_t);
        double minZ = Math.min(caster.field_70161_v, target.field_70161_v);
        double maxZ = Math.max(caster.field_70161_v, target.field_70161_v);

        double casterMinY = (caster.field_70121_D != null) ? caster.field_70121_D.field_72338_b : caster.field_70163_u;
        double casterMaxY = (caster.field_70121_D != null) ? caster.field_70121_D.field_72337_e : (caster.field_70163_u + caster.field_70131_O);
        double targetMinY = (target.field_70121_D != null) ? target.field_70121_D.field_72338_b : target.field_70163_u;
        double targetMaxY = (target.field_70121_D != null) ? target.field_70121_D.field_72337_e : (target.field_70163_u + target.field_70131_O);

        // Pad the shared box just enough to include both participants.
        final double padXZ = 0.24D;
        final double padYBottom = 0.06D;
        final double padYTop = 0.24D;

        minX -= padXZ;
        maxX += padXZ;
        minZ -= padXZ;
        maxZ += padXZ;
        double minY = Math.min(casterMinY, targetMinY) - padYBottom;
        double maxY = Math.max(casterMaxY, targetMaxY) + padYTop;

        float chantHalfWidth = Math.max(c.halfWidth, (float) ((maxX - minX) * 0.5D));
        float chantHalfDepth = Math.max(c.halfDepth, (float) ((maxZ - minZ) * 0.5D));
        float chantHeight = Math.max(c.height, (float) (maxY - minY));

        // Cap how much the shared box can grow beyond the base size.
        final float CHANT_MAX_WIDEN_XZ = 0.95F;
        final float CHANT_MAX_WIDEN_Y = 0.75F;
        chantHalfWidth = Math.min(chantHalfWidth, c.halfWidth + CHANT_MAX_WIDEN_XZ);
        chantHalfDepth = Math.min(chantHalfDepth, c.halfDepth + CHANT_MAX_WIDEN_XZ);
        chantHeight = Math.min(chantHeight, c.height + CHANT_MAX_WIDEN_Y);

        c.centerX = (minX + maxX) * 0.5D;
        c.centerZ = (minZ + maxZ) * 0.5D;
        // The bottom sits at the lower feet minus padding, and the centre is half the final height
        // above it.
        c.centerY = minY + chantHeight * 0.5D;
        c.halfWidth = chantHalfWidth;
        c.halfDepth = chantHalfDepth;
        c.height = chantHeight;
    }

    /**
     * Uses straight-line distance between the two entities; at 7.25 or less the coffin is shared.
     */
    private static boolean shouldUseSharedCoffin(EntityPlayerMP caster, EntityLivingBase target) {
        if (caster == null || target == null) return false;
        return caster.func_70032_d(target) <= SHARED_BOX_MAX_DISTANCE;
    }

    private static void freezeEntity(Entity entity, double x, double y, double z) {
        if (entity == null) return;
        entity.field_70159_w = 0.0D;
        entity.field_70181_x = 0.0D;
        entity.field_70179_y = 0.0D;
        entity.field_70143_R = 0.0F;
        if (entity instanceof EntityPlayerMP) {
            ((EntityPlayerMP) entity).field_71135_a.func_147364_a(x, y, z, entity.field_70177_z, entity.field_70125_A);
        } else {
            entity.func_70107_b(x, y, z);
        }
    }


    /**
     * Axis-aligned box of the coffin grown by non-negative pads; a null job gives a zero-size box
     * at the origin.
     */
    private static AxisAlignedBB getCoffinBox(CastJob c, float padXZ, float padY) {
        if (c == null) return AxisAlignedBB.func_72330_a(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
        float xz = Math.max(0.0F, padXZ);
        float y = Math.max(0.0F, padY);
        return AxisAlignedBB.func_72330_a(
            c.centerX - c.halfWidth - xz,
            c.centerY - c.height * 0.5D - y,
            c.centerZ - c.halfDepth - xz,
            c.centerX + c.halfWidth + xz,
            c.centerY + c.height * 0.5D + y,
            c.centerZ + c.halfDepth + xz
        );
    }

    /**
     * Keeps an entity's feet inside the coffin shrunk by wall pads: half its width plus 0.04 on X
     * and Z (at least 0.14), a small floor gap, and room for its full height below the roof. An
     * entity 0.6 wide in a 3.2 half width can move within ±2.86 of centre. When the coffin is too
     * small, a range collapses to its midpoint. Players go through func_147364_a on field_71135_a,
     * other entities through func_70107_b.
     */
    private static void keepEntityInside(Entity entity, CastJob c) {
        if (entity == null || c == null) return;

        double halfH = c.height * 0.5D;
        double wallPadX = Math.max(0.14D, entity.field_70130_N * 0.5D + 0.04D);
        double wallPadZ = Math.max(0.14D, entity.field_70130_N * 0.5D + 0.04D);
        double wallPadY = Math.max(0.04D, entity.field_70131_O * 0.02D);
        double minX = c.centerX - c.halfWidth + wallPadX;
        double maxX = c.centerX + c.halfWidth - wallPadX;
        double minZ = c.centerZ - c.halfDepth + wallPadZ;
        double maxZ = c.centerZ + c.halfDepth - wallPadZ;
        double minY = c.centerY - halfH + wallPadY;
        double maxY = c.centerY + halfH - Math.max(0.18D, entity.field_70131_O);

        if (maxX < minX) {
            double mid = (minX + maxX) * 0.5D;
            minX = mid;
            maxX = mid;
        }
        if (maxZ < minZ) {
            double mid = (minZ + maxZ) * 0.5D;
            minZ = mid;
            maxZ = mid;
        }
        if (maxY < minY) {
            double mid = (minY + maxY) * 0.5D;
            minY = mid;
            maxY = mid;
        }

        double x = entity.field_70165_t;
        double z = entity.field_70161_v;
        double y = (entity.field_70121_D != null) ? entity.field_70121_D.field_72338_b : entity.field_70163_u;

        // Clamp the entity into the coffin volume; snap it back if it left.
        double clampedX = Math.max(minX, Math.min(maxX, x));
        double clampedY = Math.max(minY, Math.min(maxY, y));
        double clampedZ = Math.max(minZ, Math.min(maxZ, z));
        boolean moved = (clampedX != x || clampedY != y || clampedZ != z);

        // Zero velocity that pushes into a nearby wall.
        double wallStop = 0.16D;
        // Outward velocity within 0.16 of a wall is zeroed, so the entity stops at the wall rather
        // than crossing it and being snapped back.
        if (x <= minX + wallStop && entity.field_70159_w < 0.0D) entity.field_70159_w = 0.0D;
        if (x >= maxX - wallStop && entity.field_70159_w > 0.0D) entity.field_70159_w = 0.0D;
        if (z <= minZ + wallStop && entity.field_70179_y < 0.0D) entity.field_70179_y = 0.0D;
        if (z >= maxZ - wallStop && entity.field_70179_y > 0.0D) entity.field_70179_y = 0.0D;
        if (y <= minY + 0.10D && entity.field_70181_x < 0.0D) entity.field_70181_x = 0.0D;
        if (y >= maxY - 0.10D && entity.field_70181_x > 0.0D) entity.field_70181_x = 0.0D;

        if (moved) {
            entity.field_70143_R = 0.0F;
            if (entity instanceof EntityPlayerMP) {
                ((EntityPlayerMP) entity).field_71135_a.func_147364_a(clampedX, clampedY, clampedZ, entity.field_70177_z, entity.field_70125_A);
            } else {
                entity.func_70107_b(clampedX, clampedY, clampedZ);
            }
        }
    }

    /**
     * Runs each tick from coffin start to end on every living entity in the padded box except the
     * caster, so a caster inside a shared coffin is not held.
     */
    private static void containEntities(EntityPlayerMP caster, CastJob c) {
        if (caster == null || c == null || caster.field_70170_p == null) return;
        World w = caster.field_70170_p;
        AxisAlignedBB box = getCoffinBox(c, Math.max(c.hitPadXZ, 0.35F), Math.max(c.hitPadY, 0.25F));
        List<EntityLivingBase> hits = w.func_72872_a(EntityLivingBase.class, box);

        for (int i = 0; i < hits.size(); i++) {
            EntityLivingBase e = hits.get(i);
            if (e == null || e.field_70128_L || e == caster) continue;
            keepEntityInside(e, c);
        }
    }

    /**
     * Runs once at the burst. Each living entity in the padded box except the caster takes the
     * job's damage, and a failure on one entity does not stop the rest.
     */
    private static void damageInside(EntityPlayerMP caster, CastJob c) {
        if (caster == null || c == null || caster.field_70170_p == null) return;
        World w = caster.field_70170_p;
        AxisAlignedBB box = getCoffinBox(c, Math.max(c.hitPadXZ, 0.35F), Math.max(c.hitPadY, 0.25F));
        List<EntityLivingBase> hits = w.func_72872_a(EntityLivingBase.class, box);

        for (int i = 0; i < hits.size(); i++) {
            EntityLivingBase e = hits.get(i);
            if (e == null || e.field_70128_L || e == caster) continue;
            try { DAMAGE.deal(caster, e, c.damage); } catch (Throwable ignored) {}
        }
    }

    /**
     * Charge state of one held key. The line fields match those of CastJob, but progress is set
     * from hold length, and lastRefreshTick decides when the tick handler drops the charge.
     */
    private static final class HeldCastJob {
        UUID playerId;
        int dimension;
        boolean chantMode;
        boolean thirdFormMode;

        String[] incantationLines;
        int chantWarmupTicks;
        int chantLineInterval;
        int chantPreTriggerTicks;

        int chantIndex;
        long nextChantTick;
        long triggerReadyTick;
        boolean chantTriggerSent;
        long lastRefreshTick;
    }

    /**
     * One queued cast. castEndTick gates the coffin start, burstTick the damage and endTick the
     * removal, all on the caster world's tick. The centre starts unset and the sizes start at base
     * values; the tick handler replaces both when the coffin locks.
     */
    private static final class CastJob {
        UUID playerId;
        int dimension;

        long castStartTick;
        long castEndTick;
        long burstTick;
        long endTick;

        double range;
        float halfWidth;
        float halfDepth;
        float height;
        float damage;

        int formTicks;
        int sealTicks;
        int burstTicks;
        int postSealTicks;
        float hitPadXZ;
        float hitPadY;
        boolean slowMode;
        boolean chantMode;
        boolean thirdFormMode;

        boolean incantationMode;
        String[] incantationLines;
        int chantWarmupTicks;
        int chantLineInterval;
        int chantPreTriggerTicks;
        int chantFinalLeadTicks;
        int chantIndex;
        long nextChantTick;
        boolean chantTriggerSent;
        long chantLaunchTick;

        double aimX;
        double aimY;
        double aimZ;

        int lockedEntityId = -1;
        double lockX;
        double lockY;
        double lockZ;
        double centerX;
        double centerY;
        double centerZ;

        boolean coffinStarted;
        boolean burstDone;
        boolean renderCasterCoffin;
        boolean targetOnlyDamage;
    }

    /**
     * Counter-based, so the level sync runs every fifth server tick across all worlds, skipping
     * dead players.
     */
    private static void tickBlackCoffinLevelSync() {
        // Every 5 ticks, push each player's Black Coffin level to their client.
        BLACK_COFFIN_LEVEL_SYNC_COUNTER++;
        if (BLACK_COFFIN_LEVEL_SYNC_COUNTER < 5) return;
        BLACK_COFFIN_LEVEL_SYNC_COUNTER = 0;

        MinecraftServer srv = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (srv == null || srv.field_71305_c == null) return;

        for (int i = 0; i < srv.field_71305_c.length; i++) {
            WorldServer ws = srv.field_71305_c[i];
            if (ws == null) continue;
            List<EntityPlayer> players = ws.field_73010_i;
            if (players == null || players.isEmpty()) continue;

            for (int j = 0; j < players.size(); j++) {
                EntityPlayer player = players.get(j);
                if (!(player instanceof EntityPlayerMP)) continue;
                EntityPlayerMP mp = (EntityPlayerMP) player;
                if (mp.field_70128_L) continue;
                HexBlackCoffinAPI.syncBlackCoffinLevelToClient(mp);
            }
        }
    }

    /**
     * Runs in the end phase of each server tick, in order: level sync, cooldown sync, held-charge
     * pruning, then cast jobs.
     */
    public static final class TickHandler {
        @SubscribeEvent
        public void onServerTick(TickEvent.ServerTickEvent evt) {
            if (evt.phase != TickEvent.Phase.END) return;


            // Periodically refresh explicit Black Coffin level state to clients.
            tickBlackCoffinLevelSync();

            // Once a second, sync remaining cooldown to players still on cooldown.
            BLACK_COFFIN_COOLDOWN_SYNC_COUNTER++;
            // Only players with a positive remaining cooldown are synced, and the mode is inferred
            // from the time left.
            if (BLACK_COFFIN_COOLDOWN_SYNC_COUNTER >= 20) {
                BLACK_COFFIN_COOLDOWN_SYNC_COUNTER = 0;
                try {
                    MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
                    if (server != null && server.func_71203_ab() != null && server.func_71203_ab().field_72404_b != null) {
                        List<EntityPlayerMP> players = (List<EntityPlayerMP>) server.func_71203_ab().field_72404_b;
                        for (int i = 0; i < players.size(); ++i) {
                            EntityPlayer player = (EntityPlayer) players.get(i);
                            if (player instanceof EntityPlayerMP) {
                                EntityPlayerMP p = (EntityPlayerMP) player;
                                if (p != null && p.field_70170_p != null && !p.field_70170_p.field_72995_K) {
                                    long now = getGlobalServerTick((WorldServer) p.field_70170_p);
                                    String mode = getBlackCoffinCooldownMode(p, now);
                                    if (mode != null) {
                                        syncBlackCoffinCooldownToClient(p, mode, now);
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            // Drop held charges whose caster is gone or that stopped being refreshed.
            synchronized (HELD_JOBS) {
                Iterator<HeldCastJob> it = HELD_JOBS.iterator();
                while (it.hasNext()) {
                    HeldCastJob h = it.next();
                    if (h == null) {
                        it.remove();
                        continue;
                    }
                    WorldServer ws = FMLCommonHandler.instance().getMinecraftServerInstance().func_71218_a(h.dimension);
                    if (ws == null) {
                        it.remove();
                        continue;
                    }
                    EntityPlayerMP caster = findPlayer(ws, h.playerId);
                    if (caster == null || caster.field_70128_L) {
                        it.remove();
                        continue;
                    }

                    long now = ws.func_82737_E();
                    // Stale after more than 20 ticks without a refresh from updateHeldIncantation.
                    if (now - h.lastRefreshTick > 20L) {
                        it.remove();
                        continue;
                    }
                }
            }

            // Returns early when no cast is queued; the list is locked again below, so a job added
            // in between is still processed.
            synchronized (JOBS) {
                if (JOBS.isEmpty()) return;
            }

            synchronized (JOBS) {
                Iterator<CastJob> it = JOBS.iterator();
                while (it.hasNext()) {
                    CastJob c = it.next();
                    if (c == null) {
                        it.remove();
                        continue;
                    }

                    WorldServer ws = FMLCommonHandler.instance().getMinecraftServerInstance().func_71218_a(c.dimension);
                    if (ws == null) {
                        it.remove();
                        continue;
                    }

                    EntityPlayerMP caster = findPlayer(ws, c.playerId);
                    if (caster == null || caster.field_70128_L) {
                        it.remove();
                        continue;
                    }

                    long now = ws.func_82737_E();

                    // Incantations wait here until the trigger has fired and the launch tick is
                    // reached. If castEndTick has already passed, it is pushed 5 ticks ahead each
                    // time, so the coffin starts no earlier than launch and at most five ticks
                    // after it.
                    if (c.incantationMode && !c.coffinStarted) {
                        tickChant(ws, caster, c, now);
                        if (!c.chantTriggerSent || now < c.chantLaunchTick) {
                            if (now >= c.castEndTick) {
                                c.castEndTick = now + 5L;
                            }
                            continue;
                        }
                    }

                    // Target lock uses a wider cone (dot 0.72) than the 0.80 aim hint. With a
                    // target, the coffin's bottom sits at the target's feet; without one, it
                    // centres on the aim point stored at queue time.
                    if (!c.coffinStarted && now >= c.castEndTick) {
                        EntityLivingBase target = findTargetInFront(caster, c.range, 0.72D);

                        if (target != null) {
                            c.lockedEntityId = target.func_145782_y();
                            c.lockX = target.field_70165_t;
                            c.lockY = target.field_70121_D.field_72338_b;
                            c.lockZ = target.field_70161_v;
                            c.centerX = target.field_70165_t;
                            c.centerY = target.field_70121_D.field_72338_b + c.height * 0.5f;
                            c.centerZ = target.field_70161_v;

                            // If the caster is near the locked target, the coffin forms around both of them.
                            if (shouldUseSharedCoffin(caster, target)) {
                                configureSharedCoffinBounds(caster, target, c);
                            }
                        } else {
                            c.centerX = c.aimX;
                            c.centerY = c.aimY;
                            c.centerZ = c.aimZ;
                            c.lockX = c.aimX;
                            c.lockY = c.aimY - c.height * 0.5D;
                            c.lockZ = c.aimZ;
                        }

                        c.coffinStarted = true;

                        // The burst comes after form, seal and post-seal, and the job lasts
                        // burstTicks plus 2 more. A normal cast starting at tick 1000 bursts at
                        // 1022 and ends at 1032.
                        c.burstTick = now + c.formTicks + c.sealTicks + c.postSealTicks;
                        c.endTick = c.burstTick + c.burstTicks + 2L;

                        broadcastDischarge(ws, caster, c.centerX, c.centerY, c.centerZ);
                        broadcastCoffin(ws, c.centerX, c.centerY, c.centerZ, c.halfWidth, c.halfDepth, c.height,
                            c.formTicks, c.sealTicks, c.postSealTicks, c.burstTicks);
                        ws.func_72908_a(c.centerX, c.centerY, c.centerZ, "hexcolortext:black_coffin_fill", 0.95F, 1.0F);
                    }

                    // Containment keeps running until endTick, including after the burst.
                    if (c.coffinStarted && now < c.endTick) {
                        containEntities(caster, c);
                    }

                    if (c.coffinStarted && !c.burstDone && now >= c.burstTick) {
                        c.burstDone = true;
                        damageInside(caster, c);
                        ws.func_72908_a(c.centerX, c.centerY, c.centerZ, "hexcolortext:black_coffin_impact", 1.0F, 1.0F);
                    }

                    // The job is removed through the iterator while the JOBS lock is still held.
                    if (c.coffinStarted && now >= c.endTick) {
                        it.remove();
                    }
                }
            }
        }
    }
}
