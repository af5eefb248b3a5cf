/*
 * Runs a server-side grab, hold, throw and slam mechanic between two living entities, keeping all
 * per-entity state as tags in each entity's getEntityData() compound. A grab from tryStartGrapple
 * or tryStartScriptGrapple writes mirrored pair tags on both members. onLivingUpdate then lets the
 * grappler drive tickPair, which steers the held target, drains ki and ends the pair on timeout,
 * separation or a form change, while the grappled side only checks that its partner still matches.
 * A throw launches the target, marks it with thrown tags that tickThrownImpact turns into impact
 * damage, and opens a short combo window that trySlamAttack consumes. Damage goes to a body value
 * read through the JRMCoreH class or jrmc* NBT keys when one exists, otherwise to health.
 * Cooldowns are absolute world-tick stamps, and HUD state reaches players through
 * PacketGrappleHudSync.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketGrappleHudSync;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Apart from the two event handlers, every method is static. The only shared mutable state is the
 * status-message key set and the cached reflective methods. Everything else is read from and
 * written to entity NBT on each call, so every check re-reads the tags instead of relying on an
 * earlier result.
 */
public final class HexGrappleController {

    /**
     * When false, debug() returns at once: callers still build their message strings, but nothing
     * is printed.
     */
    private static final boolean DEBUG = false;
    /**
     * STATUS_MESSAGES gates all chat feedback in sendStatus. With the once-per-login flag also
     * set, each message category reaches a given player entity at most once (see
     * hasSeenStatusThisLogin).
     */
    private static final boolean STATUS_MESSAGES = true;
    private static final boolean STATUS_MESSAGES_ONCE_PER_LOGIN = true;
    private static final boolean ALLOW_CREATIVE_GRAPPLE = true;
    /**
     * Name of the nested compound under the entity data that the state, ki and body helpers search
     * after the root compound. getOrCreatePlayerPersisted adds it when it is absent.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    /**
     * Category keys already shown to a player entity. Access is guarded by synchronizing on the
     * set itself. Nothing in this class removes entries, so the set grows by one key per player
     * entity and category.
     */
    private static final Set<String> SESSION_STATUS_MESSAGES = new HashSet<String>();

    /**
     * Pair tags, written by applyState onto both members and removed together by clearState. Each
     * side stores its role, its partner's entity id, UUID string and name, the shared end tick and
     * the start ratio.
     */
    private static final String TAG_ACTIVE = "HexGrappleActive";
    private static final String TAG_ROLE = "HexGrappleRole";
    private static final String TAG_PARTNER_NAME = "HexGrapplePartnerName";
    private static final String TAG_PARTNER_ID = "HexGrapplePartnerId";
    private static final String TAG_PARTNER_UUID = "HexGrapplePartnerUuid";
    private static final String TAG_END = "HexGrappleEnd";
    /**
     * Shared cooldown stamp. stampCooldown writes it alongside TAG_HOLD_COOLDOWN_END, and the hold
     * checks take the later of the two. clearState does not remove cooldown tags, so they outlive
     * the pair.
     */
    private static final String TAG_COOLDOWN_END = "HexGrappleCooldownEnd";
    private static final String TAG_HOLD_COOLDOWN_END = "HexGrappleHoldCooldownEnd";
    private static final String TAG_THROW_COOLDOWN_END = "HexGrappleThrowCooldownEnd";
    private static final String TAG_SLAM_COOLDOWN_END = "HexGrappleSlamCooldownEnd";
    /**
     * Grappler-only snapshot of form state and multiplier at grab time, compared on every tick by
     * likelyBurstBreak.
     */
    private static final String TAG_START_RATIO = "HexGrappleStartRatio";
    private static final String TAG_START_MULTI = "HexGrappleStartMulti";
    private static final String TAG_START_STATE = "HexGrappleStartState";
    /**
     * World tick of the last ki drain. applyState resets it to 0, which makes tickPair drain on
     * the pair's first tick.
     */
    private static final String TAG_LAST_DRAIN = "HexGrappleLastDrain";
    /**
     * Thrown tags live on the thrown entity, not on the thrower. This lets tickThrownImpact run
     * from that entity's own update and resolve the owner afterwards.
     */
    private static final String TAG_THROWN_ACTIVE = "HexGrappleThrownActive";
    private static final String TAG_THROWN_OWNER_NAME = "HexGrappleThrownOwnerName";
    private static final String TAG_THROWN_OWNER_ID = "HexGrappleThrownOwnerId";
    private static final String TAG_THROWN_OWNER_UUID = "HexGrappleThrownOwnerUuid";
    private static final String TAG_THROWN_START = "HexGrappleThrownStart";
    private static final String TAG_THROWN_EXPIRE = "HexGrappleThrownExpire";
    private static final String TAG_THROWN_RATIO = "HexGrappleThrownRatio";
    private static final String TAG_THROWN_LAST_SPEED = "HexGrappleThrownLastSpeed";
    /**
     * Combo tags live on the grappler and describe the pending slam window that a throw opens.
     */
    private static final String TAG_COMBO_ACTIVE = "HexGrappleComboActive";
    private static final String TAG_COMBO_TARGET_NAME = "HexGrappleComboTargetName";
    private static final String TAG_COMBO_TARGET_ID = "HexGrappleComboTargetId";
    private static final String TAG_COMBO_TARGET_UUID = "HexGrappleComboTargetUuid";
    private static final String TAG_COMBO_EXPIRE = "HexGrappleComboExpire";
    private static final String TAG_COMBO_USED = "HexGrappleComboUsed";

    private static final String ROLE_GRAPPLER = "grappler";
    private static final String ROLE_GRAPPLED = "grappled";

    /**
     * HUD state names sent in PacketGrappleHudSync together with the remaining and maximum ticks.
     */
    private static final String HUD_HOLD_WINDOW = "hold_window";
    private static final String HUD_SLAM_WINDOW = "slam_window";
    private static final String HUD_HOLD_COOLDOWN = "hold_cooldown";
    private static final String HUD_THROW_COOLDOWN = "throw_cooldown";
    private static final String HUD_SLAM_COOLDOWN = "slam_cooldown";

    /**
     * Squared constants avoid square roots in the distance tests. ACTIVATE_RANGE_SQ is 5 squared
     * and has to change together with ACTIVATE_RANGE.
     */
    private static final double ACTIVATE_RANGE = 5.0D;
    private static final double ACTIVATE_RANGE_SQ = 25.0D;
    /**
     * TARGET_BOX_EXPAND grows each candidate's box before the look-ray test. TARGET_FALLBACK_DOT
     * is the minimum cosine between the look vector and the candidate direction for a fallback
     * pick, which is roughly 69.5 degrees off-axis.
     */
    private static final double TARGET_BOX_EXPAND = 0.45D;
    private static final double TARGET_FALLBACK_DOT = 0.35D;
    /**
     * Tether constants for applyTetherPull: no pull within 2 blocks, rising linearly to
     * TETHER_PULL at 5 blocks.
     */
    private static final double TETHER_SOFT_DISTANCE = 2.0D;
    private static final double TETHER_BREAK_DISTANCE = 5.0D;
    private static final double TETHER_BREAK_DISTANCE_SQ = 25.0D;
    private static final double TETHER_PULL = 0.045D;
    /**
     * Hold point offset: HOLD_DISTANCE ahead along the look vector's horizontal components and
     * HOLD_HEIGHT below eye level.
     */
    private static final double HOLD_DISTANCE = 1.95D;
    private static final double HOLD_HEIGHT = 0.55D;

    /**
     * Throw launch speed is THROW_POWER_BASE plus THROW_POWER_RATIO for each unit of strength
     * ratio above 1, with that bonus capped at THROW_POWER_MAX_BONUS.
     */
    private static final double THROW_POWER_BASE = 1.15D;
    private static final double THROW_POWER_RATIO = 0.18D;
    private static final double THROW_POWER_MAX_BONUS = 0.80D;
    private static final double THROW_UP_BASE = 0.28D;
    private static final double THROW_UP_RATIO = 0.05D;
    private static final double THROW_UP_MAX_BONUS = 0.22D;
    /**
     * Impact detection rules: a thrown mark lasts 35 ticks and ignores the first 4 ticks after
     * marking. A hard stop counts when the previous speed was at least 0.28 and the new speed
     * falls to 38% of it, with a floor of 0.08.
     */
    private static final int THROW_IMPACT_WINDOW_TICKS = 35;
    private static final int THROW_IMPACT_ARM_TICKS = 4;
    private static final double THROW_IMPACT_MIN_SPEED = 0.28D;
    private static final double THROW_IMPACT_SPEED_DROP = 0.38D;
    /**
     * Throw damage base is THROW_DAMAGE_BASE plus 10% of the grappler's strength. That base is
     * multiplied by the stage multiplier plus a ratio bonus of 0.025 per ratio unit above 1, with
     * the bonus capped at 0.18.
     */
    private static final double THROW_DAMAGE_STR_SCALE = 0.10D;
    private static final double THROW_DAMAGE_BASE = 25.0D;
    private static final double THROW_RELEASE_DAMAGE_MULT = 0.10D;
    private static final double THROW_IMPACT_DAMAGE_MULT = 0.16D;
    private static final double THROW_RATIO_DAMAGE_BONUS = 0.025D;
    private static final double THROW_RATIO_DAMAGE_BONUS_MAX = 0.18D;
    /**
     * Ticks the grappler has after a throw to trigger the slam follow-up.
     */
    private static final int THROW_COMBO_WINDOW_TICKS = 14;
    /**
     * performSmashFollowup converts SMASH_IMPACT_DAMAGE_BONUS into extra thrown ratio (0.08 /
     * 0.025 = 3.2 ratio units), so the landing impact hits harder.
     */
    private static final double SMASH_DAMAGE_MULT = 0.18D;
    private static final double SMASH_IMPACT_DAMAGE_BONUS = 0.08D;
    private static final double SMASH_DOWN_FORCE = 1.35D;
    private static final double SMASH_FORWARD_FORCE = 0.42D;
    private static final double SMASH_VANISH_DISTANCE = 1.35D;

    /**
     * Steering gains and speed caps for moveHeldTarget. Velocity aims at 58% of the horizontal gap
     * or 48% of the vertical gap per tick, and the result is blended 78% toward that aim.
     */
    private static final double HOLD_PULL_XZ = 0.58D;
    private static final double HOLD_PULL_Y = 0.48D;
    private static final double HOLD_MAX_XZ = 1.20D;
    private static final double HOLD_MAX_Y = 0.95D;
    private static final double HOLD_BLEND = 0.78D;
    private static final double HOLD_NEAR_DAMP = 0.30D;
    /**
     * Hold particles appear whenever the world time is a multiple of this interval.
     */
    private static final int HOLD_INDICATOR_INTERVAL = 5;

    /**
     * Hold window limits. durationFromRatio and the script entry point clamp every duration into
     * 15..60 ticks, which is 0.75 to 3 seconds at the 20 ticks per second the status messages
     * divide by.
     */
    private static final int MIN_DURATION_TICKS = 15;
    private static final int MAX_DURATION_TICKS = 60;
    private static final int HOLD_COOLDOWN_TICKS = 60;
    private static final int THROW_COOLDOWN_TICKS = 70;
    private static final int SLAM_COOLDOWN_TICKS = 90;
    /**
     * Alias used both for the hold cooldown that endPair stamps and for the HUD maxima.
     */
    private static final int COOLDOWN_TICKS = HOLD_COOLDOWN_TICKS;
    /**
     * Minimum number of world ticks between ki drains in tickPair.
     */
    private static final int KI_DRAIN_INTERVAL_TICKS = 10;

    /**
     * Inside an active pair, melee-like hits in either direction are scaled by
     * GRAPPLE_DAMAGE_MULT. Hits from the grappled side are scaled further by the retaliate factors
     * when the live strength ratio is high.
     */
    private static final float GRAPPLE_DAMAGE_MULT = 0.55F;
    private static final float RETALIATE_MID_MULT = 0.60F;
    private static final float RETALIATE_HEAVY_MULT = 0.20F;
    /**
     * Per-tick factor that dampJump applies to the upward velocity of active pair members.
     */
    private static final double JUMP_ASCENT_DAMP = 0.90D;
    /**
     * likelyBurstBreak treats a live multiplier at or above max(1.25, startMulti × 1.15) as a
     * burst.
     */
    private static final double KAIOKEN_BREAK_MULTI_RATIO = 1.15D;
    private static final double KAIOKEN_BREAK_MULTI_MIN = 1.25D;

    /**
     * A fixed UUID lets ensureMoveSlowModifier find and remove its own modifier. MOVE_SLOW_MULT is
     * applied with attribute operation 2.
     */
    private static final UUID MOVE_SLOW_UUID = UUID.fromString("2f79a9a0-1f28-43ae-bef4-c818cd6f067b");
    private static final String MOVE_SLOW_NAME = "HexGrappleMoveSlow";
    private static final double MOVE_SLOW_MULT = -0.35D;

    /**
     * Candidate key names, tried in order. readFirstInt reads the first key that is present, and
     * writeFirstPresentInt writes to the first present key, or to key 0 when none is present.
     */
    private static final String[] DBC_KI_CUR_KEYS = new String[] { "jrmcEnrgy", "jrmcEnrgyCur", "jrmcEnrgyc", "jrmcKi", "jrmcKiCur", "jrmcKiC" };
    private static final String[] DBC_KI_MAX_KEYS = new String[] { "jrmcEnrgyF", "jrmcEnrgyMax", "jrmcEnrgyM", "jrmcKiF", "jrmcKiMax", "jrmcKiM" };
    private static final String[] DBC_STATE_KEYS = new String[] { "jrmcState" };
    private static final String[] DBC_BODY_KEYS = new String[] { "jrmcBdy", "jrmcBody", "jrmcBdyCur", "jrmcBodyCur" };

    /**
     * Reflection cache for the JRMCoreH getInt and setInt methods. lookedUpJrm is set before the
     * lookup runs, so a failed lookup is never retried and the methods stay null.
     */
    private static boolean lookedUpJrm = false;
    private static Method jrmGetInt = null;
    private static Method jrmSetInt = null;

    public HexGrappleController() {
        debug("controller constructed / event bus registration instance created");
    }

    // === External script hooks ===

    // Starts a grapple between any two living entities; player grapplers still need GrappleHold.
    public static boolean tryStartScriptGrapple(EntityLivingBase rawGrappler, EntityLivingBase rawTarget, int durationTicks, double ratioOverride, boolean applyCooldown) {
        // Cheap null and side checks run first; worlds with field_72995_K set are rejected. The
        // skill requirement applies only to player grapplers. If either side is already in a pair,
        // the start is refused.
        if (rawGrappler == null || rawTarget == null) return false;
        if (rawGrappler.field_70170_p == null || rawGrappler.field_70170_p.field_72995_K) return false;
        if (rawGrappler instanceof EntityPlayer && !HexSkillNBT.requireGrappleHold((EntityPlayer) rawGrappler, true)) return false;
        if (rawGrappler == rawTarget || rawGrappler.field_70128_L || rawTarget.field_70128_L) return false;
        if (rawTarget.field_70170_p != rawGrappler.field_70170_p) return false;
        if (isActive(rawGrappler.getEntityData()) || isActive(rawTarget.getEntityData())) return false;

        long now = serverNow(rawGrappler.field_70170_p);
        NBTTagCompound data = rawGrappler.getEntityData();
        // applyCooldown only checks the hold cooldown here; the cooldown itself is stamped later,
        // when the pair ends.
        if (applyCooldown && !cooldownReady(data, TAG_HOLD_COOLDOWN_END, now)) return false;

        // A positive ratioOverride replaces the measured strength ratio, and a positive
        // durationTicks replaces the ratio-based duration. Either way the result is clamped: a
        // durationTicks of 200 becomes 60, and 5 becomes 15.
        double ratio = ratioOverride > 0.0D ? ratioOverride : strengthRatio(rawGrappler, rawTarget);
        int ticks = durationTicks > 0 ? durationTicks : durationFromRatio(ratio);
        if (ticks < MIN_DURATION_TICKS) ticks = MIN_DURATION_TICKS;
        if (ticks > MAX_DURATION_TICKS) ticks = MAX_DURATION_TICKS;
        // Non-player grapplers store state 0 and multiplier 1.0. Nothing reads these for them,
        // because tickPair calls likelyBurstBreak only for players.
        int startState = rawGrappler instanceof EntityPlayer ? readStateSafe((EntityPlayer) rawGrappler) : 0;
        double startMulti = rawGrappler instanceof EntityPlayer ? readMultiSafe((EntityPlayer) rawGrappler) : 1.0D;
        long end = now + ticks;
        // Both sides receive the same end tick, but tickPair reads only the grappler's copy to
        // decide on a timeout.
        applyState(rawGrappler, ROLE_GRAPPLER, rawTarget, end, ratio, startState, startMulti);
        applyState(rawTarget, ROLE_GRAPPLED, rawGrappler, end, ratio, 0, 0.0D);
        ensureMoveSlowModifier(rawGrappler, true);
        ensureMoveSlowModifier(rawTarget, true);
        playGrabSound(rawGrappler, rawTarget);
        // The script path shows the small hold indicator, whereas the player path uses grab bursts
        // and an immediate steering step.
        emitHoldIndicator(rawTarget);
        syncGrappleHud(rawGrappler, HUD_HOLD_WINDOW, ticks, ticks);
        syncGrappleHud(rawTarget, HUD_HOLD_WINDOW, ticks, ticks);
        debug("script grapple started: " + entityLabel(rawGrappler) + " -> " + entityLabel(rawTarget));
        return true;
    }

    /**
     * Convenience overload: measured ratio, ratio-based duration and no cooldown check.
     */
    public static boolean tryStartScriptGrapple(EntityLivingBase rawGrappler, EntityLivingBase rawTarget) {
        return tryStartScriptGrapple(rawGrappler, rawTarget, 0, -1.0D, false);
    }

    /**
     * Accepts either member of the pair. When called on the grappled side, its resolved partner is
     * treated as the grappler. A partner that cannot be resolved arrives as null, and endPair then
     * clears only the side it has.
     */
    public static void endScriptGrapple(EntityLivingBase rawGrappler, boolean applyCooldown) {
        if (rawGrappler == null || rawGrappler.field_70170_p == null) return;
        EntityLivingBase partner = resolvePartner(rawGrappler);
        EntityLivingBase grappler = ROLE_GRAPPLER.equals(rawGrappler.getEntityData().func_74779_i(TAG_ROLE)) ? rawGrappler : partner;
        EntityLivingBase grappled = rawGrappler == grappler ? partner : rawGrappler;
        endPair(grappler, grappled, serverNow(rawGrappler.field_70170_p), applyCooldown);
    }

    /**
     * Reports only the active flag; it does not check whether the partner still exists or still
     * mirrors the pair.
     */
    public static boolean isScriptGrappling(EntityLivingBase rawEntity) {
        return rawEntity != null && isActive(rawEntity.getEntityData());
    }

    // === Player action hooks ===

    public static boolean tryStartGrapple(EntityPlayerMP player) {
        // Player path of a grab. The early context checks only log; the rejections after the skill
        // check also send a status message.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            debug("start rejected: bad world/player context");
            return false;
        }
        if (player.field_70128_L) {
            debug("start rejected: player dead " + entityLabel(player));
            return false;
        }
        if (!HexSkillNBT.requireGrappleHold(player, true)) {
            debug("start rejected: GrappleHold locked for " + entityLabel(player));
            return false;
        }

        debug("start requested by " + entityLabel(player));
        // Any pending slam window is dropped as soon as a grab is attempted, even if the grab is
        // then rejected.
        clearComboState(player);

        NBTTagCompound playerData = player.getEntityData();
        long now = serverNow(player.field_70170_p);

        if (isActive(playerData)) {
            debug("start rejected: already active for " + entityLabel(player));
            sendStatus(player, "\u00a7eAlready grappling\u00a77. Release \u00a7fShift+MMB\u00a77 / \u00a7fShift+RMB\u00a77 / \u00a7fShift+R\u00a77 to throw.");
            return false;
        }
        // Example: with a hold cooldown end 30 ticks away, the player is told 1.5s and the HUD
        // receives hold_cooldown with 30 of 60 ticks left.
        if (!cooldownReady(playerData, TAG_HOLD_COOLDOWN_END, now)) {
            long leftTicks = cooldownTicksLeft(playerData, TAG_HOLD_COOLDOWN_END, now);
            double leftSecs = leftTicks / 20.0D;
            debug("hold rejected: cooldown " + formatOneDecimal(leftSecs) + "s for " + entityLabel(player));
            syncGrappleHud(player, HUD_HOLD_COOLDOWN, (int) leftTicks, COOLDOWN_TICKS);
            sendStatus(player, "\u00a7cGrapple Hold cooldown\u00a77 for \u00a7f" + formatOneDecimal(leftSecs) + "s\u00a77.");
            return false;
        }

        // The target must be a living entity in front of the player; findBestTarget prefers a
        // look-ray hit over a cone fallback.
        EntityLivingBase target = findBestTarget(player);
        if (target == null) {
            debug("start rejected: no valid target for " + entityLabel(player));
            sendStatus(player, "\u00a7cNo valid target\u00a77 in front of you. Aim at a player, mob, NPC, or DBC entity.");
            return false;
        }
        // isTargetable already skips active entities during the search. This check repeats the
        // test for the returned target before any tags are written.
        if (isActive(target.getEntityData())) {
            debug("start rejected: target already active " + entityLabel(target));
            sendStatus(player, "\u00a7eTarget is already grappled\u00a77.");
            return false;
        }

        // Duration follows the strength ratio, so a ratio of 1.3 gives 44 ticks. Unlike the script
        // path, there is no override here.
        double ratio = strengthRatio(player, target);
        int durationTicks = durationFromRatio(ratio);
        long end = now + durationTicks;
        int grapplerState = readStateSafe(player);
        double grapplerMulti = readMultiSafe(player);

        // Pair tags are written before moveHeldTarget runs, so the first steering step happens on
        // the same tick as the grab.
        applyState(player, ROLE_GRAPPLER, target, end, ratio, grapplerState, grapplerMulti);
        applyState(target, ROLE_GRAPPLED, player, end, ratio, 0, 0.0D);
        ensureMoveSlowModifier(player, true);
        ensureMoveSlowModifier(target, true);
        moveHeldTarget(player, target);
        emitGrabBurst(target);
        emitGrabBurst(player);
        playGrabSound(player, target);
        syncGrappleHud(player, HUD_HOLD_WINDOW, durationTicks, durationTicks);
        syncGrappleHud(target, HUD_HOLD_WINDOW, durationTicks, durationTicks);

        debug("start success: " + entityLabel(player) + " grabbed " + entityLabel(target) + " ratio=" + formatOneDecimal(ratio) + " durationTicks=" + durationTicks);
        // sendStatus dedupes messages by category, so with once-per-login on, only this player
        // entity's first grab message is actually shown.
        sendStatus(player, "\u00a7aGrabbed \u00a7f" + target.func_70005_c_() + "\u00a7a [\u00a7f" + shortType(target) + "\u00a7a]\u00a77. Release \u00a7fShift+MMB\u00a77 / \u00a7fShift+RMB\u00a77 / \u00a7fShift+R\u00a77 to throw.");
        return true;
    }

    public static boolean tryStartGrappleHold(EntityPlayerMP player) {
        return tryStartGrapple(player);
    }

    /**
     * Throw with no explicit direction; sanitizeThrowLook then uses the grappler's own look
     * vector.
     */
    public static boolean tryThrowGrapple(EntityPlayerMP player) {
        return tryThrowGrapple(player, null);
    }

    /**
     * The look components come from the caller. sanitizeThrowLook checks them for NaN, infinity
     * and near-zero length before they are used.
     */
    public static boolean tryThrowGrapple(EntityPlayerMP player, double lookX, double lookY, double lookZ) {
        return tryThrowGrapple(player, Vec3.func_72443_a(lookX, lookY, lookZ));
    }

    /**
     * Shared throw path for player and script callers. Only the grappler role can throw: a
     * grappled entity calling this is ignored without a message, and non-players skip the skill
     * and status steps.
     */
    private static boolean tryThrowGrapple(EntityLivingBase player, Vec3 throwLook) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            debug("throw rejected: bad world/player context");
            return false;
        }
        debug("throw requested by " + entityLabel(player));

        NBTTagCompound playerData = player.getEntityData();
        if (!isActive(playerData) || !ROLE_GRAPPLER.equals(playerData.func_74779_i(TAG_ROLE))) {
            debug("throw ignored: no active grapple for " + entityLabel(player));
            return false;
        }
        if (player instanceof EntityPlayer && !HexSkillNBT.requireGrappleThrow((EntityPlayer) player, true)) {
            debug("throw rejected: GrappleThrow locked for " + entityLabel(player));
            return false;
        }
        long nowThrow = serverNow(player.field_70170_p);
        // The throw cooldown is separate from the hold cooldown. A successful throw still ends the
        // pair and stamps the hold cooldown through endPair below.
        if (!cooldownReady(playerData, TAG_THROW_COOLDOWN_END, nowThrow)) {
            long leftTicks = cooldownTicksLeft(playerData, TAG_THROW_COOLDOWN_END, nowThrow);
            syncGrappleHud(player, HUD_THROW_COOLDOWN, (int) leftTicks, THROW_COOLDOWN_TICKS);
            if (player instanceof EntityPlayer) sendStatus((EntityPlayer) player, "\u00a7cGrapple Throw cooldown\u00a77 for \u00a7f" + formatOneDecimal(leftTicks / 20.0D) + "s\u00a77.");
            return false;
        }

        // If the partner is gone or no longer mirrors the pair, the grapple is ended with a
        // cooldown and the call reports failure.
        EntityLivingBase target = resolvePartner(player);
        if (!isValidPair(player, target)) {
            debug("throw fallback end: invalid pair for " + entityLabel(player));
            long now = serverNow(player.field_70170_p);
            endPair(player, target, now, true);
            if (player instanceof EntityPlayer) sendStatus((EntityPlayer) player, "\u00a77Grapple ended.");
            return false;
        }

        String targetName = target.func_70005_c_();
        // now is read once here and reused for the throw cooldown and for endPair.
        long now = serverNow(player.field_70170_p);
        // Release damage lands while the pair tags are still present. When it falls on health, any
        // LivingHurtEvent it raises still sees an active pair in onLivingHurt, and the grappler's
        // hit is scaled by GRAPPLE_DAMAGE_MULT.
        int releaseDamage = applyThrowReleaseDamage(player, target);
        // Order matters here: markThrownForImpact records the velocity that throwHeldTarget just
        // set as the last speed, and the first hard-stop test compares against that value.
        throwHeldTarget(player, target, throwLook);
        markThrownForImpact(player, target, serverNow(player.field_70170_p));
        // Opens the 14-tick slam window on the grappler; this window is what trySlamAttack
        // consumes.
        markThrowComboWindow(player, target, serverNow(player.field_70170_p));
        stampCooldown(player, TAG_THROW_COOLDOWN_END, now + THROW_COOLDOWN_TICKS, HUD_THROW_COOLDOWN, THROW_COOLDOWN_TICKS);
        emitThrowBurst(target);
        playThrowSound(player, target);
        if (releaseDamage > 0 && player instanceof EntityPlayer) sendStatus((EntityPlayer) player, "\u00a77Throw pressure dealt \u00a7f" + releaseDamage + "\u00a77 Body/HP damage.");

        debug("throw success: " + entityLabel(player) + " threw " + entityLabel(target));
        // Ending the pair removes the pair tags but not the thrown or combo tags just written. It
        // also stamps the 60-tick hold cooldown on the grappler.
        endPair(player, target, now, true);
        if (player instanceof EntityPlayer) sendStatus((EntityPlayer) player, "\u00a7bThrew \u00a7f" + targetName + "\u00a7b.");
        return true;
    }

    /**
     * Releasing is a throw: no path lets go of the target without launching it.
     */
    public static boolean tryReleaseGrapple(EntityPlayerMP player) {
        return tryThrowGrapple(player);
    }

    public static boolean tryReleaseGrapple(EntityPlayerMP player, double lookX, double lookY, double lookZ) {
        return tryThrowGrapple(player, lookX, lookY, lookZ);
    }

    /**
     * Script throw with an explicit direction. A non-player grappler skips the skill and status
     * steps.
     */
    public static boolean tryThrowScriptGrapple(EntityLivingBase player, double lookX, double lookY, double lookZ) {
        return tryThrowGrapple(player, Vec3.func_72443_a(lookX, lookY, lookZ));
    }

    public static boolean tryThrowScriptGrapple(EntityLivingBase player) {
        return tryThrowGrapple(player, null);
    }

    /**
     * A slam with no explicit direction falls back to the grappler's look.
     */
    public static boolean trySlamAttack(EntityPlayerMP player) {
        return trySlamAttack(player, null);
    }

    public static boolean trySlamAttack(EntityPlayerMP player, double lookX, double lookY, double lookZ) {
        return trySlamAttack(player, Vec3.func_72443_a(lookX, lookY, lookZ));
    }

    /**
     * A slam is only possible inside the combo window that a throw opens. Its target is the entity
     * stored by markThrowComboWindow, not the current pair partner.
     */
    private static boolean trySlamAttack(EntityLivingBase player, Vec3 requestedLook) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            debug("slam rejected: bad world/player context");
            return false;
        }
        NBTTagCompound data = player.getEntityData();
        long now = serverNow(player.field_70170_p);
        // The used flag prevents a second slam within the same window.
        if (!data.func_74767_n(TAG_COMBO_ACTIVE) || data.func_74767_n(TAG_COMBO_USED)) {
            debug("slam ignored: no pending combo for " + entityLabel(player));
            return false;
        }
        long expire = data.func_74763_f(TAG_COMBO_EXPIRE);
        // An expire value of 0 means no window was stamped. Example: a throw at tick 1000 sets
        // expire to 1014; a slam at tick 1014 still passes, but at 1015 the combo is cleared.
        if (expire <= 0L || now > expire) {
            if (player instanceof EntityPlayer) clearComboState((EntityPlayer) player); else clearComboStateGeneric(player);
            debug("slam ignored: combo window expired for " + entityLabel(player));
            return false;
        }
        EntityLivingBase target = resolveComboTarget(player);
        // A missing, dead or cross-world target also clears the window.
        if (target == null || target.field_70128_L || target.field_70170_p != player.field_70170_p) {
            if (player instanceof EntityPlayer) clearComboState((EntityPlayer) player); else clearComboStateGeneric(player);
            debug("slam ignored: combo target missing for " + entityLabel(player));
            return false;
        }
        // When the skill is locked or the slam is on cooldown, the combo state is kept, so a retry
        // inside the window can still succeed.
        if (player instanceof EntityPlayer && !HexSkillNBT.requireGrappleSlam((EntityPlayer) player, true)) {
            debug("slam rejected: GrappleSlam locked for " + entityLabel(player));
            return false;
        }
        if (!cooldownReady(data, TAG_SLAM_COOLDOWN_END, now)) {
            long leftTicks = cooldownTicksLeft(data, TAG_SLAM_COOLDOWN_END, now);
            syncGrappleHud(player, HUD_SLAM_COOLDOWN, (int) leftTicks, SLAM_COOLDOWN_TICKS);
            if (player instanceof EntityPlayer) sendStatus((EntityPlayer) player, "\u00a7cGrapple Slam cooldown\u00a77 for \u00a7f" + formatOneDecimal(leftTicks / 20.0D) + "s\u00a77.");
            return false;
        }

        // The used flag is set and then removed by the combo clear together with every other combo
        // tag. This leaves no window open before the follow-up runs.
        data.func_74757_a(TAG_COMBO_USED, true);
        if (player instanceof EntityPlayer) clearComboState((EntityPlayer) player); else clearComboStateGeneric(player);
        performSmashFollowup(player, target, requestedLook);
        stampCooldown(player, TAG_SLAM_COOLDOWN_END, now + SLAM_COOLDOWN_TICKS, HUD_SLAM_COOLDOWN, SLAM_COOLDOWN_TICKS);
        return true;
    }

    /**
     * Alias for trySlamAttack.
     */
    public static boolean trySmashFollowup(EntityPlayerMP player) {
        return trySlamAttack(player);
    }

    public static boolean trySmashFollowup(EntityPlayerMP player, double lookX, double lookY, double lookZ) {
        return trySlamAttack(player, lookX, lookY, lookZ);
    }

    /**
     * Script slam with an explicit direction; the same combo window rules apply to non-player
     * grapplers.
     */
    public static boolean trySlamScriptAttack(EntityLivingBase player, double lookX, double lookY, double lookZ) {
        return trySlamAttack(player, Vec3.func_72443_a(lookX, lookY, lookZ));
    }

    public static boolean trySlamScriptAttack(EntityLivingBase player) {
        return trySlamAttack(player, null);
    }

    // === Tick logic ===

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        // Runs for each living entity on each server-side update. The slow modifier is reconciled
        // first, so an entity whose pair tags were removed elsewhere loses the modifier on its
        // next update.
        if (event == null || event.entityLiving == null || event.entityLiving.field_70170_p == null || event.entityLiving.field_70170_p.field_72995_K) return;
        EntityLivingBase living = event.entityLiving;
        World world = living.field_70170_p;
        NBTTagCompound data = living.getEntityData();
        boolean active = isActive(data);
        ensureMoveSlowModifier(living, active);
        // Entities outside a pair only check for a pending thrown impact. While an entity is in a
        // pair, its thrown tags are not advanced.
        if (!active) {
            tickThrownImpact(living, serverNow(world));
            return;
        }

        // Jump damping applies to both roles, before the code splits by role.
        dampJump(living);
        // The grappled side does no steering. It only drops its own tags, with no cooldown, when
        // its partner is missing, inactive or no longer the entity it recorded, so a lone grappled
        // tag set cannot linger.
        if (!ROLE_GRAPPLER.equals(data.func_74779_i(TAG_ROLE))) {
            EntityLivingBase partner = resolvePartner(living);
            if (partner == null || !isActive(partner.getEntityData()) || !samePartner(living, partner)) {
                clearState(living, 0L);
            }
            return;
        }
        // Only the grappler advances the pair, so each pair is stepped once per grappler update.
        tickPair(living, serverNow(world));
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (event == null || event.entityLiving == null || event.source == null || event.entityLiving.field_70170_p == null || event.entityLiving.field_70170_p.field_72995_K) return;
        EntityLivingBase hurt = event.entityLiving;
        // The attacker is the direct source entity when that is living, otherwise the source's
        // owner entity.
        EntityLivingBase attacker = resolveAttackingLiving(event.source);
        if (attacker == null || attacker == hurt) return;
        // Damage that does not come straight from the attacker counts only when the source's
        // field_76373_n type string is player or mob.
        if (!isDirectMeleeLike(event.source, attacker)) return;
        // Only hits between the two mutually recorded partners are scaled; hits from anyone else
        // pass through unchanged.
        if (!areActiveGrapplePair(attacker, hurt)) return;

        float mult = GRAPPLE_DAMAGE_MULT;
        // Worked values for a grappled attacker: a live ratio of 1.5 keeps 0.55, a ratio of 3
        // gives 0.55 × 0.60 = 0.33, a ratio of 4.2 gives 0.55 × 0.20 = 0.11, and a ratio of 5 or
        // more cancels the hit. The ratio is measured now, not taken from grab time.
        if (isRole(attacker, ROLE_GRAPPLED)) {
            EntityLivingBase grappler = resolveGrappler(attacker, hurt);
            EntityLivingBase grappled = resolveGrappled(attacker, hurt);
            double liveRatio = strengthRatio(grappler, grappled);
            if (liveRatio >= 5.0D) {
                event.ammount = 0.0F;
                return;
            }
            if (liveRatio >= 4.0D) mult *= RETALIATE_HEAVY_MULT;
            else if (liveRatio >= 2.0D) mult *= RETALIATE_MID_MULT;
        }
        if (mult <= 0.0F) event.ammount = 0.0F;
        else event.ammount *= mult;
    }

    // === Core pair logic ===

    private static void tickPair(EntityLivingBase rawGrappler, long now) {
        // Checks run in this order: pair validity, burst or form change (players only), timeout,
        // then steering, particles and ki drain. Every ending path stamps the hold cooldown on the
        // grappler.
        if (rawGrappler == null || rawGrappler.field_70170_p == null) return;
        EntityLivingBase rawGrappled = resolvePartner(rawGrappler);
        if (!isValidPair(rawGrappler, rawGrappled)) {
            endPair(rawGrappler, rawGrappled, now, true);
            return;
        }

        NBTTagCompound gData = rawGrappler.getEntityData();
        NBTTagCompound tData = rawGrappled.getEntityData();
        if (rawGrappler instanceof EntityPlayer && likelyBurstBreak((EntityPlayer) rawGrappler, gData)) {
            debug("pair broken by burst/form change: " + entityLabel(rawGrappler) + " vs " + entityLabel(rawGrappled));
            endPair(rawGrappler, rawGrappled, now, true);
            if (rawGrappler instanceof EntityPlayer) sendStatus((EntityPlayer) rawGrappler, "\u00a77Grapple broken by burst / form change.");
            return;
        }

        // An end of 0 disables the timeout. A pair started at tick 500 with 44 ticks ends on the
        // tick where now reaches 544.
        long end = gData.func_74763_f(TAG_END);
        if (end > 0L && now >= end) {
            debug("pair timed out: " + entityLabel(rawGrappler) + " vs " + entityLabel(rawGrappled));
            endPair(rawGrappler, rawGrappled, now, true);
            if (rawGrappler instanceof EntityPlayer) sendStatus((EntityPlayer) rawGrappler, "\u00a77Grapple timed out.");
            return;
        }

        moveHeldTarget(rawGrappler, rawGrappled);
        // The interval uses world time, not time since the grab, so the first indicator can appear
        // anywhere within the first 5 ticks.
        if (now % HOLD_INDICATOR_INTERVAL == 0L) emitHoldIndicator(rawGrappled);

        long lastDrain = gData.func_74763_f(TAG_LAST_DRAIN);
        // With an interval of 10, drains happen at, for example, ticks 100, 110 and 120. A player
        // grappler loses 0.15% of max ki (at least 5), and a player grappled loses 0.25% (at least
        // 8). Both sides record the same drain tick.
        if (lastDrain <= 0L || now - lastDrain >= KI_DRAIN_INTERVAL_TICKS) {
            if (rawGrappler instanceof EntityPlayer) drainKiSoft((EntityPlayer) rawGrappler, 0.0015F, 5);
            if (rawGrappled instanceof EntityPlayer) drainKiSoft((EntityPlayer) rawGrappled, 0.0025F, 8);
            gData.func_74772_a(TAG_LAST_DRAIN, now);
            tData.func_74772_a(TAG_LAST_DRAIN, now);
        }
    }

    /**
     * Overwrites any previous pair tags on this entity; the callers have already checked that
     * neither side is active. The multiplier floor of 1.0 matches the floor likelyBurstBreak
     * applies when reading it.
     */
    private static void applyState(EntityLivingBase living, String role, EntityLivingBase partner, long end, double startRatio, int startState, double startMulti) {
        NBTTagCompound data = living.getEntityData();
        data.func_74757_a(TAG_ACTIVE, true);
        data.func_74778_a(TAG_ROLE, role);
        data.func_74778_a(TAG_PARTNER_NAME, partner.func_70005_c_());
        data.func_74768_a(TAG_PARTNER_ID, partner.func_145782_y());
        data.func_74778_a(TAG_PARTNER_UUID, safeUuid(partner));
        data.func_74772_a(TAG_END, end);
        data.func_74780_a(TAG_START_RATIO, startRatio);
        data.func_74772_a(TAG_LAST_DRAIN, 0L);
        if (ROLE_GRAPPLER.equals(role)) {
            data.func_74768_a(TAG_START_STATE, startState);
            data.func_74780_a(TAG_START_MULTI, Math.max(1.0D, startMulti));
        } else {
            // The grappled side drops any start snapshot left over from an earlier pair in which
            // it held the grappler role.
            data.func_82580_o(TAG_START_STATE);
            data.func_82580_o(TAG_START_MULTI);
        }
    }

    /**
     * Only the grappler receives a hold cooldown; the grappled side ends with none. Either
     * argument may be null, and a null side is skipped.
     */
    private static void endPair(EntityLivingBase grappler, EntityLivingBase grappled, long now, boolean applyCooldown) {
        if (grappler != null) clearState(grappler, applyCooldown ? now + COOLDOWN_TICKS : 0L);
        if (grappled != null) clearState(grappled, 0L);
    }

    /**
     * Removes every pair tag, resets the HUD hold window to 0, and then either stamps a hold
     * cooldown or zeroes the cooldown HUD. Cooldown, thrown and combo tags stay in place, so
     * passing 0 does not clear an existing cooldown; it only resets the HUD value.
     */
    private static void clearState(EntityLivingBase living, long cooldownEnd) {
        if (living == null) return;
        NBTTagCompound data = living.getEntityData();
        data.func_82580_o(TAG_ACTIVE);
        data.func_82580_o(TAG_ROLE);
        data.func_82580_o(TAG_PARTNER_NAME);
        data.func_82580_o(TAG_PARTNER_ID);
        data.func_82580_o(TAG_PARTNER_UUID);
        data.func_82580_o(TAG_END);
        data.func_82580_o(TAG_START_RATIO);
        data.func_82580_o(TAG_START_STATE);
        data.func_82580_o(TAG_START_MULTI);
        data.func_82580_o(TAG_LAST_DRAIN);
        syncGrappleHud(living, HUD_HOLD_WINDOW, 0, COOLDOWN_TICKS);
        if (cooldownEnd > 0L) stampCooldown(living, TAG_HOLD_COOLDOWN_END, cooldownEnd, HUD_HOLD_COOLDOWN, COOLDOWN_TICKS);
        else syncGrappleHud(living, HUD_HOLD_COOLDOWN, 0, COOLDOWN_TICKS);
        removeMoveSlowModifier(living);
    }

    /**
     * Players only. Remaining ticks are floored at 0 and the maximum at 1 before sending. A null
     * channel is skipped and any send error is swallowed, so game logic continues.
     */
    private static void syncGrappleHud(EntityLivingBase living, String state, int remainingTicks, int maxTicks) {
        if (!(living instanceof EntityPlayerMP)) return;
        try {
            if (HexFracNet.CHANNEL != null) HexFracNet.CHANNEL.sendTo(new PacketGrappleHudSync(state, Math.max(0, remainingTicks), Math.max(1, maxTicks)), (EntityPlayerMP) living);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Picks a target within 5 blocks that the player can see according to player.func_70685_l. The
     * nearest look-ray hit wins; otherwise the best-scoring entity in a forward cone or very close
     * by is chosen.
     */
    private static EntityLivingBase findBestTarget(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return null;
        Vec3 look = player.func_70040_Z();
        if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        Vec3 eye = eyePos(player);
        Vec3 rayEnd = eye.func_72441_c(look.field_72450_a * ACTIVATE_RANGE, look.field_72448_b * ACTIVATE_RANGE, look.field_72449_c * ACTIVATE_RANGE);
        // The search box is the player's box stretched 5 blocks along the look and grown 1.75
        // horizontally and 2.5 vertically. This lists candidates just beside the ray for the
        // fallback pass.
        AxisAlignedBB box = player.field_70121_D
                .func_72321_a(look.field_72450_a * ACTIVATE_RANGE, look.field_72448_b * ACTIVATE_RANGE, look.field_72449_c * ACTIVATE_RANGE)
                .func_72314_b(1.75D, 2.50D, 1.75D);
        List list = player.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        if (list == null || list.isEmpty()) {
            debug("best target search found nothing: entity list empty");
            return null;
        }
        EntityLivingBase bestRay = null;
        double bestRayDistSq = Double.MAX_VALUE;
        EntityLivingBase bestFallback = null;
        double bestFallbackScore = -9999.0D;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase other = (EntityLivingBase) obj;
            if (!isTargetable(player, other)) continue;
            if (!player.func_70685_l(other)) continue;
            // Distance runs from the eye point to the candidate's base y plus half its
            // field_70131_O; candidates beyond 5 blocks or at exactly distance 0 are skipped.
            double ox = (other.field_70165_t + 0.0D) - player.field_70165_t;
            double oy = (other.field_70163_u + (other.field_70131_O * 0.50D)) - (player.field_70163_u + player.func_70047_e());
            double oz = (other.field_70161_v + 0.0D) - player.field_70161_v;
            double distSq = ox * ox + oy * oy + oz * oz;
            if (distSq <= 0.0D || distSq > ACTIVATE_RANGE_SQ) continue;
            AxisAlignedBB hitBox = other.field_70121_D.func_72314_b(TARGET_BOX_EXPAND, TARGET_BOX_EXPAND, TARGET_BOX_EXPAND);
            // The hit test uses the candidate's box grown by 0.45. If the eye is inside that box,
            // it counts as a hit at distance 0, which beats any other hit.
            MovingObjectPosition mop = hitBox.func_72327_a(eye, rayEnd);
            if (mop == null && hitBox.func_72318_a(eye)) mop = new MovingObjectPosition(0, 0, 0, 0, eye);
            if (mop != null && mop.field_72307_f != null) {
                double rayDistSq = eye.func_72436_e(mop.field_72307_f);
                if (rayDistSq < bestRayDistSq) {
                    bestRayDistSq = rayDistSq;
                    bestRay = other;
                }
                continue;
            }
            // Candidates the ray misses are scored when they are within 1.5 blocks or inside the
            // dot cone. Dot 0.6 at 3 blocks scores 0.6×2.75 + 2×0.45 = 2.55, while dot 1.0 at 4.5
            // blocks scores 2.975, so alignment outweighs closeness.
            double dist = Math.sqrt(distSq);
            double invDist = dist > 1.0E-6D ? (1.0D / dist) : 0.0D;
            double dot = ((look.field_72450_a * ox) + (look.field_72448_b * oy) + (look.field_72449_c * oz)) * invDist;
            if (dist <= 1.5D || dot >= TARGET_FALLBACK_DOT) {
                double score = (dot * 2.75D) + ((ACTIVATE_RANGE - dist) * 0.45D);
                if (score > bestFallbackScore) {
                    bestFallbackScore = score;
                    bestFallback = other;
                }
            }
        }
        // Any ray hit takes priority over every fallback score.
        if (bestRay != null) {
            debug("best target(ray)=" + entityLabel(bestRay) + " hitDist=" + formatTwoDecimals(Math.sqrt(bestRayDistSq)));
            return bestRay;
        }
        if (bestFallback != null) {
            debug("best target(fallback)=" + entityLabel(bestFallback) + " score=" + formatTwoDecimals(bestFallbackScore));
            return bestFallback;
        }
        debug("best target search found nothing after filtering");
        return null;
    }

    /**
     * Excludes the player itself, dead or zero-health entities and anything already in a pair.
     * Beyond that, players and other living entities are treated alike.
     */
    private static boolean isTargetable(EntityPlayerMP player, EntityLivingBase other) {
        if (player == null || other == null) return false;
        if (other == player || other.field_70128_L) return false;
        if (other.func_110143_aJ() <= 0.0F) return false;
        if (other instanceof EntityPlayer) {
            EntityPlayer otherPlayer = (EntityPlayer) other;
        }
        if (isActive(other.getEntityData())) return false;
        return true;
    }

    /**
     * Strict check used before steering or throwing: same world, both members active, correct
     * roles, and each side's stored partner matching the other.
     */
    private static boolean isValidPair(EntityLivingBase grappler, EntityLivingBase grappled) {
        if (grappler == null || grappled == null || grappler.field_70128_L || grappled.field_70128_L) return false;
        if (grappler.field_70170_p == null || grappled.field_70170_p == null || grappler.field_70170_p != grappled.field_70170_p) return false;
        if (!isActive(grappler.getEntityData()) || !isActive(grappled.getEntityData())) return false;
        if (!ROLE_GRAPPLER.equals(grappler.getEntityData().func_74779_i(TAG_ROLE))) return false;
        if (!ROLE_GRAPPLED.equals(grappled.getEntityData().func_74779_i(TAG_ROLE))) return false;
        if (!samePartner(grappler, grappled)) return false;
        if (!samePartner(grappled, grappler)) return false;
        return true;
    }

    /**
     * Matches by stored entity id first, then by UUID string, then by name; an empty stored UUID
     * or name never matches. Because of the name step, an entity with the recorded name matches
     * even when the id and UUID differ.
     */
    private static boolean samePartner(Entity a, Entity b) {
        if (a == null || b == null) return false;
        NBTTagCompound data = a.getEntityData();
        int id = data.func_74762_e(TAG_PARTNER_ID);
        if (b.func_145782_y() == id) return true;
        String uuid = data.func_74779_i(TAG_PARTNER_UUID);
        String bUuid = safeUuid(b);
        if (uuid != null && uuid.length() > 0 && uuid.equals(bUuid)) return true;
        String name = data.func_74779_i(TAG_PARTNER_NAME);
        return name != null && name.length() > 0 && name.equals(b.func_70005_c_());
    }

    /**
     * Lookup order mirrors samePartner: the id through the world lookup, then a linear scan of the
     * world's field_72996_f list by UUID, then a player lookup by name. An id of 0 skips the first
     * step. The scan runs only when the id step finds no living entity, and costs one safeUuid
     * call per listed entity.
     */
    private static EntityLivingBase resolvePartner(EntityLivingBase living) {
        if (living == null || living.field_70170_p == null) return null;
        NBTTagCompound data = living.getEntityData();
        int id = data.func_74762_e(TAG_PARTNER_ID);
        if (id != 0) {
            Entity entity = living.field_70170_p.func_73045_a(id);
            if (entity instanceof EntityLivingBase) return (EntityLivingBase) entity;
        }
        String uuid = data.func_74779_i(TAG_PARTNER_UUID);
        if (uuid != null && uuid.length() > 0) {
            List loaded = living.field_70170_p.field_72996_f;
            if (loaded != null) {
                for (int i = 0; i < loaded.size(); i++) {
                    Object obj = loaded.get(i);
                    if (!(obj instanceof EntityLivingBase)) continue;
                    EntityLivingBase other = (EntityLivingBase) obj;
                    if (uuid.equals(safeUuid(other))) return other;
                }
            }
        }
        String name = data.func_74779_i(TAG_PARTNER_NAME);
        if (name != null && name.length() > 0) {
            EntityPlayer player = living.field_70170_p.func_72924_a(name);
            if (player != null) return player;
        }
        return null;
    }

    private static EntityLivingBase resolveAttackingLiving(DamageSource source) {
        if (source == null) return null;
        Entity direct = source.func_76364_f();
        if (direct instanceof EntityLivingBase) return (EntityLivingBase) direct;
        Entity owner = source.func_76346_g();
        if (owner instanceof EntityLivingBase) return (EntityLivingBase) owner;
        return null;
    }

    /**
     * Counts a hit as melee-like when the direct entity is the attacker itself; otherwise the type
     * string decides.
     */
    private static boolean isDirectMeleeLike(DamageSource source, EntityLivingBase attacker) {
        if (source == null || attacker == null) return false;
        Entity direct = source.func_76364_f();
        if (direct == attacker) return true;
        String type = source.field_76373_n;
        return "player".equals(type) || "mob".equals(type);
    }

    /**
     * Roles are not checked here; either member can be passed as a or b.
     */
    private static boolean areActiveGrapplePair(EntityLivingBase a, EntityLivingBase b) {
        if (a == null || b == null) return false;
        return isActive(a.getEntityData()) && isActive(b.getEntityData()) && samePartner(a, b) && samePartner(b, a);
    }

    private static boolean isRole(EntityLivingBase living, String role) {
        return living != null && role.equals(living.getEntityData().func_74779_i(TAG_ROLE));
    }

    /**
     * When neither entity has the grappler role, this returns a and resolveGrappled returns b,
     * keeping the order in which they were passed.
     */
    private static EntityLivingBase resolveGrappler(EntityLivingBase a, EntityLivingBase b) {
        if (isRole(a, ROLE_GRAPPLER)) return a;
        if (isRole(b, ROLE_GRAPPLER)) return b;
        return a;
    }

    private static EntityLivingBase resolveGrappled(EntityLivingBase a, EntityLivingBase b) {
        if (isRole(a, ROLE_GRAPPLED)) return a;
        if (isRole(b, ROLE_GRAPPLED)) return b;
        return b;
    }

    /**
     * Example: a grab started at multiplier 1.0 breaks at a live 1.25; one started at 2.0 needs
     * 2.3. A live state of 0 never counts as a change, so only moving to a different non-zero
     * state breaks the pair.
     */
    private static boolean likelyBurstBreak(EntityPlayer player, NBTTagCompound data) {
        if (player == null || data == null) return false;
        int startState = data.func_74762_e(TAG_START_STATE);
        int liveState = readStateSafe(player);
        double startMulti = Math.max(1.0D, data.func_74769_h(TAG_START_MULTI));
        double liveMulti = readMultiSafe(player);
        boolean stateChanged = liveState != 0 && liveState != startState;
        boolean multiBurst = liveMulti >= Math.max(KAIOKEN_BREAK_MULTI_MIN, startMulti * KAIOKEN_BREAK_MULTI_RATIO);
        return stateChanged || multiBurst;
    }

    /**
     * Nudges both sides toward each other horizontally with equal and opposite pushes. At 3.5
     * blocks, pct is (3.5 − 2) / 3 = 0.5, so each side gets 0.0225. The direction is divided by
     * the full 3D distance, so vertical separation shortens the horizontal push.
     */
    private static void applyTetherPull(EntityLivingBase grappler, EntityLivingBase grappled, double distSq) {
        if (grappler == null || grappled == null || distSq <= 0.0001D) return;
        double dist = Math.sqrt(distSq);
        if (dist <= TETHER_SOFT_DISTANCE) return;
        double dx = grappled.field_70165_t - grappler.field_70165_t;
        double dz = grappled.field_70161_v - grappler.field_70161_v;
        double nx = dx / dist;
        double nz = dz / dist;
        double pct = clamp01((dist - TETHER_SOFT_DISTANCE) / (TETHER_BREAK_DISTANCE - TETHER_SOFT_DISTANCE));
        double pull = TETHER_PULL * pct;
        if (canBePulled(grappler)) {
            grappler.func_70024_g(nx * pull, 0.0D, nz * pull);
            grappler.field_70133_I = true;
        }
        if (canBePulled(grappled)) {
            grappled.func_70024_g(-nx * pull, 0.0D, -nz * pull);
            grappled.field_70133_I = true;
        }
    }

    /**
     * Players whose field_71075_bZ.field_75100_b flag is set are not pulled; any other non-null
     * entity is.
     */
    private static boolean canBePulled(EntityLivingBase living) {
        if (living == null) return false;
        if (living instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) living;
            return !player.field_71075_bZ.field_75100_b;
        }
        return true;
    }

    /**
     * Skipped for players with that same capability flag and whenever func_70090_H or func_70058_J
     * is true. Otherwise a rising vy of 0.42 becomes 0.378 this tick, and the damping compounds on
     * later ticks.
     */
    private static void dampJump(EntityLivingBase living) {
        if (living == null) return;
        if (living instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) living;
            if (player.field_71075_bZ.field_75100_b) return;
        }
        if (living.func_70090_H() || living.func_70058_J()) return;
        if (living.field_70181_x > 0.0D) living.field_70181_x *= JUMP_ASCENT_DAMP;
    }

    /**
     * Adds the modifier once while active and removes it while inactive, finding it by
     * MOVE_SLOW_UUID, so repeated calls change nothing. Operation 2 multiplies the final value by
     * 1 + amount, so −0.35 leaves 65% of the field_111263_d attribute. Entities without that
     * attribute are skipped.
     */
    private static void ensureMoveSlowModifier(EntityLivingBase living, boolean active) {
        if (living == null) return;
        IAttributeInstance inst = living.func_110148_a(SharedMonsterAttributes.field_111263_d);
        if (inst == null) return;
        AttributeModifier existing = inst.func_111127_a(MOVE_SLOW_UUID);
        if (!active) {
            if (existing != null) inst.func_111124_b(existing);
            return;
        }
        if (existing != null) return;
        AttributeModifier modifier = new AttributeModifier(MOVE_SLOW_UUID, MOVE_SLOW_NAME, MOVE_SLOW_MULT, 2);
        inst.func_111121_a(modifier);
    }

    /**
     * Same removal as the inactive branch above; clearState calls it.
     */
    private static void removeMoveSlowModifier(EntityLivingBase living) {
        if (living == null) return;
        IAttributeInstance inst = living.func_110148_a(SharedMonsterAttributes.field_111263_d);
        if (inst == null) return;
        AttributeModifier existing = inst.func_111127_a(MOVE_SLOW_UUID);
        if (existing != null) inst.func_111124_b(existing);
    }

    private static boolean isActive(NBTTagCompound data) {
        return data != null && data.func_74767_n(TAG_ACTIVE);
    }

    /**
     * A missing tag reads as 0, so an entity with no cooldown history is ready at any non-negative
     * world time. Null data or a null tag also count as ready.
     */
    private static boolean cooldownReady(NBTTagCompound data, String tag, long now) {
        if (data == null || tag == null) return true;
        long end = data.func_74763_f(tag);
        // The hold cooldown also honours the shared cooldown field.
        if (TAG_HOLD_COOLDOWN_END.equals(tag)) end = Math.max(end, data.func_74763_f(TAG_COOLDOWN_END));
        return now >= end;
    }

    /**
     * Never negative: an end of 1060 at now 1030 gives 30, and an end already past gives 0.
     */
    private static long cooldownTicksLeft(NBTTagCompound data, String tag, long now) {
        if (data == null || tag == null) return 0L;
        long end = data.func_74763_f(tag);
        if (TAG_HOLD_COOLDOWN_END.equals(tag)) end = Math.max(end, data.func_74763_f(TAG_COOLDOWN_END));
        return Math.max(0L, end - now);
    }

    /**
     * An end at or below 0 is ignored. The HUD value is at least 1, so a stamp whose end has
     * already passed still shows one tick.
     */
    private static void stampCooldown(EntityLivingBase living, String tag, long end, String hudState, int maxTicks) {
        if (living == null || tag == null || end <= 0L) return;
        NBTTagCompound data = living.getEntityData();
        data.func_74772_a(tag, end);
        if (TAG_HOLD_COOLDOWN_END.equals(tag)) data.func_74772_a(TAG_COOLDOWN_END, end);
        long now = living.field_70170_p == null ? 0L : serverNow(living.field_70170_p);
        int remaining = (int) Math.max(1L, end - now);
        syncGrappleHud(living, hudState, remaining, maxTicks);
    }

    /**
     * Every stored end, expiry and drain tick is an absolute value on this clock. A null world
     * gives 0.
     */
    private static long serverNow(World world) {
        return world == null ? 0L : world.func_82737_E();
    }

    /**
     * Step table: a ratio ≤ 1 gives 15 ticks, ≤ 1.25 gives 30, ≤ 1.5 gives 44, ≤ 1.75 gives 54,
     * and anything above gives 60. The clamp keeps the table inside the min/max constants if
     * either one changes.
     */
    private static int durationFromRatio(double ratio) {
        int ticks;
        if (ratio <= 1.0D) ticks = 15;
        else if (ratio <= 1.25D) ticks = 30;
        else if (ratio <= 1.50D) ticks = 44;
        else if (ratio <= 1.75D) ticks = 54;
        else ticks = 60;
        if (ticks < MIN_DURATION_TICKS) ticks = MIN_DURATION_TICKS;
        if (ticks > MAX_DURATION_TICKS) ticks = MAX_DURATION_TICKS;
        return ticks;
    }

    /**
     * Moves the held entity toward the hold point by rewriting its velocity each tick instead of
     * setting its position.
     */
    private static void moveHeldTarget(EntityLivingBase grappler, EntityLivingBase grappled) {
        if (grappler == null || grappled == null) return;

        // The hold point sits in front of the grappler along its look vector.
        Vec3 look = grappler.func_70040_Z();
        if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        double hx = grappler.field_70165_t + (look.field_72450_a * HOLD_DISTANCE);
        // Only the look's horizontal components place the point. Its height is eye level minus
        // 0.55 minus 18% of the target's field_70131_O, so taller targets hang lower.
        double hy = grappler.field_70163_u + grappler.func_70047_e() - HOLD_HEIGHT - (grappled.field_70131_O * 0.18D);
        double hz = grappler.field_70161_v + (look.field_72449_c * HOLD_DISTANCE);
        double dx = hx - grappled.field_70165_t;
        double dy = hy - grappled.field_70163_u;
        double dz = hz - grappled.field_70161_v;
        double distSq = dx * dx + dy * dy + dz * dz;

        grappled.field_70143_R = 0.0F;
        grappled.field_70160_al = true;
        // In the case func_70090_H or func_70058_J reports, existing vy is cut to 60% before
        // blending.
        if (grappled.func_70090_H() || grappled.func_70058_J()) grappled.field_70181_x *= 0.60D;

        // Clamp the previous motion before blending.
        if (grappled.field_70159_w > HOLD_MAX_XZ) grappled.field_70159_w = HOLD_MAX_XZ;
        if (grappled.field_70159_w < -HOLD_MAX_XZ) grappled.field_70159_w = -HOLD_MAX_XZ;
        if (grappled.field_70179_y > HOLD_MAX_XZ) grappled.field_70179_y = HOLD_MAX_XZ;
        if (grappled.field_70179_y < -HOLD_MAX_XZ) grappled.field_70179_y = -HOLD_MAX_XZ;

        // Worked example for one axis: a gap dx of 1.0 gives wantX 0.58. With a previous vx of
        // 0.2, the result is 0.2×0.85×0.22 + 0.58×0.78 ≈ 0.49.
        double wantX = clamp(dx * HOLD_PULL_XZ, -HOLD_MAX_XZ, HOLD_MAX_XZ);
        double wantY = clamp(dy * HOLD_PULL_Y, -HOLD_MAX_Y, HOLD_MAX_Y);
        double wantZ = clamp(dz * HOLD_PULL_XZ, -HOLD_MAX_XZ, HOLD_MAX_XZ);

        // A grounded target below the hold point gets a small minimum lift.
        if (grappled.field_70122_E && dy > 0.15D) wantY = Math.max(wantY, 0.24D);

        // Pull a little harder when the target is far from the hold point.
        if (distSq > 9.0D) {
            wantX *= 1.10D;
            wantY *= 1.10D;
            wantZ *= 1.10D;
        }

        grappled.field_70159_w = blend(grappled.field_70159_w * 0.85D, wantX, HOLD_BLEND);
        grappled.field_70181_x = blend(grappled.field_70181_x * 0.82D, wantY, HOLD_BLEND);
        grappled.field_70179_y = blend(grappled.field_70179_y * 0.85D, wantZ, HOLD_BLEND);

        // Within about 0.45 blocks (distSq 0.2), the blended velocity is cut to 30% so the target
        // settles near the point.
        if (distSq < 0.20D) {
            grappled.field_70159_w *= HOLD_NEAR_DAMP;
            grappled.field_70181_x *= HOLD_NEAR_DAMP;
            grappled.field_70179_y *= HOLD_NEAR_DAMP;
        }
        // Final clamp, needed because the 1.10 boost and the unclamped prior vy can carry the
        // blended values past the caps.
        if (grappled.field_70181_x > HOLD_MAX_Y) grappled.field_70181_x = HOLD_MAX_Y;
        if (grappled.field_70181_x < -HOLD_MAX_Y) grappled.field_70181_x = -HOLD_MAX_Y;
        if (grappled.field_70159_w > HOLD_MAX_XZ) grappled.field_70159_w = HOLD_MAX_XZ;
        if (grappled.field_70159_w < -HOLD_MAX_XZ) grappled.field_70159_w = -HOLD_MAX_XZ;
        if (grappled.field_70179_y > HOLD_MAX_XZ) grappled.field_70179_y = HOLD_MAX_XZ;
        if (grappled.field_70179_y < -HOLD_MAX_XZ) grappled.field_70179_y = -HOLD_MAX_XZ;
        grappled.field_70133_I = true;
    }

    /**
     * Replaces the target's velocity outright with the unit direction times power. A ratio of 2.5
     * gives 1.15 + min(0.80, 1.5×0.18) = 1.42, and the 0.80 cap applies from a ratio of about
     * 5.44. The ratio is measured at throw time.
     */
    private static void throwHeldTarget(EntityLivingBase grappler, EntityLivingBase grappled, Vec3 requestedLook) {
        if (grappler == null || grappled == null) return;
        Vec3 look = sanitizeThrowLook(grappler, requestedLook);
        double ratio = strengthRatio(grappler, grappled);
        double power = THROW_POWER_BASE + Math.min(THROW_POWER_MAX_BONUS, Math.max(0.0D, ratio - 1.0D) * THROW_POWER_RATIO);
        grappled.field_70159_w = look.field_72450_a * power;
        grappled.field_70181_x = look.field_72448_b * power;
        grappled.field_70179_y = look.field_72449_c * power;
        grappled.field_70133_I = true;

        debug("throw motion -> target=" + entityLabel(grappled)
                + " vx=" + formatOneDecimal(grappled.field_70159_w)
                + " vy=" + formatOneDecimal(grappled.field_70181_x)
                + " vz=" + formatOneDecimal(grappled.field_70179_y));
    }

    /**
     * Falls back from the requested direction to the grappler's look, then to +Z, and returns a
     * unit vector. A request of (3, 0, 4) becomes (0.6, 0, 0.8); a zero request uses the
     * grappler's look.
     */
    private static Vec3 sanitizeThrowLook(EntityLivingBase grappler, Vec3 requestedLook) {
        Vec3 look = requestedLook;
        if (look == null || !isFiniteVec(look)) look = grappler == null ? null : grappler.func_70040_Z();
        if (look == null || !isFiniteVec(look)) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        double lenSq = look.field_72450_a * look.field_72450_a + look.field_72448_b * look.field_72448_b + look.field_72449_c * look.field_72449_c;
        // A squared length below 0.0001 (length under 0.01) is treated as too short to normalize,
        // so the grappler's look is tried again before falling back to +Z.
        if (lenSq < 1.0E-4D) {
            look = grappler == null ? null : grappler.func_70040_Z();
            if (look == null || !isFiniteVec(look)) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
            lenSq = look.field_72450_a * look.field_72450_a + look.field_72448_b * look.field_72448_b + look.field_72449_c * look.field_72449_c;
            if (lenSq < 1.0E-4D) return Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        }
        double inv = 1.0D / Math.sqrt(lenSq);
        return Vec3.func_72443_a(look.field_72450_a * inv, look.field_72448_b * inv, look.field_72449_c * inv);
    }

    /**
     * Rejects null vectors and any NaN or infinite component.
     */
    private static boolean isFiniteVec(Vec3 v) {
        return v != null
                && !Double.isNaN(v.field_72450_a)
                && !Double.isNaN(v.field_72448_b)
                && !Double.isNaN(v.field_72449_c)
                && !Double.isInfinite(v.field_72450_a)
                && !Double.isInfinite(v.field_72448_b)
                && !Double.isInfinite(v.field_72449_c);
    }

    /**
     * Returns the damage actually dealt. This can be less than requested when the body value or
     * health is lower, and 0 when nothing changed.
     */
    private static int applyThrowReleaseDamage(EntityLivingBase grappler, EntityLivingBase target) {
        if (grappler == null || target == null) return 0;
        double ratio = strengthRatio(grappler, target);
        int damage = scaledThrowDamage(grappler, target, ratio, THROW_RELEASE_DAMAGE_MULT, 0.0D);
        if (damage <= 0) return 0;
        int dealt = dealGrappleDamage(grappler, target, damage);
        if (dealt > 0) debug("throw release damage -> target=" + entityLabel(target) + " dealt=" + dealt + " requested=" + damage);
        return dealt;
    }

    /**
     * Example with strength 300 and ratio 2.5: the base is 25 + 30 = 55 and the ratio bonus is
     * min(0.18, 1.5×0.025) = 0.0375. Release (0.10) gives floor(55×0.1375) = 7, and slam (0.18)
     * gives 11. The result is at least 1. A null grappler takes strength 1.0, giving a base of
     * 25.1.
     */
    private static int scaledThrowDamage(EntityLivingBase grappler, EntityLivingBase target, double ratio, double mult, double speedBonus) {
        double str = strengthValue(grappler);
        double base = THROW_DAMAGE_BASE + Math.max(0.0D, str * THROW_DAMAGE_STR_SCALE);
        double ratioBonus = Math.min(THROW_RATIO_DAMAGE_BONUS_MAX, Math.max(0.0D, ratio - 1.0D) * THROW_RATIO_DAMAGE_BONUS);
        double value = base * (mult + ratioBonus + speedBonus);
        if (target instanceof EntityPlayer) value *= 1.0D;
        return Math.max(1, (int) Math.floor(value));
    }

    /**
     * Overwrites any earlier window and resets used to false. The target is stored by id, UUID and
     * name for resolveComboTarget.
     */
    private static void markThrowComboWindow(EntityLivingBase grappler, EntityLivingBase target, long now) {
        if (grappler == null || target == null) return;
        NBTTagCompound data = grappler.getEntityData();
        data.func_74757_a(TAG_COMBO_ACTIVE, true);
        data.func_74757_a(TAG_COMBO_USED, false);
        data.func_74778_a(TAG_COMBO_TARGET_NAME, target.func_70005_c_());
        data.func_74768_a(TAG_COMBO_TARGET_ID, target.func_145782_y());
        data.func_74778_a(TAG_COMBO_TARGET_UUID, safeUuid(target));
        data.func_74772_a(TAG_COMBO_EXPIRE, now + THROW_COMBO_WINDOW_TICKS);
        syncGrappleHud(grappler, HUD_SLAM_WINDOW, THROW_COMBO_WINDOW_TICKS, THROW_COMBO_WINDOW_TICKS);
    }

    /**
     * Removes every combo tag and zeroes the slam HUD. clearComboStateGeneric does the same for
     * non-player grapplers.
     */
    private static void clearComboState(EntityPlayer player) {
        if (player == null) return;
        NBTTagCompound data = player.getEntityData();
        data.func_82580_o(TAG_COMBO_ACTIVE);
        data.func_82580_o(TAG_COMBO_TARGET_NAME);
        data.func_82580_o(TAG_COMBO_TARGET_ID);
        data.func_82580_o(TAG_COMBO_TARGET_UUID);
        data.func_82580_o(TAG_COMBO_EXPIRE);
        data.func_82580_o(TAG_COMBO_USED);
        syncGrappleHud(player, HUD_SLAM_WINDOW, 0, THROW_COMBO_WINDOW_TICKS);
    }

    private static void clearComboStateGeneric(EntityLivingBase living) {
        if (living == null) return;
        NBTTagCompound data = living.getEntityData();
        data.func_82580_o(TAG_COMBO_ACTIVE);
        data.func_82580_o(TAG_COMBO_TARGET_NAME);
        data.func_82580_o(TAG_COMBO_TARGET_ID);
        data.func_82580_o(TAG_COMBO_TARGET_UUID);
        data.func_82580_o(TAG_COMBO_EXPIRE);
        data.func_82580_o(TAG_COMBO_USED);
        syncGrappleHud(living, HUD_SLAM_WINDOW, 0, THROW_COMBO_WINDOW_TICKS);
    }

    /**
     * Same three-step lookup as resolvePartner, over the combo tags; the name step can only find
     * players.
     */
    private static EntityLivingBase resolveComboTarget(EntityLivingBase grappler) {
        if (grappler == null || grappler.field_70170_p == null) return null;
        NBTTagCompound data = grappler.getEntityData();
        int id = data.func_74762_e(TAG_COMBO_TARGET_ID);
        if (id != 0) {
            Entity byId = grappler.field_70170_p.func_73045_a(id);
            if (byId instanceof EntityLivingBase) return (EntityLivingBase) byId;
        }
        String uuid = data.func_74779_i(TAG_COMBO_TARGET_UUID);
        if (uuid != null && uuid.length() > 0) {
            List loaded = grappler.field_70170_p.field_72996_f;
            if (loaded != null) {
                for (int i = 0; i < loaded.size(); i++) {
                    Object obj = loaded.get(i);
                    if (!(obj instanceof EntityLivingBase)) continue;
                    if (uuid.equals(safeUuid((Entity) obj))) return (EntityLivingBase) obj;
                }
            }
        }
        String name = data.func_74779_i(TAG_COMBO_TARGET_NAME);
        if (name != null && name.length() > 0) {
            EntityPlayer player = grappler.field_70170_p.func_72924_a(name);
            if (player != null) return player;
        }
        return null;
    }

    /**
     * Sequence: move the grappler behind the target, deal slam damage, drive the target downward,
     * then re-mark it for impact with a boosted ratio.
     */
    private static void performSmashFollowup(EntityLivingBase grappler, EntityLivingBase target, Vec3 requestedLook) {
        if (grappler == null || target == null) return;
        Vec3 look = sanitizeThrowLook(grappler, requestedLook);
        // The point behind the target lies 1.35 units opposite the unit look, horizontally only.
        // With a level look the grappler lands 1.35 blocks back; looking straight down makes the
        // offset 0, so it lands on the target's spot.
        double backX = target.field_70165_t - look.field_72450_a * SMASH_VANISH_DISTANCE;
        double backY = target.field_70163_u;
        double backZ = target.field_70161_v - look.field_72449_c * SMASH_VANISH_DISTANCE;

        emitVanishBurst(grappler);
        // Players move through func_70634_a. Other entities, and players whose call throws, move
        // through func_70107_b. The vanish burst runs at the old spot and again at the new one.
        try {
            if (grappler instanceof EntityPlayerMP) ((EntityPlayerMP) grappler).func_70634_a(backX, backY, backZ);
            else grappler.func_70107_b(backX, backY, backZ);
        } catch (Throwable ignored) {
            grappler.func_70107_b(backX, backY, backZ);
        }
        emitVanishBurst(grappler);

        double ratio = strengthRatio(grappler, target);
        int damage = scaledThrowDamage(grappler, target, ratio, SMASH_DAMAGE_MULT, 0.0D);
        int dealt = dealGrappleDamage(grappler, target, damage);

        // Keeps 20% of the target's previous horizontal velocity, adds 0.42 along the look, and
        // sets vy to −1.35 whatever the prior motion was.
        target.field_70159_w = look.field_72450_a * SMASH_FORWARD_FORCE + target.field_70159_w * 0.20D;
        target.field_70181_x = -SMASH_DOWN_FORCE;
        target.field_70179_y = look.field_72449_c * SMASH_FORWARD_FORCE + target.field_70179_y * 0.20D;
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;

        // markThrownForImpact records the current speed and ratio, and the ratio is then
        // overwritten with ratio + 3.2. For a ratio of 2.5, the impact's ratio bonus becomes
        // min(0.18, 4.7×0.025) = 0.1175 instead of 0.0375. The overwrite must stay after the mark,
        // or the boost is lost.
        markThrownForImpact(grappler, target, serverNow(grappler.field_70170_p));
        NBTTagCompound data = target.getEntityData();
        data.func_74780_a(TAG_THROWN_RATIO, ratio + SMASH_IMPACT_DAMAGE_BONUS / Math.max(0.001D, THROW_RATIO_DAMAGE_BONUS));
        emitSmashBurst(target);
        playSmashSound(grappler, target);
        if (grappler instanceof EntityPlayer) sendStatus((EntityPlayer) grappler, "\u00a75Slam follow-up\u00a77 hit \u00a7f" + target.func_70005_c_() + "\u00a77 for \u00a7f" + dealt + "\u00a77 Body/HP damage.");
        debug("smash follow-up success: " + entityLabel(grappler) + " -> " + entityLabel(target) + " dealt=" + dealt);
    }

    /**
     * Stores the owner by id, UUID and name on the thrown entity, along with the 35-tick expiry
     * and the speed at marking time. That speed becomes lastSpeed for the first tickThrownImpact
     * call.
     */
    private static void markThrownForImpact(EntityLivingBase grappler, EntityLivingBase target, long now) {
        if (grappler == null || target == null) return;
        NBTTagCompound data = target.getEntityData();
        data.func_74757_a(TAG_THROWN_ACTIVE, true);
        data.func_74778_a(TAG_THROWN_OWNER_NAME, grappler.func_70005_c_());
        data.func_74768_a(TAG_THROWN_OWNER_ID, grappler.func_145782_y());
        data.func_74778_a(TAG_THROWN_OWNER_UUID, safeUuid(grappler));
        data.func_74772_a(TAG_THROWN_START, now);
        data.func_74772_a(TAG_THROWN_EXPIRE, now + THROW_IMPACT_WINDOW_TICKS);
        data.func_74780_a(TAG_THROWN_RATIO, strengthRatio(grappler, target));
        data.func_74780_a(TAG_THROWN_LAST_SPEED, motionSpeed(target));
    }

    /**
     * Called on each update while the entity is outside a pair. lastSpeed is updated before the
     * arming check, so the first armed tick compares against the previous tick's speed, not the
     * launch speed.
     */
    private static void tickThrownImpact(EntityLivingBase living, long now) {
        if (living == null || living.field_70170_p == null || living.field_70170_p.field_72995_K) return;
        NBTTagCompound data = living.getEntityData();
        if (data == null || !data.func_74767_n(TAG_THROWN_ACTIVE)) return;
        long expire = data.func_74763_f(TAG_THROWN_EXPIRE);
        if (expire > 0L && now >= expire) {
            clearThrownState(living);
            return;
        }
        long start = data.func_74763_f(TAG_THROWN_START);
        double speed = motionSpeed(living);
        double lastSpeed = data.func_74769_h(TAG_THROWN_LAST_SPEED);
        data.func_74780_a(TAG_THROWN_LAST_SPEED, speed);
        // Arming delay: for a mark at tick 1000, the collision tests begin at tick 1004.
        if (now - start < THROW_IMPACT_ARM_TICKS) return;

        // Triggers when field_70123_F, field_70124_G or field_70122_E is set, or on a hard stop. A
        // lastSpeed of 1.4 with speed 0.5 is a hard stop (limit 0.532); a lastSpeed of 0.3 needs a
        // speed of 0.114 or less.
        boolean collision = living.field_70123_F || living.field_70124_G || living.field_70122_E;
        boolean hardStop = lastSpeed >= THROW_IMPACT_MIN_SPEED && speed <= Math.max(0.08D, lastSpeed * THROW_IMPACT_SPEED_DROP);
        if (!collision && !hardStop) return;

        // The owner can be null when it cannot be resolved. Damage then uses strength 1.0 and the
        // fallback damage source.
        EntityLivingBase owner = resolveThrownOwner(living);
        double ratio = Math.max(1.0D, data.func_74769_h(TAG_THROWN_RATIO));
        // The speed bonus is 0.055 per unit of the larger speed, capped at 0.18. A speed of 1.42
        // gives 0.078, so strength 300 with ratio 2.5 yields floor(55 × (0.16 + 0.0375 + 0.078)) =
        // 15.
        double speedBonus = Math.min(0.18D, Math.max(speed, lastSpeed) * 0.055D);
        int damage = scaledThrowDamage(owner, living, ratio, THROW_IMPACT_DAMAGE_MULT, speedBonus);
        int dealt = dealGrappleDamage(owner, living, damage);
        if (dealt > 0) {
            emitImpactBurst(living);
            playImpactSound(living);
            if (owner instanceof EntityPlayer) sendStatus((EntityPlayer) owner, "\u00a7bImpact dealt \u00a7f" + dealt + "\u00a7b Body/HP damage.");
            debug("throw impact damage -> target=" + entityLabel(living) + " dealt=" + dealt + " requested=" + damage);
        }
        // The mark is cleared after the first detected impact even when no damage landed, so each
        // mark yields at most one impact.
        clearThrownState(living);
    }

    /**
     * Same three-step lookup as resolvePartner, over the thrown-owner tags.
     */
    private static EntityLivingBase resolveThrownOwner(EntityLivingBase thrown) {
        if (thrown == null || thrown.field_70170_p == null) return null;
        NBTTagCompound data = thrown.getEntityData();
        int id = data.func_74762_e(TAG_THROWN_OWNER_ID);
        if (id != 0) {
            Entity entity = thrown.field_70170_p.func_73045_a(id);
            if (entity instanceof EntityLivingBase) return (EntityLivingBase) entity;
        }
        String uuid = data.func_74779_i(TAG_THROWN_OWNER_UUID);
        if (uuid != null && uuid.length() > 0) {
            List list = thrown.field_70170_p.field_72996_f;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Object obj = list.get(i);
                    if (obj instanceof EntityLivingBase && uuid.equals(safeUuid((Entity) obj))) return (EntityLivingBase) obj;
                }
            }
        }
        String name = data.func_74779_i(TAG_THROWN_OWNER_NAME);
        if (name != null && name.length() > 0) {
            EntityPlayer player = thrown.field_70170_p.func_72924_a(name);
            if (player != null) return player;
        }
        return null;
    }

    /**
     * Removes every thrown tag; called when the mark expires and after an impact.
     */
    private static void clearThrownState(EntityLivingBase living) {
        if (living == null) return;
        NBTTagCompound data = living.getEntityData();
        data.func_82580_o(TAG_THROWN_ACTIVE);
        data.func_82580_o(TAG_THROWN_OWNER_NAME);
        data.func_82580_o(TAG_THROWN_OWNER_UUID);
        data.func_82580_o(TAG_THROWN_OWNER_ID);
        data.func_82580_o(TAG_THROWN_START);
        data.func_82580_o(TAG_THROWN_EXPIRE);
        data.func_82580_o(TAG_THROWN_RATIO);
        data.func_82580_o(TAG_THROWN_LAST_SPEED);
    }

    /**
     * Euclidean length of the three velocity components.
     */
    private static double motionSpeed(Entity entity) {
        if (entity == null) return 0.0D;
        return Math.sqrt(entity.field_70159_w * entity.field_70159_w + entity.field_70181_x * entity.field_70181_x + entity.field_70179_y * entity.field_70179_y);
    }

    /**
     * Body value first: if any body damage is dealt, health is not touched. Otherwise the method
     * attacks with a player or mob source, or field_76377_j when source is null, and reports the
     * rounded health drop (20 to 12.5 reports 8). If the attack call throws, health is set
     * directly. A cancelled or ignored attack reports 0.
     */
    private static int dealGrappleDamage(EntityLivingBase source, EntityLivingBase target, int amount) {
        if (target == null || amount <= 0) return 0;
        int bodyDealt = dealDbcBodyDamage(target, amount);
        if (bodyDealt > 0) return bodyDealt;
        float before = target.func_110143_aJ();
        try {
            DamageSource src = source instanceof EntityPlayer ? DamageSource.func_76365_a((EntityPlayer) source) : (source != null ? DamageSource.func_76358_a(source) : DamageSource.field_76377_j);
            target.func_70097_a(src, amount);
        } catch (Throwable ignored) {
            try {
                target.func_70606_j(Math.max(0.0F, target.func_110143_aJ() - amount));
            } catch (Throwable ignored2) {
            }
        }
        float after = target.func_110143_aJ();
        return Math.max(0, Math.round(before - after));
    }

    /**
     * For players, tries the JRMCoreH getter on jrmcBdy, then the root DBC_BODY_KEYS, then the
     * persisted compound. Non-players, and players with no positive body value, go to the
     * reflective path. With a body of 40 and an amount of 55, the body becomes 0 and 40 is
     * reported.
     */
    private static int dealDbcBodyDamage(EntityLivingBase target, int amount) {
        if (target == null || amount <= 0) return 0;

        // Prefer writing jrmcBdy through JRMCoreH.
        if (target instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) target;
            int cur = jrmGetIntSafe(player, "jrmcBdy");
            // A body value of 0 or below counts as absent and passes to the next source.
            if (cur != Integer.MIN_VALUE && cur > 0) {
                int next = Math.max(0, cur - amount);
                if (jrmSetIntSafe(player, "jrmcBdy", next)) {
                    return Math.max(0, cur - next);
                }

                // The setter failed; write the NBT fields directly instead.
                try {
                    player.getEntityData().func_74768_a("jrmcBdy", next);
                } catch (Throwable ignored) {
                }
                try {
                    NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
                    if (persisted != null) persisted.func_74768_a("jrmcBdy", next);
                } catch (Throwable ignored) {
                }
                return Math.max(0, cur - next);
            }

            int rootBody = readFirstInt(player.getEntityData(), DBC_BODY_KEYS, Integer.MIN_VALUE);
            if (rootBody != Integer.MIN_VALUE && rootBody > 0) {
                int next = Math.max(0, rootBody - amount);
                writeFirstPresentInt(player.getEntityData(), DBC_BODY_KEYS, next);
                return Math.max(0, rootBody - next);
            }

            NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
            int persistedBody = readFirstInt(persisted, DBC_BODY_KEYS, Integer.MIN_VALUE);
            if (persistedBody != Integer.MIN_VALUE && persistedBody > 0) {
                int next = Math.max(0, persistedBody - amount);
                writeFirstPresentInt(persisted, DBC_BODY_KEYS, next);
                return Math.max(0, persistedBody - next);
            }
        }

        // Generic reflective fallback for entities exposing getDBCPlayer().
        return dealReflectiveDbcBodyDamage(target, amount);
    }

    /**
     * Looks up public getDBCPlayer, getBody and setBody(int) on the runtime classes by reflection.
     * Any missing method or failure returns 0, so dealGrappleDamage falls back to health.
     */
    private static int dealReflectiveDbcBodyDamage(EntityLivingBase target, int amount) {
        if (target == null || amount <= 0) return 0;
        try {
            Method getDbc = target.getClass().getMethod("getDBCPlayer");
            Object dbc = getDbc.invoke(target);
            if (dbc == null) return 0;

            Method getBody = dbc.getClass().getMethod("getBody");
            Method setBody = dbc.getClass().getMethod("setBody", int.class);
            Object bodyObj = getBody.invoke(dbc);
            if (!(bodyObj instanceof Number)) return 0;

            int cur = ((Number) bodyObj).intValue();
            if (cur <= 0) return 0;
            int next = Math.max(0, cur - amount);
            setBody.invoke(dbc, next);
            return Math.max(0, cur - next);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Particle helpers place bursts at the entity's x and z and at a fraction of its field_70131_O
     * above its base y. Each one calls spawnParticleBurst twice, or three times for impacts.
     */
    private static void emitVanishBurst(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        spawnParticleBurst(target.field_70170_p, "portal", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v, 22, 0.35D, 0.50D, 0.35D, 0.12D);
        spawnParticleBurst(target.field_70170_p, "smoke", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.45D, target.field_70161_v, 8, 0.22D, 0.22D, 0.22D, 0.02D);
    }

    private static void emitSmashBurst(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        spawnParticleBurst(target.field_70170_p, "crit", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.58D, target.field_70161_v, 24, 0.38D, 0.32D, 0.38D, 0.13D);
        spawnParticleBurst(target.field_70170_p, "largeexplode", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.45D, target.field_70161_v, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private static void emitGrabBurst(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        spawnParticleBurst(target.field_70170_p, "crit", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v, 10, 0.30D, 0.35D, 0.30D, 0.02D);
        spawnParticleBurst(target.field_70170_p, "portal", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v, 12, 0.35D, 0.40D, 0.35D, 0.04D);
    }

    /**
     * A small burst repeated during a hold (every fifth world tick in tickPair), so it uses few
     * particles and no speed.
     */
    private static void emitHoldIndicator(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        spawnParticleBurst(target.field_70170_p, "portal", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.50D, target.field_70161_v, 3, 0.18D, 0.22D, 0.18D, 0.0D);
    }

    private static void emitThrowBurst(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        spawnParticleBurst(target.field_70170_p, "crit", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.50D, target.field_70161_v, 14, 0.28D, 0.30D, 0.28D, 0.08D);
        spawnParticleBurst(target.field_70170_p, "smoke", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.50D, target.field_70161_v, 6, 0.22D, 0.22D, 0.22D, 0.01D);
    }

    private static void emitImpactBurst(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        spawnParticleBurst(target.field_70170_p, "largeexplode", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.42D, target.field_70161_v, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        spawnParticleBurst(target.field_70170_p, "crit", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.45D, target.field_70161_v, 18, 0.35D, 0.25D, 0.35D, 0.10D);
        spawnParticleBurst(target.field_70170_p, "blockcrack_1_0", target.field_70165_t, target.field_70163_u + 0.15D, target.field_70161_v, 18, 0.30D, 0.10D, 0.30D, 0.04D);
    }

    /**
     * Only a WorldServer can send these bursts. Empty names and non-positive counts are skipped,
     * and any error is swallowed.
     */
    private static void spawnParticleBurst(World world, String particle, double x, double y, double z, int particleCount, double offX, double offY, double offZ, double speed) {
        if (!(world instanceof WorldServer) || particle == null || particle.length() <= 0 || particleCount <= 0) return;
        try {
            ((WorldServer) world).func_147487_a(particle, x, y, z, particleCount, offX, offY, offZ, speed);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sound helpers all go through playDebugSound, which plays whether or not DEBUG is set.
     */
    private static void playGrabSound(Entity grappler, Entity target) {
        playDebugSound(grappler, "random.orb", 0.75F, 1.55F);
        playDebugSound(target, "mob.endermen.portal", 0.45F, 1.35F);
    }

    private static void playThrowSound(Entity grappler, Entity target) {
        playDebugSound(grappler, "random.bow", 0.65F, 0.85F);
        playDebugSound(target, "random.explode", 0.50F, 1.35F);
    }

    private static void playSmashSound(Entity grappler, Entity target) {
        playDebugSound(grappler, "mob.endermen.portal", 0.55F, 1.65F);
        playDebugSound(target, "random.anvil_land", 0.70F, 1.05F);
        playDebugSound(target, "random.explode", 0.45F, 1.45F);
    }

    private static void playImpactSound(Entity target) {
        playDebugSound(target, "random.anvil_land", 0.70F, 0.85F);
        playDebugSound(target, "random.explode", 0.35F, 1.65F);
    }

    /**
     * Eye position is the base position plus func_70047_e on Y, the same offset findBestTarget and
     * moveHeldTarget use.
     */
    private static Vec3 eyePos(EntityPlayer player) {
        return Vec3.func_72443_a(player.field_70165_t, player.field_70163_u + player.func_70047_e(), player.field_70161_v);
    }

    /**
     * EntityZombie becomes Zombie; a class named exactly Entity is left as it is.
     */
    private static String shortType(EntityLivingBase living) {
        if (living == null) return "Unknown";
        String s = living.getClass().getSimpleName();
        if (s == null || s.length() <= 0) return "Entity";
        if (s.startsWith("Entity") && s.length() > 6) s = s.substring(6);
        return s;
    }

    private static void debug(String message) {
        if (!DEBUG) return;
        System.out.println("[HexGrapple] " + message);
    }

    /**
     * Formats as name#id, using the class name when the name call throws.
     */
    private static String entityLabel(Entity entity) {
        if (entity == null) return "null";
        String name;
        try {
            name = entity.func_70005_c_();
        } catch (Throwable ignored) {
            name = entity.getClass().getSimpleName();
        }
        return name + "#" + entity.func_145782_y();
    }

    /**
     * Adds a prefix to every message. With once-per-login on, a message is dropped when its
     * category key was already recorded for this player entity.
     */
    private static void sendStatus(EntityPlayer player, String msg) {
        if (!STATUS_MESSAGES || player == null || msg == null || msg.length() <= 0) return;
        if (STATUS_MESSAGES_ONCE_PER_LOGIN && hasSeenStatusThisLogin(player, msg)) return;
        try {
            player.func_145747_a(new ChatComponentText("\u00a78[Grapple] \u00a77" + msg));
        } catch (Throwable ignored) {
        }
    }

    /**
     * The key is the UUID (or the name when the UUID is empty), the entity id and statusKey, so a
     * player entity with a different id starts fresh. contains and add run under one lock, so two
     * threads cannot both see the same key as new.
     */
    private static boolean hasSeenStatusThisLogin(EntityPlayer player, String msg) {
        if (player == null || msg == null) return false;
        String uuid = safeUuid(player);
        if (uuid == null || uuid.length() <= 0) uuid = player.func_70005_c_();
        String key = uuid + "#" + player.func_145782_y() + "#" + statusKey(msg);
        synchronized (SESSION_STATUS_MESSAGES) {
            if (SESSION_STATUS_MESSAGES.contains(key)) return true;
            SESSION_STATUS_MESSAGES.add(key);
            return false;
        }
    }

    /**
     * Order matters: Throw pressure dealt is tested before Threw, and locked comes last so the
     * specific texts win. Grabbed Zombie and Grabbed Cow both map to grabbed, so only the first
     * grab of either is shown. Unmatched text maps to msg_ plus its hex hash.
     */
    private static String statusKey(String msg) {
        String clean = stripStatusFormatting(msg);
        if (clean.indexOf("Already grappling") >= 0) return "already_active";
        if (clean.indexOf("Grapple Hold cooldown") >= 0) return "hold_cooldown";
        if (clean.indexOf("Grapple Throw cooldown") >= 0) return "throw_cooldown";
        if (clean.indexOf("Grapple Slam cooldown") >= 0) return "slam_cooldown";
        if (clean.indexOf("No valid target") >= 0) return "no_target";
        if (clean.indexOf("Target is already grappled") >= 0) return "target_active";
        if (clean.indexOf("Grabbed ") >= 0) return "grabbed";
        if (clean.indexOf("Throw pressure dealt") >= 0) return "throw_pressure";
        if (clean.indexOf("Threw ") >= 0) return "threw";
        if (clean.indexOf("Slam follow-up hit") >= 0) return "slam_hit";
        if (clean.indexOf("Impact dealt") >= 0) return "impact_dealt";
        if (clean.indexOf("Grapple broken") >= 0) return "broken";
        if (clean.indexOf("Grapple timed out") >= 0) return "timed_out";
        if (clean.indexOf("Grapple ended") >= 0) return "ended";
        if (clean.indexOf("locked") >= 0) return "locked";
        return "msg_" + Integer.toHexString(clean.hashCode());
    }

    /**
     * Drops each character 167 together with the character after it. A trailing 167 with nothing
     * after it is kept.
     */
    private static String stripStatusFormatting(String msg) {
        if (msg == null || msg.length() <= 0) return "";
        StringBuilder out = new StringBuilder(msg.length());
        for (int i = 0; i < msg.length(); i++) {
            char c = msg.charAt(i);
            if (c == (char) 167 && i + 1 < msg.length()) {
                i++;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Negative values print as 0.0. Example: 2.46 → round(24.6) = 25 → 2.5.
     */
    private static String formatOneDecimal(double value) {
        if (value < 0.0D) value = 0.0D;
        long scaled = Math.round(value * 10.0D);
        long whole = scaled / 10L;
        long frac = Math.abs(scaled % 10L);
        return String.valueOf(whole) + "." + String.valueOf(frac);
    }

    /**
     * Keeps the sign and zero-pads the fraction: 0.05 prints as 0.05, and −3.456 → 346 hundredths
     * → −3.46.
     */
    private static String formatTwoDecimals(double value) {
        boolean neg = value < 0.0D;
        if (neg) value = -value;
        long scaled = Math.round(value * 100.0D);
        long whole = scaled / 100L;
        long frac = Math.abs(scaled % 100L);
        String fracText = frac < 10L ? ("0" + String.valueOf(frac)) : String.valueOf(frac);
        return (neg ? "-" : "") + String.valueOf(whole) + "." + fracText;
    }

    private static void playDebugSound(Entity at, String sound, float volume, float pitch) {
        if (at == null || at.field_70170_p == null || sound == null || sound.length() <= 0) return;
        try {
            at.field_70170_p.func_72908_a(at.field_70165_t, at.field_70163_u, at.field_70161_v, sound, volume, pitch);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each side is floored at 1 before dividing: strength 300 against 120 gives 2.5, and 0.5
     * against 4 gives 0.25. If both are non-positive, the result is 1.0.
     */
    private static double strengthRatio(EntityLivingBase a, EntityLivingBase b) {
        double astr = strengthValue(a);
        double bstr = strengthValue(b);
        if (astr <= 0.0D && bstr <= 0.0D) return 1.0D;
        return Math.max(1.0D, astr) / Math.max(1.0D, bstr);
    }

    /**
     * Chain: a player's positive effective str stat, then a positive field_111264_e attribute
     * value, then half of a positive field_111267_a value (20 gives 10), then func_110143_aJ
     * floored at 1. A null entity gives 1.0.
     */
    private static double strengthValue(EntityLivingBase living) {
        if (living == null) return 1.0D;
        if (living instanceof EntityPlayer) {
            HexPlayerStats.Snapshot s = HexPlayerStats.snapshot((EntityPlayer) living);
            double stat = s == null ? 0.0D : s.getStatEffective("str");
            if (stat > 0.0D) return stat;
        }
        IAttributeInstance dmg = living.func_110148_a(SharedMonsterAttributes.field_111264_e);
        if (dmg != null && dmg.func_111126_e() > 0.0D) return dmg.func_111126_e();
        IAttributeInstance hp = living.func_110148_a(SharedMonsterAttributes.field_111267_a);
        if (hp != null && hp.func_111126_e() > 0.0D) return hp.func_111126_e() * 0.5D;
        return Math.max(1.0D, living.func_110143_aJ());
    }

    /**
     * Floored at 1; a null snapshot reads as 1.0.
     */
    private static double readMultiSafe(EntityPlayer p) {
        HexPlayerStats.Snapshot s = HexPlayerStats.snapshot(p);
        return s == null ? 1.0D : Math.max(1.0D, s.currentMulti);
    }

    /**
     * Reads the root keys first, then the persisted compound, defaulting to 0. Going through
     * getOrCreatePlayerPersisted adds an empty persisted compound when none exists.
     */
    private static int readStateSafe(EntityPlayer p) {
        if (p == null) return 0;
        NBTTagCompound root = p.getEntityData();
        int v = readFirstInt(root, DBC_STATE_KEYS, Integer.MIN_VALUE);
        if (v != Integer.MIN_VALUE) return v;
        return readFirstInt(getOrCreatePlayerPersisted(p), DBC_STATE_KEYS, 0);
    }

    /**
     * Accepts a static getInt taking (player, String) or (String, player), and a static setInt
     * with an int or Integer third parameter in either order. The first match of each is kept.
     */
    private static void ensureJrmKiMethods() {
        if (lookedUpJrm) return;
        lookedUpJrm = true;
        try {
            Class c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (!Modifier.isStatic(m.getModifiers())) continue;
                String name = m.getName();
                Class[] pt = m.getParameterTypes();
                if (jrmGetInt == null && "getInt".equals(name) && pt.length == 2) {
                    boolean ep0 = EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class;
                    boolean ep1 = pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]);
                    if (ep0 || ep1) jrmGetInt = m;
                }
                if (jrmSetInt == null && "setInt".equals(name) && pt.length == 3) {
                    boolean lastInt = pt[2] == int.class || pt[2] == Integer.class;
                    boolean ep0 = lastInt && EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class;
                    boolean ep1 = lastInt && pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]);
                    if (ep0 || ep1) jrmSetInt = m;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Integer.MIN_VALUE signals a missing method, a failed call or a non-Integer result; callers
     * test for it before using a value. The argument order follows the stored method's first
     * parameter type.
     */
    private static int jrmGetIntSafe(EntityPlayer p, String key) {
        if (p == null || key == null) return Integer.MIN_VALUE;
        ensureJrmKiMethods();
        if (jrmGetInt == null) return Integer.MIN_VALUE;
        try {
            Class[] pt = jrmGetInt.getParameterTypes();
            Object out;
            if (EntityPlayer.class.isAssignableFrom(pt[0])) out = jrmGetInt.invoke(null, p, key);
            else out = jrmGetInt.invoke(null, key, p);
            if (!(out instanceof Integer)) return Integer.MIN_VALUE;
            return ((Integer) out).intValue();
        } catch (Throwable ignored) {
        }
        return Integer.MIN_VALUE;
    }

    /**
     * true only means the reflective call returned without throwing.
     */
    private static boolean jrmSetIntSafe(EntityPlayer p, String key, int value) {
        if (p == null || key == null) return false;
        ensureJrmKiMethods();
        if (jrmSetInt == null) return false;
        try {
            Class[] pt = jrmSetInt.getParameterTypes();
            if (EntityPlayer.class.isAssignableFrom(pt[0])) jrmSetInt.invoke(null, p, key, Integer.valueOf(value));
            else jrmSetInt.invoke(null, key, p, Integer.valueOf(value));
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Type id 10 is the NBT compound type. If a tag of this name exists with another type, it is
     * replaced with an empty compound.
     */
    private static NBTTagCompound getOrCreatePlayerPersisted(EntityPlayer p) {
        if (p == null) return null;
        NBTTagCompound root = p.getEntityData();
        if (root == null) return null;
        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    /**
     * Returns the value of the first key that is present; a key whose read throws is skipped.
     */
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

    /**
     * Order: the getter for each key (first value ≥ 0), then root NBT, then persisted NBT. −1
     * means no source was found. The getter loop makes one reflective call per key until one
     * matches.
     */
    private static int getKiCurSafe(EntityPlayer p) {
        if (p == null) return -1;
        for (int i = 0; i < DBC_KI_CUR_KEYS.length; i++) {
            int v = jrmGetIntSafe(p, DBC_KI_CUR_KEYS[i]);
            if (v >= 0) return v;
        }
        NBTTagCompound root = p.getEntityData();
        int v = readFirstInt(root, DBC_KI_CUR_KEYS, -1);
        if (v >= 0) return v;
        return readFirstInt(getOrCreatePlayerPersisted(p), DBC_KI_CUR_KEYS, -1);
    }

    /**
     * Same order as getKiCurSafe, but a value must be positive; a max of 0 is treated as absent.
     */
    private static int getKiMaxSafe(EntityPlayer p) {
        if (p == null) return -1;
        for (int i = 0; i < DBC_KI_MAX_KEYS.length; i++) {
            int v = jrmGetIntSafe(p, DBC_KI_MAX_KEYS[i]);
            if (v > 0) return v;
        }
        NBTTagCompound root = p.getEntityData();
        int v = readFirstInt(root, DBC_KI_MAX_KEYS, -1);
        if (v > 0) return v;
        return readFirstInt(getOrCreatePlayerPersisted(p), DBC_KI_MAX_KEYS, -1);
    }

    /**
     * Writes to the first key already present, or creates keys[0] when none is. For example, if
     * jrmcBody is the only DBC_BODY_KEYS entry present, the write goes to jrmcBody.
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
        try {
            nbt.func_74768_a(chosen, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Clamps the value to 0, then writes through the first key the getter recognizes (or keys[0]).
     * It also writes root and persisted NBT so those copies match. The return value reflects only
     * the reflective write.
     */
    private static boolean setKiCurSafe(EntityPlayer p, int value) {
        if (p == null) return false;
        if (value < 0) value = 0;
        String chosenKey = DBC_KI_CUR_KEYS[0];
        for (int i = 0; i < DBC_KI_CUR_KEYS.length; i++) {
            int probe = jrmGetIntSafe(p, DBC_KI_CUR_KEYS[i]);
            if (probe != Integer.MIN_VALUE) {
                chosenKey = DBC_KI_CUR_KEYS[i];
                break;
            }
        }
        boolean ok = jrmSetIntSafe(p, chosenKey, value);
        try {
            writeFirstPresentInt(p.getEntityData(), DBC_KI_CUR_KEYS, value);
        } catch (Throwable ignored) {
        }
        try {
            writeFirstPresentInt(getOrCreatePlayerPersisted(p), DBC_KI_CUR_KEYS, value);
        } catch (Throwable ignored) {
        }
        return ok;
    }

    /**
     * The drain is max(minDrain, round(max × pct)): a max of 10000 gives 15 at 0.15% and 25 at
     * 0.25%, while a max of 1000 gives the minimums 5 and 8. setKiCurSafe clamps any result below
     * zero.
     */
    private static void drainKiSoft(EntityPlayer p, float pct, int minDrain) {
        if (p == null || pct <= 0.0F) return;
        int cur = getKiCurSafe(p);
        int max = getKiMaxSafe(p);
        if (cur < 0 || max <= 0) return;
        int drain = Math.max(minDrain, Math.round(max * pct));
        setKiCurSafe(p, cur - drain);
    }

    /**
     * An empty string stands for no UUID, which samePartner and the resolvers treat as no match.
     */
    private static String safeUuid(Entity entity) {
        if (entity == null) return "";
        try {
            UUID uuid = entity.func_110124_au();
            return uuid == null ? "" : uuid.toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Linear blend with the weight clamped to 0..1; a weight of 0.78 keeps 22% of cur.
     */
    private static double blend(double cur, double want, double blend) {
        if (blend < 0.0D) blend = 0.0D;
        if (blend > 1.0D) blend = 1.0D;
        return cur * (1.0D - blend) + want * blend;
    }

    /**
     * Bounds are inclusive, and min is tested first.
     */
    private static double clamp(double v, double min, double max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    /**
     * Limits the tether fraction to the 0..1 range.
     */
    private static double clamp01(double v) {
        if (v < 0.0D) return 0.0D;
        if (v > 1.0D) return 1.0D;
        return v;
    }
}
