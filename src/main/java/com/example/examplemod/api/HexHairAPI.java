/*
 * Stores per-player hair appearance settings in a compound NBT section named Hair and pushes them
 * to clients over the mod's network channel. Setters obtain the section through ensureHairTag,
 * which prefers the persistent player data and moves an entity-level section into it when one is
 * found. Getters use getHairTag and fall back to fixed defaults when the section or key is absent.
 * Mode-like strings pass through the normalize methods, so only the listed constants are stored,
 * and numbers are clamped into fixed ranges. Setters only edit the tag; clients see changes once
 * sync, broadcastState, syncTo or syncAllTo sends a PacketHexHairSync built by packetFor.
 */
package com.example.examplemod.api;

import com.example.examplemod.ModConfig;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexHairGuiOpen;
import com.example.examplemod.network.PacketHexHairSync;
import com.example.examplemod.util.HexUnifiedNBT;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;

/**
 * Generic Hex Hair API.
 *
 * Reads and writes the per-player "Hair" NBT section and syncs it to clients.
 *
 * Modes:
 *  - OFF     : default.
 *  - TWEAK   : set automatically when a color, overlay or animation setting is changed.
 *  - REPLACE : set when an override code is applied.
 */
public final class HexHairAPI {
    /**
     * Static-only utility; the private constructor blocks instantiation.
     */
    private HexHairAPI() {}

    /**
     * Values stored under Mode; normalizeMode turns any other text, including null, into MODE_OFF.
     */
    public static final String MODE_OFF = "off";
    public static final String MODE_TWEAK = "tweak";
    public static final String MODE_REPLACE = "replace";

    /**
     * Overlay names stored under OverlayMode. OVERLAY_TIPS is accepted as input, but
     * normalizeOverlayMode stores it as OVERLAY_OFF.
     */
    public static final String OVERLAY_OFF = "off";
    public static final String OVERLAY_SPLIT = "split";
    public static final String OVERLAY_GRADIENT = "gradient";
    public static final String OVERLAY_MULTI = "multi";
    public static final String OVERLAY_CHAOSMULTI = "chaosmulti";
    public static final String OVERLAY_RAINBOW = "rainbow";
    /**
     * Animation names stored under AnimMode; normalizeAnimMode folds aliases into these.
     */
    public static final String ANIM_OFF = "off";
    public static final String ANIM_PULSE = "pulse";
    public static final String ANIM_BREATH = "breath";
    public static final String ANIM_STROBE = "strobe";
    public static final String ANIM_WAVE = "wave";
    public static final String ANIM_CYCLE = "cycle";
    public static final String ANIM_RAINBOWWAVE = "rainbowwave";
    public static final String OVERLAY_TIPS = "tips";
    public static final String OVERLAY_DEBUGNODES = "debugnodes";

    /**
     * Axis names for OverlayAxis. normalizeOverlayAxis returns only AXIS_FRONT, AXIS_BACK,
     * AXIS_SIDES, AXIS_LEFT or AXIS_RIGHT, so those are the only axes stored or sent.
     */
    public static final String AXIS_ROOTS = "roots";
    public static final String AXIS_TIPS = "tips";
    public static final String AXIS_FRONT = "front";
    public static final String AXIS_BACK = "back";
    public static final String AXIS_SIDES = "sides";
    public static final String AXIS_CENTER = "center";
    public static final String AXIS_LEFT = "left";
    public static final String AXIS_RIGHT = "right";

    /**
     * Reports the config flag; no method in this class checks it, so callers decide whether to
     * honour it.
     */
    public static boolean isHairBridgeEnabled() {
        return ModConfig.enableHairBridge;
    }

    /**
     * Looks up the section without creating one and returns null for a null player or when neither
     * store holds Hair.
     */
    public static NBTTagCompound getHairTag(EntityPlayer player) {
        if (player == null) return null;

        // Prefer the persistent section; a legacy entity section is copied into it when found.
        NBTTagCompound persisted = HexUnifiedNBT.peekPersistentPlayerSection(player, "Hair");
        if (persisted != null) return persisted;

        NBTTagCompound legacy = HexUnifiedNBT.peekEntitySection(player, "Hair");
        if (legacy != null) {
            // When only the entity section exists and a persistent root can be obtained, the
            // section is placed under the root. Reading it back from root hands callers the
            // section as the persistent root holds it, so later edits land in persistent data.
            NBTTagCompound root = HexUnifiedNBT.ensurePersistentPlayerRoot(player);
            if (root != null) {
                root.func_74782_a("Hair", legacy);
                return root.func_74775_l("Hair");
            }
            // Without a persistent root, callers edit the entity section directly and nothing is
            // migrated.
            return legacy;
        }
        return null;
    }

    /**
     * Like getHairTag, but creates an empty persistent section when none exists, so setters have
     * somewhere to write. It returns null only for a null player or when the persistent section
     * cannot be created.
     */
    public static NBTTagCompound ensureHairTag(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound existing = getHairTag(player);
        if (existing != null) return existing;
        NBTTagCompound persisted = HexUnifiedNBT.ensurePersistentPlayerSection(player, "Hair");
        if (persisted == null) return null;

        // After creation the entity store is checked again; a section found there replaces the
        // newly created empty one.
        NBTTagCompound legacy = HexUnifiedNBT.peekEntitySection(player, "Hair");
        if (legacy != null) {
            NBTTagCompound root = HexUnifiedNBT.ensurePersistentPlayerRoot(player);
            if (root != null) {
                root.func_74782_a("Hair", legacy);
                return root.func_74775_l("Hair");
            }
        }
        return persisted;
    }

    /**
     * Removes Hair from both the persistent root and the entity root, so getHairTag cannot migrate
     * the entity copy back. It then syncs, after which every getter returns its default.
     */
    public static void clear(EntityPlayer player) {
        if (player == null) return;

        NBTTagCompound persistedRoot = HexUnifiedNBT.peekPersistentPlayerRoot(player);
        if (persistedRoot != null) {
            persistedRoot.func_82580_o("Hair");
        }

        NBTTagCompound legacyRoot = HexUnifiedNBT.peekEntityRoot(player);
        if (legacyRoot != null) {
            legacyRoot.func_82580_o("Hair");
        }

        sync(player);
    }

    /**
     * Persist is the long-term ON/OFF setting.
     * Enabled is only the current runtime render flag.
     */
    public static void setPersist(EntityPlayer player, boolean persist) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74757_a("Persist", persist);
    }

    /**
     * Defaults to true: a missing section or a missing Persist key counts as persistent, so only
     * an explicit false turns it off. Example: a fresh player with no Hair section returns true.
     */
    public static boolean isPersistEnabled(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        return hair == null || !hair.func_74764_b("Persist") || hair.func_74767_n("Persist");
    }

    /** Turns hair off on login when Persist is disabled. */
    public static void applyLoginPersist(EntityPlayer player) {
        if (player == null) return;
        NBTTagCompound hair = getHairTag(player);
        // A player without a section is left alone, since isEnabled already reports false for
        // them; this method never creates a section.
        if (hair == null) return;
        if (!isPersistEnabled(player)) {
            hair.func_74757_a("Enabled", false);
            hair.func_74778_a("Mode", MODE_OFF);
        }
    }

    /**
     * Keeps Enabled and Mode consistent. Disabling forces Mode off; enabling goes through
     * autoEnableTweak, which moves off to tweak and keeps replace as it is.
     */
    public static void setEnabled(EntityPlayer player, boolean enabled) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74757_a("Enabled", enabled);
        if (!enabled) {
            hair.func_74778_a("Mode", MODE_OFF);
        } else {
            autoEnableTweak(hair);
        }
    }

    /**
     * Reads only the Enabled flag, unlike isTagActive, which also requires a non-off mode. A tag
     * with Enabled true and Mode off reports true here but is sent as disabled by packetFor.
     */
    public static boolean isEnabled(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        return hair != null && hair.func_74767_n("Enabled");
    }

    /**
     * Enabled follows the normalized mode, so unknown text disables hair. Example: " Replace"
     * stores replace with Enabled true; "bogus" stores off with Enabled false.
     */
    public static void setMode(EntityPlayer player, String mode) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;

        String norm = normalizeMode(mode);
        hair.func_74778_a("Mode", norm);
        hair.func_74757_a("Enabled", !MODE_OFF.equals(norm));
    }

    /**
     * Returns the stored mode even when Enabled is false; packetFor sends off in that case.
     */
    public static String getMode(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("Mode")) return MODE_OFF;
        return normalizeMode(hair.func_74779_i("Mode"));
    }

    /**
     * Stores the value unclamped and switches the tag to tweak if it was off.
     */
    public static void setBack(EntityPlayer player, int back) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("Back", back);
        autoEnableTweak(hair);
    }

    /**
     * Unlike the color getters, Back and Front are reported only while the tag is active.
     * Otherwise the result is -1, the same as an absent key.
     */
    public static int getBack(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (!isTagActive(hair) || !hair.func_74764_b("Back")) return -1;
        return hair.func_74762_e("Back");
    }

    /**
     * The clear methods remove one key without syncing and leave Enabled and Mode unchanged.
     */
    public static void clearBack(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("Back");
    }

    public static void setFront(EntityPlayer player, int front) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("Front", front);
        autoEnableTweak(hair);
    }

    public static int getFront(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (!isTagActive(hair) || !hair.func_74764_b("Front")) return -1;
        return hair.func_74762_e("Front");
    }

    public static void clearFront(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("Front");
    }

    /**
     * Colors are clamped to 0..0xFFFFFF, so a stored color is never negative and getters can use
     * -1 to mean unset. Color2 through Color4 follow the same pattern.
     */
    public static void setColor(EntityPlayer player, int color) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("Color", clampColor(color));
        autoEnableTweak(hair);
    }

    /**
     * Returns the stored color even while hair is disabled; -1 means no value.
     */
    public static int getColor(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("Color")) return -1;
        return hair.func_74762_e("Color");
    }

    public static void clearColor(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("Color");
    }

    public static void setColor2(EntityPlayer player, int color) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("Color2", clampColor(color));
        autoEnableTweak(hair);
    }

    public static int getColor2(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("Color2")) return -1;
        return hair.func_74762_e("Color2");
    }

    public static void clearColor2(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("Color2");
    }

    public static void setColor3(EntityPlayer player, int color) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("Color3", clampColor(color));
        autoEnableTweak(hair);
    }

    public static int getColor3(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("Color3")) return -1;
        return hair.func_74762_e("Color3");
    }

    public static void clearColor3(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("Color3");
    }

    public static void setColor4(EntityPlayer player, int color) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("Color4", clampColor(color));
        autoEnableTweak(hair);
    }

    public static int getColor4(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("Color4")) return -1;
        return hair.func_74762_e("Color4");
    }

    public static void clearColor4(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("Color4");
    }

    /**
     * Stores the seed unchanged. getMultiSeed returns 0 both for a stored 0 and when no seed is
     * stored.
     */
    public static void setMultiSeed(EntityPlayer player, int seed) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("MultiSeed", seed);
        autoEnableTweak(hair);
    }

    /**
     * Generates a new nonzero seed and stores it, which also turns tweak on. The seed is returned
     * so the caller can use it.
     */
    public static int rerollMultiSeed(EntityPlayer player) {
        int seed = newMultiSeed(player);
        setMultiSeed(player, seed);
        return seed;
    }

    public static int getMultiSeed(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("MultiSeed")) return 0;
        return hair.func_74762_e("MultiSeed");
    }

    public static void clearMultiSeed(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("MultiSeed");
    }

    /**
     * Aliases are folded before storing, so only ANIM_ constants reach the tag. Unknown text
     * stores off but still enables tweak.
     */
    public static void setAnimMode(EntityPlayer player, String animMode) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74778_a("AnimMode", normalizeAnimMode(animMode));
        autoEnableTweak(hair);
    }

    public static String getAnimMode(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("AnimMode")) return ANIM_OFF;
        return normalizeAnimMode(hair.func_74779_i("AnimMode"));
    }

    public static void clearAnimMode(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("AnimMode");
    }

    /**
     * Clamped to 25..400 on write and again on read, so a tag edited elsewhere still yields a
     * value in range. Example: 1000 is stored as 400 and 10 as 25; an absent key reads as 100.
     */
    public static void setAnimSpeedPercent(EntityPlayer player, int pct) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("AnimSpeedPct", clampInt(pct, 25, 400));
        autoEnableTweak(hair);
    }

    public static int getAnimSpeedPercent(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("AnimSpeedPct")) return 100;
        return clampInt(hair.func_74762_e("AnimSpeedPct"), 25, 400);
    }

    /**
     * Unknown names are stored as off, yet the setter still enables tweak.
     */
    public static void setOverlayMode(EntityPlayer player, String overlayMode) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74778_a("OverlayMode", normalizeOverlayMode(overlayMode));
        autoEnableTweak(hair);
    }

    public static String getOverlayMode(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("OverlayMode")) return OVERLAY_OFF;
        return normalizeOverlayMode(hair.func_74779_i("OverlayMode"));
    }

    public static void setOverlayAxis(EntityPlayer player, String overlayAxis) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74778_a("OverlayAxis", normalizeOverlayAxis(overlayAxis));
        autoEnableTweak(hair);
    }

    /**
     * An absent key reads as back, matching the default in packetFor.
     */
    public static String getOverlayAxis(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("OverlayAxis")) return AXIS_BACK;
        return normalizeOverlayAxis(hair.func_74779_i("OverlayAxis"));
    }

    /**
     * Clamped to 5..95 with a default of 50; for example, 0 is stored as 5 and 99 as 95.
     */
    public static void setSplitPercent(EntityPlayer player, int pct) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("SplitPct", clampInt(pct, 5, 95));
        autoEnableTweak(hair);
    }

    public static int getSplitPercent(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("SplitPct")) return 50;
        return clampInt(hair.func_74762_e("SplitPct"), 5, 95);
    }

    /**
     * Clamped to 2..12 with a default of 6; for example, 20 is stored as 12 and 1 as 2.
     */
    public static void setGradientSteps(EntityPlayer player, int steps) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("GradientSteps", clampInt(steps, 2, 12));
        autoEnableTweak(hair);
    }

    public static int getGradientSteps(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("GradientSteps")) return 6;
        return clampInt(hair.func_74762_e("GradientSteps"), 2, 12);
    }

    /**
     * Applying a code forces replace and Enabled true directly, bypassing autoEnableTweak; null is
     * stored as an empty string.
     */
    public static void setOverrideCode(EntityPlayer player, String code) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74778_a("OverrideCode", code == null ? "" : code);
        hair.func_74778_a("Mode", MODE_REPLACE);
        hair.func_74757_a("Enabled", true);
    }

    /**
     * Returned regardless of Enabled; packetFor sends it only while the tag is active.
     */
    public static String getOverrideCode(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("OverrideCode")) return "";
        return hair.func_74779_i("OverrideCode");
    }

    /**
     * Removing the code leaves Mode at replace and Enabled unchanged.
     */
    public static void clearOverrideCode(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("OverrideCode");
    }

    /**
     * Sends the owner's current settings back to that same player's client in a GUI-open packet.
     * It returns silently for non-server player objects or before the channel exists. Back, Front,
     * seed and override code are not part of this packet.
     */
    public static void openGui(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP)) return;
        if (HexFracNet.CHANNEL == null) return;
        EntityPlayerMP mp = (EntityPlayerMP) player;
        HexFracNet.CHANNEL.sendTo(new PacketHexHairGuiOpen(
                isEnabled(player), isPersistEnabled(player), getMode(player),
                getColor(player), getColor2(player), getColor3(player), getColor4(player),
                getOverlayMode(player), getOverlayAxis(player), getSplitPercent(player),
                getGradientSteps(player), getAnimMode(player), getAnimSpeedPercent(player)
        ), mp);
    }

    /**
     * Broadcasts to every client, not only to the owner; a non-server player object is ignored.
     */
    public static void sync(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP)) return;
        EntityPlayerMP mp = (EntityPlayerMP) player;
        broadcastState(mp);
    }

    /** Sends one player's hair state only to this viewer. */
    public static void syncTo(EntityPlayerMP viewer, EntityPlayer owner) {
        // Drops the send silently when either player is missing or the channel is not yet set up.
        if (viewer == null || owner == null || HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendTo(packetFor(owner), viewer);
    }

    /** Sends the hair states of all online players to one player. */
    public static void syncAllTo(EntityPlayerMP viewer) {
        if (viewer == null) return;
        // Any failure while walking the server's player list is swallowed, so the loop can stop
        // partway without notice.
        try {
            MinecraftServer srv = MinecraftServer.func_71276_C();
            if (srv == null || srv.func_71203_ab() == null) return;
            // The list is untyped, so each entry is type-checked and non-player entries are
            // skipped.
            List players = srv.func_71203_ab().field_72404_b;
            if (players == null) return;
            for (int i = 0; i < players.size(); i++) {
                Object o = players.get(i);
                if (o instanceof EntityPlayer) {
                    syncTo(viewer, (EntityPlayer) o);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds one packet from the owner's tag and sends it to all connected clients.
     */
    public static void broadcastState(EntityPlayerMP owner) {
        if (owner == null || HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendToAll(packetFor(owner));
    }

    /**
     * Builds a full snapshot with the same defaults as the getters: -1 for absent Back, Front and
     * colors, 0 for the seed, 100 for speed, 50 for split, 6 for steps and back for the axis.
     */
    public static PacketHexHairSync packetFor(EntityPlayer owner) {
        NBTTagCompound hair = getHairTag(owner);
        // Mode and override code are taken from the tag only while it is active. A disabled tag is
        // therefore sent as off with an empty code, while its other values still travel.
        boolean enabled = isTagActive(hair);
        String mode = enabled && hair != null && hair.func_74764_b("Mode")
                ? hair.func_74779_i("Mode") : MODE_OFF;

        // Back and Front are sent even when the tag is inactive, unlike getBack and getFront.
        int back = hair != null && hair.func_74764_b("Back") ? hair.func_74762_e("Back") : -1;
        int front = hair != null && hair.func_74764_b("Front") ? hair.func_74762_e("Front") : -1;
        int color = hair != null && hair.func_74764_b("Color") ? hair.func_74762_e("Color") : -1;
        int color2 = hair != null && hair.func_74764_b("Color2") ? hair.func_74762_e("Color2") : -1;
        int color3 = hair != null && hair.func_74764_b("Color3") ? hair.func_74762_e("Color3") : -1;
        int color4 = hair != null && hair.func_74764_b("Color4") ? hair.func_74762_e("Color4") : -1;
        int multiSeed = hair != null && hair.func_74764_b("MultiSeed") ? hair.func_74762_e("MultiSeed") : 0;
        String animMode = hair != null && hair.func_74764_b("AnimMode") ? hair.func_74779_i("AnimMode") : ANIM_OFF;
        // Numeric fields are clamped again here, so out-of-range stored values never reach
        // clients.
        int animSpeedPct = hair != null && hair.func_74764_b("AnimSpeedPct") ? clampInt(hair.func_74762_e("AnimSpeedPct"), 25, 400) : 100;
        String overlayMode = hair != null && hair.func_74764_b("OverlayMode") ? hair.func_74779_i("OverlayMode") : OVERLAY_OFF;
        String overlayAxis = hair != null && hair.func_74764_b("OverlayAxis") ? normalizeOverlayAxis(hair.func_74779_i("OverlayAxis")) : AXIS_BACK;
        int splitPct = hair != null && hair.func_74764_b("SplitPct") ? clampInt(hair.func_74762_e("SplitPct"), 5, 95) : 50;
        int gradientSteps = hair != null && hair.func_74764_b("GradientSteps") ? clampInt(hair.func_74762_e("GradientSteps"), 2, 12) : 6;
        String overrideCode = enabled && hair != null && hair.func_74764_b("OverrideCode")
                ? hair.func_74779_i("OverrideCode") : "";

        // Every mode, animation, overlay and axis string is normalized before sending; only the
        // override code passes through as stored.
        return new PacketHexHairSync(owner.func_110124_au().toString(), enabled, normalizeMode(mode), back, front,
                color, color2, color3, color4, multiSeed, normalizeAnimMode(animMode), animSpeedPct,
                normalizeOverlayMode(overlayMode), normalizeOverlayAxis(overlayAxis), splitPct, gradientSteps, overrideCode);
    }

    /**
     * Active means Enabled is true and the mode normalizes to tweak or replace. Example: Enabled
     * true with no Mode key gives off, so the tag is inactive; Enabled true with Mode " TWEAK"
     * normalizes to tweak, so it is active.
     */
    private static boolean isTagActive(NBTTagCompound hair) {
        if (hair == null || !hair.func_74767_n("Enabled")) return false;
        String mode = normalizeMode(hair.func_74764_b("Mode") ? hair.func_74779_i("Mode") : MODE_OFF);
        return !MODE_OFF.equals(mode);
    }

    /**
     * Called by each appearance setter. A mode that normalizes to off, unknown text included,
     * becomes tweak; tweak or replace is kept; Enabled is always set true.
     */
    private static void autoEnableTweak(NBTTagCompound hair) {
        if (hair == null) return;
        String mode = normalizeMode(hair.func_74764_b("Mode") ? hair.func_74779_i("Mode") : MODE_OFF);
        if (MODE_OFF.equals(mode)) hair.func_74778_a("Mode", MODE_TWEAK);
        hair.func_74757_a("Enabled", true);
    }

    /**
     * Only trims and lowercases, unlike the other normalizers, which also drop spaces, underscores
     * and hyphens. Any unknown value, empty text included, becomes off.
     */
    public static String normalizeMode(String mode) {
        if (mode == null) return MODE_OFF;
        String s = mode.trim().toLowerCase();
        if (MODE_REPLACE.equals(s)) return MODE_REPLACE;
        if (MODE_TWEAK.equals(s)) return MODE_TWEAK;
        return MODE_OFF;
    }


    /**
     * Input is compacted first, so "Hue Shift" becomes hueshift and maps to cycle, and
     * "Rainbow-Wave" becomes rainbowwave. Unmatched names fall back to off.
     */
    public static String normalizeAnimMode(String animMode) {
        if (animMode == null) return ANIM_OFF;
        String s = compactToken(animMode);
        if (ANIM_PULSE.equals(s)) return ANIM_PULSE;
        if (ANIM_BREATH.equals(s) || "breathe".equals(s)) return ANIM_BREATH;
        if (ANIM_STROBE.equals(s) || "flash".equals(s)) return ANIM_STROBE;
        if (ANIM_WAVE.equals(s) || "colorwave".equals(s)) return ANIM_WAVE;
        if (ANIM_CYCLE.equals(s) || "shift".equals(s) || "hue".equals(s) || "hueshift".equals(s)) return ANIM_CYCLE;
        if (ANIM_RAINBOWWAVE.equals(s) || "rbwwave".equals(s) || "rainbowshift".equals(s) || "rainbowcycle".equals(s)) return ANIM_RAINBOWWAVE;
        return ANIM_OFF;
    }

    /**
     * Maps aliases to an overlay constant; the tip aliases and any unknown name give off. Example:
     * "Full_Random" compacts to fullrandom and yields chaosmulti.
     */
    public static String normalizeOverlayMode(String overlayMode) {
        if (overlayMode == null) return OVERLAY_OFF;
        String s = compactToken(overlayMode);
        if (OVERLAY_SPLIT.equals(s)) return OVERLAY_SPLIT;
        if (OVERLAY_GRADIENT.equals(s) || "grad".equals(s)) return OVERLAY_GRADIENT;
        if (OVERLAY_MULTI.equals(s) || "multisoft".equals(s) || "softmulti".equals(s) || "random".equals(s) || "randomnodes".equals(s)) return OVERLAY_MULTI;
        if (OVERLAY_CHAOSMULTI.equals(s) || "chaos".equals(s) || "fullrandom".equals(s) || "randomhex".equals(s) || "allrandom".equals(s)) return OVERLAY_CHAOSMULTI;
        if (OVERLAY_RAINBOW.equals(s) || "rbw".equals(s) || "spectrum".equals(s)) return OVERLAY_RAINBOW;
        if (OVERLAY_TIPS.equals(s) || "tip".equals(s) || "ends".equals(s) || "endtips".equals(s) || "tipsonly".equals(s)) return OVERLAY_OFF;
        if (OVERLAY_DEBUGNODES.equals(s) || "debug".equals(s) || "nodes".equals(s) || "node".equals(s)) return OVERLAY_DEBUGNODES;
        return OVERLAY_OFF;
    }

    /**
     * Null, empty and unknown input all give back. Example: " F-B " compacts to fb and yields
     * front; "X" yields sides.
     */
    public static String normalizeOverlayAxis(String overlayAxis) {
        if (overlayAxis == null) return AXIS_BACK;
        String s = compactAxisToken(overlayAxis);
        if (s.length() == 0) return AXIS_BACK;
        if (AXIS_FRONT.equals(s) || "fb".equals(s) || "z".equals(s)) return AXIS_FRONT;
        if (AXIS_BACK.equals(s) || "bf".equals(s) || "zr".equals(s) || "rz".equals(s)) return AXIS_BACK;
        if (AXIS_SIDES.equals(s) || "side".equals(s) || "sideways".equals(s) || "outer".equals(s) || "outside".equals(s) || "x".equals(s)) return AXIS_SIDES;
        if (AXIS_LEFT.equals(s) || "l".equals(s) || "lr".equals(s)) return AXIS_LEFT;
        if (AXIS_RIGHT.equals(s) || "r".equals(s) || "rl".equals(s)) return AXIS_RIGHT;
        return AXIS_BACK;
    }

    /**
     * Example: " Soft Multi " becomes softmulti. Null gives empty text, which matches no alias.
     */
    private static String compactToken(String raw) {
        if (raw == null) return "";
        return raw.trim().toLowerCase().replace(" ", "").replace("_", "").replace("-", "");
    }

    /**
     * Same as compactToken, but the arrow and every "to" are also turned into ">". These
     * replacements happen after the separators are removed.
     */
    private static String compactAxisToken(String raw) {
        if (raw == null) return "";
        return raw.trim().toLowerCase()
                .replace(" ", "")
                .replace("_", "")
                .replace("-", "")
                .replace("→", ">")
                .replace("to", ">");
    }

    /**
     * Mixes the wall clock, the nanosecond timer and an int taken from the player, then spreads
     * the bits with alternating xor-shifts and multiplies. The result depends on time, so the same
     * player gets a different seed on each call.
     */
    private static int newMultiSeed(EntityPlayer player) {
        int h = (int) System.currentTimeMillis();
        h ^= (int) System.nanoTime();
        if (player != null) {
            try {
                // If reading the player value fails, the seed is built from the time parts alone.
                h ^= player.func_145782_y() * 0x45D9F3B;
            } catch (Throwable ignored) {
            }
        }
        h ^= (h >>> 16);
        h *= 0x7FEB352D;
        h ^= (h >>> 15);
        h *= 0x846CA68B;
        h ^= (h >>> 16);
        // Zero is replaced by a fixed value, so a rerolled seed never equals 0, the value
        // getMultiSeed also reports when no seed is stored.
        if (h == 0) h = 0x13579BDF;
        return h;
    }

    /**
     * Keeps the value in a 24-bit range: -5 becomes 0 and 0x1FFFFFF becomes 0xFFFFFF. 0xFF112233
     * is negative as an int, so it becomes 0 rather than keeping its low bits.
     */
    private static int clampColor(int color) {
        if (color < 0) return 0;
        if (color > 0xFFFFFF) return 0xFFFFFF;
        return color;
    }

    /**
     * Expects min <= max; for example, clampInt(500, 25, 400) gives 400 and clampInt(3, 5, 95)
     * gives 5.
     */
    private static int clampInt(int v, int min, int max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }
}
