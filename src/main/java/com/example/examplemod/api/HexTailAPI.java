/*
 * Stores each player's tail appearance settings (enable flag, up to four colors, overlay mode and
 * axis, seed, split percentage, gradient steps) as keys in a "Tail" NBT section reached through
 * HexUnifiedNBT. Setters only change that section. Callers decide when to push the result with
 * sync, syncTo, syncAllTo or broadcastState, each of which builds its message through packetFor.
 * packetFor also writes cleaned-up values back into the section and records a race number it looks
 * up from other entity data.
 */
package com.example.examplemod.api;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexTailSync;
import com.example.examplemod.util.HexUnifiedNBT;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;

/**
 * Suppresses the raw-type warnings from the untyped server player list that syncAllTo walks.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public final class HexTailAPI {

    // Canonical overlay mode values. normalizeOverlayMode maps aliases onto these and turns any
    // unrecognised non-null text into OVERLAY_OFF.
    public static final String OVERLAY_OFF = "off";
    public static final String OVERLAY_SOLID = "solid";
    public static final String OVERLAY_SPLIT = "split";
    public static final String OVERLAY_GRADIENT = "gradient";
    public static final String OVERLAY_MULTI = "multi";
    public static final String OVERLAY_CHAOSMULTI = "chaosmulti";
    public static final String OVERLAY_RAINBOW = "rainbow";

    // Canonical overlay axis values. normalizeOverlayAxis turns anything it does not recognise,
    // including null, into AXIS_BACK.
    public static final String AXIS_FRONT  = "front";
    public static final String AXIS_BACK   = "back";
    public static final String AXIS_SIDES  = "sides";
    public static final String AXIS_CENTER = "center";
    public static final String AXIS_LEFT   = "left";
    public static final String AXIS_RIGHT  = "right";

    private HexTailAPI() {}

    // Read-side accessor used by every getter and clear method, each of which treats a null result
    // as "no settings" and returns its default.
    public static NBTTagCompound getTailTag(EntityPlayer player) {
        return player == null ? null : HexUnifiedNBT.peekEntitySection(player, "Tail");
    }

    // Write-side accessor used by the setters, which return quietly when it yields null, for
    // example for a null player.
    public static NBTTagCompound ensureTailTag(EntityPlayer player) {
        return player == null ? null : HexUnifiedNBT.ensureEntitySection(player, "Tail");
    }

    // Drops the whole Tail section rather than single keys, then syncs even when no root existed,
    // so viewers still receive a packet built from defaults. None of the setters sync on their
    // own.
    public static void clear(EntityPlayer player) {
        if (player == null) return;
        NBTTagCompound root = HexUnifiedNBT.peekEntityRoot(player);
        if (root != null) {
            root.func_82580_o("Tail");
        }
        sync(player);
    }

    // Disabling also removes Color, and isEnabled needs both the flag and a Color. Turning the
    // tail back on therefore takes a setColor call, not just setEnabled(true).
    public static void setEnabled(EntityPlayer player, boolean enabled) {
        NBTTagCompound tail = ensureTailTag(player);
        if (tail == null) return;
        tail.func_74757_a("Enabled", enabled);
        if (!enabled) {
            tail.func_82580_o("Color");
        }
    }

    public static boolean isEnabled(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        return tail != null
                && tail.func_74767_n("Enabled")
                && tail.func_74764_b("Color");
    }

    public static void setForceArcosian(EntityPlayer player, boolean enabled) {
        NBTTagCompound tail = ensureTailTag(player);
        if (tail == null) return;
        tail.func_74757_a("ForceArcosian", enabled);
    }

    public static boolean isForceArcosian(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        return tail != null && tail.func_74767_n("ForceArcosian");
    }

    public static void clearForcedRootName(EntityPlayer player) {
        setForcedRootName(player, "");
    }

    // Input is trimmed first, and a null or whitespace-only name removes the ForcedRoot key
    // instead of storing it.
    public static void setForcedRootName(EntityPlayer player, String rootName) {
        NBTTagCompound tail = ensureTailTag(player);
        if (tail == null) return;
        String v = safeTrim(rootName);
        if (v.length() <= 0) {
            tail.func_82580_o("ForcedRoot");
        } else {
            tail.func_74778_a("ForcedRoot", v);
        }
    }

    public static String getForcedRootName(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        if (tail != null && tail.func_74764_b("ForcedRoot")) {
            return safeTrim(tail.func_74779_i("ForcedRoot"));
        }
        return "";
    }

    // Setting the primary color also switches Enabled on. The value is masked to 24 bits, so
    // 0xFF123456 is stored as 0x123456.
    public static void setColor(EntityPlayer player, int colorRgb) {
        NBTTagCompound tail = ensureTailTag(player);
        if (tail == null) return;
        tail.func_74768_a("Color", clampColor(colorRgb));
        tail.func_74757_a("Enabled", true);
    }

    // -1 means "unset". It cannot collide with a stored color because setColor masks colors to
    // non-negative 24-bit values.
    public static int getColor(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        return tail != null && tail.func_74764_b("Color")
                ? tail.func_74762_e("Color")
                : -1;
    }

    // Uses getTailTag, so clearing never creates a section. It also clears Enabled, which mirrors
    // setColor turning it on.
    public static void clearColor(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        if (tail == null) return;
        tail.func_82580_o("Color");
        tail.func_74757_a("Enabled", false);
    }

    public static void setColor2(EntityPlayer player, int colorRgb) {
        NBTTagCompound tail = ensureTailTag(player);
        if (tail == null) return;
        tail.func_74768_a("Color2", clampColor(colorRgb));
    }

    public static int getColor2(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        return tail != null && tail.func_74764_b("Color2")
                ? tail.func_74762_e("Color2")
                : -1;
    }

    public static void clearColor2(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        if (tail != null) tail.func_82580_o("Color2");
    }

    public static void setColor3(EntityPlayer player, int colorRgb) {
        NBTTagCompound tail = ensureTailTag(player);
        if (tail == null) return;
        tail.func_74768_a("Color3", clampColor(colorRgb));
    }

    public static int getColor3(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        return tail != null && tail.func_74764_b("Color3")
                ? tail.func_74762_e("Color3")
                : -1;
    }

    public static void clearColor3(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        if (tail != null) tail.func_82580_o("Color3");
    }

    public static void setColor4(EntityPlayer player, int colorRgb) {
        NBTTagCompound tail = ensureTailTag(player);
        if (tail == null) return;
        tail.func_74768_a("Color4", clampColor(colorRgb));
    }

    public static int getColor4(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        return tail != null && tail.func_74764_b("Color4")
                ? tail.func_74762_e("Color4")
                : -1;
    }

    public static void clearColor4(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        if (tail != null) tail.func_82580_o("Color4");
    }

    public static void setOverlayMode(EntityPlayer player, String mode) {
        NBTTagCompound tail = ensureTailTag(player);
        if (tail == null) return;
        tail.func_74778_a("OverlayMode", normalizeOverlayMode(mode));
    }

    // A missing section gives OVERLAY_OFF, while packetFor falls back to OVERLAY_SOLID when the
    // OverlayMode key is absent.
    public static String getOverlayMode(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        return tail == null ? OVERLAY_OFF : normalizeOverlayMode(tail.func_74779_i("OverlayMode"));
    }

    public static void setOverlayAxis(EntityPlayer player, String axis) {
        NBTTagCompound tail = ensureTailTag(player);
        if (tail == null) return;
        tail.func_74778_a("OverlayAxis", normalizeOverlayAxis(axis));
    }

    public static String getOverlayAxis(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        return tail == null ? AXIS_BACK : normalizeOverlayAxis(tail.func_74779_i("OverlayAxis"));
    }

    public static void setMultiSeed(EntityPlayer player, int seed) {
        NBTTagCompound tail = ensureTailTag(player);
        if (tail == null) return;
        tail.func_74768_a("MultiSeed", seed);
    }

    public static int getMultiSeed(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        return tail != null && tail.func_74764_b("MultiSeed")
                ? tail.func_74762_e("MultiSeed")
                : 0;
    }

    // Makes a new positive seed with newMultiSeed, stores it, and returns it so the caller can use
    // it without reading it back.
    public static int rerollMultiSeed(EntityPlayer player) {
        int seed = newMultiSeed(player);
        setMultiSeed(player, seed);
        return seed;
    }

    // Clamped to the range 5 to 95 inclusive, so 120 is stored as 95 and 0 as 5. The getter clamps
    // again in case the key was written by other code.
    public static void setSplitPct(EntityPlayer player, int pct) {
        NBTTagCompound tail = ensureTailTag(player);
        if (tail == null) return;
        tail.func_74768_a("SplitPct", clampInt(pct, 5, 95));
    }

    public static int getSplitPct(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        if (tail == null || !tail.func_74764_b("SplitPct")) return 50;
        return clampInt(tail.func_74762_e("SplitPct"), 5, 95);
    }

    // Clamped to the range 2 to 16, so 1 becomes 2 and 20 becomes 16. The getter returns 6 when
    // nothing is stored.
    public static void setGradientSteps(EntityPlayer player, int steps) {
        NBTTagCompound tail = ensureTailTag(player);
        if (tail == null) return;
        tail.func_74768_a("GradientSteps", clampInt(steps, 2, 16));
    }

    public static int getGradientSteps(EntityPlayer player) {
        NBTTagCompound tail = getTailTag(player);
        if (tail == null || !tail.func_74764_b("GradientSteps")) return 6;
        return clampInt(tail.func_74762_e("GradientSteps"), 2, 16);
    }

    // Acts only for server-side players and sends that player's state to every client. Client-side
    // calls do nothing.
    public static void sync(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP)) return;
        broadcastState((EntityPlayerMP) player);
    }

    // Sends one owner's state to one viewer, for example to fill in a client that just joined. It
    // does nothing until the network channel exists.
    public static void syncTo(EntityPlayerMP viewer, EntityPlayer owner) {
        if (viewer == null || owner == null || HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendTo(packetFor(owner), viewer);
    }

    // Sends every online player's state, the viewer's own included, to the viewer one at a time.
    // Any exception is swallowed and ends the loop, so a viewer may receive only some of the
    // packets.
    public static void syncAllTo(EntityPlayerMP viewer) {
        if (viewer == null) return;
        try {
            MinecraftServer srv = MinecraftServer.func_71276_C();
            if (srv == null || srv.func_71203_ab() == null) return;
            List players = srv.func_71203_ab().field_72404_b;
            if (players == null) return;
            for (int i = 0; i < players.size(); i++) {
                Object o = players.get(i);
                if (o instanceof EntityPlayer) syncTo(viewer, (EntityPlayer) o);
            }
        } catch (Throwable ignored) {}
    }

    public static void broadcastState(EntityPlayerMP owner) {
        if (owner == null || HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendToAll(packetFor(owner));
    }

    // Reads each setting with the same defaults and clamps the getters use, then writes the
    // normalised values back into the section. Building a packet therefore changes stored data.
    public static PacketHexTailSync packetFor(EntityPlayer owner) {
        NBTTagCompound tail = getTailTag(owner);
        // Uses the same rule as isEnabled: the flag alone is not enough without a Color.
        boolean enabled = tail != null
                && tail.func_74767_n("Enabled")
                && tail.func_74764_b("Color");

        int color  = (tail != null && tail.func_74764_b("Color"))  ? tail.func_74762_e("Color")  : -1;
        int color2 = (tail != null && tail.func_74764_b("Color2")) ? tail.func_74762_e("Color2") : -1;
        int color3 = (tail != null && tail.func_74764_b("Color3")) ? tail.func_74762_e("Color3") : -1;
        int color4 = (tail != null && tail.func_74764_b("Color4")) ? tail.func_74762_e("Color4") : -1;

        boolean forceArcosian = tail != null && tail.func_74767_n("ForceArcosian");

        String forcedRootName = (tail != null && tail.func_74764_b("ForcedRoot"))
                ? safeTrim(tail.func_74779_i("ForcedRoot")) : "";

        String overlayMode = (tail != null && tail.func_74764_b("OverlayMode"))
                ? normalizeOverlayMode(tail.func_74779_i("OverlayMode")) : OVERLAY_SOLID;

        String overlayAxis = (tail != null && tail.func_74764_b("OverlayAxis"))
                ? normalizeOverlayAxis(tail.func_74779_i("OverlayAxis")) : AXIS_BACK;

        int multiSeed = (tail != null && tail.func_74764_b("MultiSeed"))
                ? tail.func_74762_e("MultiSeed") : 0;

        int splitPct = (tail != null && tail.func_74764_b("SplitPct"))
                ? clampInt(tail.func_74762_e("SplitPct"), 5, 95) : 50;

        int gradientSteps = (tail != null && tail.func_74764_b("GradientSteps"))
                ? clampInt(tail.func_74762_e("GradientSteps"), 2, 16) : 6;

        // Resolved on each call rather than read from the SyncedRace key, so the stored copy
        // always matches the last packet built.
        int race = resolveRace(owner);

        // Write the resolved and normalized values back to the tail tag.
        if (tail != null) {
            if (race >= 0) tail.func_74768_a("SyncedRace", race);
            else           tail.func_82580_o("SyncedRace");
            if (forcedRootName.length() > 0) tail.func_74778_a("ForcedRoot", forcedRootName);
            else                              tail.func_82580_o("ForcedRoot");
            tail.func_74778_a("OverlayMode", overlayMode);
            tail.func_74778_a("OverlayAxis", overlayAxis);
            tail.func_74768_a("SplitPct",    splitPct);
            tail.func_74768_a("GradientSteps", gradientSteps);
        }

        // The owner's UUID is dereferenced here, so owner must be non-null even though getTailTag
        // tolerates null. syncTo and broadcastState check for null before calling.
        return new PacketHexTailSync(owner.func_110124_au().toString(), enabled, color, color2, color3, color4,
                forceArcosian, race, forcedRootName, overlayMode, overlayAxis, multiSeed, splitPct, gradientSteps);
    }

    // ── Normalisers ───────────────────────────────────────────────────────────

    public static String normalizeOverlayMode(String mode) {
        // Matching is trimmed and case-insensitive, so " Grad " gives gradient and "CHAOS" gives
        // chaosmulti. Null gives solid, while other unknown text gives off.
        if (mode == null) return OVERLAY_SOLID;
        String n = mode.trim().toLowerCase();
        if ("solid".equals(n) || "base".equals(n) || "single".equals(n)) return OVERLAY_SOLID;
        if ("split".equals(n)) return OVERLAY_SPLIT;
        if ("gradient".equals(n) || "grad".equals(n)) return OVERLAY_GRADIENT;
        if ("multi".equals(n) || "softmulti".equals(n) || "random".equals(n)) return OVERLAY_MULTI;
        if ("chaosmulti".equals(n) || "chaos".equals(n) || "fullrandom".equals(n)) return OVERLAY_CHAOSMULTI;
        if ("rainbow".equals(n) || "rbw".equals(n) || "spectrum".equals(n)) return OVERLAY_RAINBOW;
        return OVERLAY_OFF;
    }

    public static String normalizeOverlayAxis(String axis) {
        if (axis == null) return AXIS_BACK;
        // Strips spaces, underscores and hyphens before matching, so "Front_Back" becomes
        // "frontback" and maps to front, and "x" maps to left.
        String n = axis.trim().toLowerCase().replace(" ", "").replace("_", "").replace("-", "");
        if ("front".equals(n) || "frontback".equals(n) || "fb".equals(n) || "z".equals(n)) return AXIS_FRONT;
        if ("back".equals(n)  || "rear".equals(n) || "backfront".equals(n) || "bf".equals(n)) return AXIS_BACK;
        if ("sides".equals(n) || "side".equals(n) || "outer".equals(n)) return AXIS_SIDES;
        if ("center".equals(n) || "centre".equals(n) || "middle".equals(n) || "inner".equals(n)) return AXIS_CENTER;
        if ("left".equals(n)  || "l".equals(n) || "lr".equals(n) || "x".equals(n)) return AXIS_LEFT;
        if ("right".equals(n) || "r".equals(n) || "rl".equals(n)) return AXIS_RIGHT;
        return AXIS_BACK;
    }

    // Tries, in order, a jrmcRace integer inside a nested PlayerPersisted compound (NBT tag type
    // 10), then a top-level jrmcRace key, then a reflective static getInt call. It returns -1 when
    // none of them gives a value.
    private static int resolveRace(EntityPlayer player) {
        if (player == null) return -1;

        try {
            net.minecraft.nbt.NBTTagCompound ed = player.getEntityData();
            // The type check avoids reading PlayerPersisted when that key holds something other
            // than a compound.
            if (ed != null && ed.func_150297_b("PlayerPersisted", 10)) {
                net.minecraft.nbt.NBTTagCompound pp = ed.func_74775_l("PlayerPersisted");
                if (pp != null && pp.func_74764_b("jrmcRace")) {
                    return pp.func_74762_e("jrmcRace");
                }
            }
            if (ed != null && ed.func_74764_b("jrmcRace")) {
                return ed.func_74762_e("jrmcRace");
            }
        } catch (Throwable ignored) {}

        try {
            // Loaded by name through reflection, so this class compiles and runs without that code
            // on the classpath. Any failure, or a non-Integer result, yields -1.
            Class<?> c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Object out = c.getMethod("getInt", EntityPlayer.class, String.class).invoke(null, player, "jrmcRace");
            if (!(out instanceof Integer)) return -1;
            return ((Integer) out).intValue();
        } catch (Throwable ignored) {}

        return -1;
    }

    // Mixes the UUID hash with both clocks, then forces the result into the range 1 to
    // Integer.MAX_VALUE. For example, -5 becomes 5 and 0 becomes 1.
    private static int newMultiSeed(EntityPlayer player) {
        int base = (player == null ? (int) System.nanoTime() : player.func_110124_au().hashCode());
        int v = base ^ (int) System.nanoTime() ^ (int) System.currentTimeMillis();
        // Integer.MIN_VALUE has no positive counterpart and would stay negative after negation, so
        // it is replaced before the sign flip.
        if (v == Integer.MIN_VALUE) v = 1;
        if (v < 0) v = -v;
        return v == 0 ? 1 : v;
    }

    private static String safeTrim(String v) {
        return v == null ? "" : v.trim();
    }

    // Keeps only the low 24 RGB bits and drops any alpha byte, which keeps stored colors
    // non-negative and distinct from the -1 sentinel.
    private static int clampColor(int colorRgb) {
        return colorRgb & 0xFFFFFF;
    }

    // Both bounds are inclusive, and min must not exceed max for the result to fall within the
    // range.
    private static int clampInt(int v, int min, int max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }
}
