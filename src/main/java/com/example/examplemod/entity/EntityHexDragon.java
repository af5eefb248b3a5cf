/*
 * Runs a flying effect entity that either circles its owner in summon mode or plays one of four
 * scripted fist attacks on a target, dealing damage on a tick schedule and moving the target
 * around. Owner and target ids, mode, life, colors, damage, scale and attack method are kept in
 * field_70180_af slots keyed by the WATCH_ constants, while each attack's progress is kept in
 * plain fields. Each func_70071_h_ call picks one server routine by mode and attack method, then
 * records the position into an 80-entry ring buffer and ages the entity until it reaches its life.
 * When enabled, the owning player is hidden and dragged behind it, and func_70106_y puts them
 * back.
 */
package com.example.examplemod.entity;

import com.example.examplemod.server.HexDBCBridgeDamageApplier;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * HexDBCBridge dragon entity used for fist-hit FX and summon mode.
 */
public class EntityHexDragon extends Entity {
    /**
     * Mode byte stored in WATCH_MODE: MODE_FIST_FX runs the attack routines through
     * tickFistFxServer, and any other value runs tickSummonServer.
     */
    public static final byte MODE_FIST_FX = 0;
    public static final byte MODE_SUMMON = 1;

    /**
     * Attack method bytes. setAttackMethod maps values outside ATTACK_NORMAL..ATTACK_BLAST to
     * ATTACK_NORMAL, and each method picks its own lifetime, hit cap, interval and multiplier
     * through the *ForMethod helpers.
     */
    public static final byte ATTACK_NORMAL = 0;
    public static final byte ATTACK_RUSH = 1;
    public static final byte ATTACK_LOOP = 2;
    public static final byte ATTACK_BLAST = 3;

    /**
     * Slot ids registered in func_70088_a. Each accessor below reads or writes the slot with the
     * matching id, so the value type registered there (Integer, Byte or Float) must match the
     * getter used.
     */
    private static final int WATCH_OWNER = 20;
    private static final int WATCH_TARGET = 21;
    private static final int WATCH_MODE = 22;
    private static final int WATCH_LIFE = 23;
    private static final int WATCH_C0 = 24;
    private static final int WATCH_C1 = 25;
    private static final int WATCH_DAMAGE = 26;
    private static final int WATCH_SCALE = 27;
    private static final int WATCH_ATTACK = 28;

    /**
     * Length of the position ring buffer. samplePath interpolates between an entry and the one
     * before it, so it can look back at most 78 whole ticks.
     */
    private static final int PATH_HISTORY = 80;

    /**
     * Lifetimes in ticks for each attack method. The entity is removed once age reaches the life
     * value, so a loop attack lasts at most 132 ticks even if not all of its hits land.
     */
    private static final int FX_LIFETIME = 118;
    private static final int RUSH_FX_LIFETIME = 86;
    private static final int LOOP_FX_LIFETIME = 132;
    private static final int BLAST_FX_LIFETIME = 46;
    /**
     * Normal-attack schedule: the first hit check is at age 5, then every 2 ticks after a landed
     * hit, up to 10 hits. If every check connects, the last normal hit falls on age 23.
     */
    private static final int FX_HIT_START_TICK = 5;
    private static final int FX_HIT_INTERVAL = 2;
    private static final int FX_MAX_HITS = 10;
    private static final int RUSH_MAX_HITS = 22;
    private static final int LOOP_MAX_HITS = 40;
    private static final int BLAST_MAX_HITS = 5;
    /**
     * Multipliers applied to getDamage(). With the default 260, a normal hit deals 260 × 0.18 =
     * 46.8 and the final normal hit 260 × 0.85 = 221. damageMultForMethod returns the 0.85 final
     * value for the last hit of every method it serves, rush included.
     */
    private static final float FX_HIT_DAMAGE_MULT = 0.18f;
    private static final float FX_FINAL_HIT_DAMAGE_MULT = 0.85f;
    private static final float RUSH_HIT_DAMAGE_MULT = 0.11f;
    /**
     * Loop hits before the dive tick get a zero multiplier, and applyDamageToEntity ignores
     * amounts of zero or less. Only hits from age 84 on (0.22) and the final hit (1.55) do damage.
     */
    private static final float LOOP_HIT_DAMAGE_MULT = 0.0f;
    private static final float LOOP_BURST_HIT_DAMAGE_MULT = 0.22f;
    private static final float LOOP_FINAL_HIT_DAMAGE_MULT = 1.55f;
    /**
     * Loop phase boundaries: takeoff until age 24, circling until 84, then the dive. Hit checks
     * are skipped before age 92 unless the close-range barrage has already begun.
     */
    private static final int LOOP_TAKEOFF_END_TICK = 24;
    private static final int LOOP_DIVE_START_TICK = 84;
    private static final int LOOP_DAMAGE_START_TICK = 92;

    /**
     * damageMultForMethod returns this value for non-final blast hits. The lunge hits in
     * tryBlastLungeBarrageHit use the LUNGE multipliers instead: four hits at 260 × 0.48 = 124.8
     * and a fifth at 260 × 1.05 = 273.
     */
    private static final float BLAST_HIT_DAMAGE_MULT = 0.0f;
    private static final float BLAST_LUNGE_HIT_DAMAGE_MULT = 0.48f;
    private static final float BLAST_LUNGE_FINAL_DAMAGE_MULT = 1.05f;
    /**
     * Finisher factor: 260 × 2.65 = 689. This is handed to the beam payload, or applied directly
     * when no owner is present.
     */
    private static final float BLAST_DAMAGE_MULT = 2.65f;
    /**
     * The lunge covers ages 0 to 18. Its five hits start two ticks after initBlastLunge and follow
     * every 3 ticks, so a lunge begun at age 0 lands hits at ages 2, 5, 8, 11 and 14.
     */
    private static final int BLAST_LUNGE_TICKS = 18;
    private static final int BLAST_LUNGE_HITS = 5;
    private static final int BLAST_LUNGE_HIT_INTERVAL = 3;
    /**
     * The lunge ends 5.8 units past the target along the lunge direction. The REPOSITION values
     * place the owner 3.6 along that direction, 1.85 to its side and 0.15 up from the target
     * before the finisher fires.
     */
    private static final double BLAST_LUNGE_DISTANCE_PAST_TARGET = 5.8d;
    private static final double BLAST_REPOSITION_BACK = 3.60d;
    private static final double BLAST_REPOSITION_SIDE = 1.85d;
    private static final double BLAST_REPOSITION_UP = 0.15d;
    /**
     * Projectile settings read only by spawnDragonFistBlastProjectile. The exception is
     * BLAST_PROJECTILE_SPLASH, which the beam payload also receives.
     */
    private static final float BLAST_PROJECTILE_SPEED = 2.35f;
    private static final float BLAST_PROJECTILE_RADIUS = 0.78f;
    private static final float BLAST_PROJECTILE_SPLASH = 2.25f;
    private static final int BLAST_PROJECTILE_LIFE = 30;
    /**
     * Beam settings: it lives 20 ticks, and its range is the owner-to-target distance plus 4,
     * never less than 8.
     */
    private static final int BLAST_BEAM_LIFE = 20;
    private static final float BLAST_BEAM_WIDTH = 1.05f;
    private static final float BLAST_BEAM_EXTRA_RANGE = 4.0f;
    /**
     * Scales stored in WATCH_SCALE. Hit radii are multiplied by getDragonScale, so with FX_SCALE
     * the normal line radius is 1.72 × 1.72 ≈ 2.96 and the rush radius 2.65 × 1.72 ≈ 4.56.
     */
    private static final float FX_SCALE = 1.72f;
    private static final float SUMMON_SCALE = 1.38f;
    /**
     * Default for the speed field, which speedForMethod returns only for ATTACK_NORMAL. The other
     * methods move fixed distances per tick.
     */
    private static final float DEFAULT_FX_SPEED = 1.04f;
    private static final float DEFAULT_HIT_RADIUS = 3.25f;
    /**
     * Normal hit line: a segment from 3.65 behind the previous position to 2.45 ahead of the
     * current one, tested against a capsule radius. Entities on it other than the primary one take
     * 58% of the hit.
     */
    private static final double NORMAL_LINE_HIT_RADIUS = 1.72d;
    private static final double NORMAL_LINE_HIT_LEAD = 2.45d;
    private static final double NORMAL_LINE_HIT_TRAIL = 3.65d;
    /**
     * Carry point: 0.75 ahead of the dragon along its direction. Each normal hit moves the
     * entity's horizontal values 0.135 of the gap toward it, or about 0.084 for secondary
     * entities.
     */
    private static final double NORMAL_TARGET_CARRY_FORWARD = 0.75d;
    private static final double NORMAL_TARGET_CARRY_PULL = 0.135d;
    private static final float NORMAL_LINE_EXTRA_DAMAGE_MULT = 0.58f;
    /**
     * Rush settings: contact is tested within 2.65 × scale plus half the target's width, and
     * checks start at age 7. After contact the target is carried 4.35 forward on an arc peaking
     * 1.15 up, while the dragon shifts from 1.85 behind to 1.25 ahead of it.
     */
    private static final float RUSH_HIT_RADIUS = 2.65f;
    private static final int RUSH_HIT_START_TICK = 7;
    private static final double RUSH_DRAG_DISTANCE = 4.35d;
    private static final double RUSH_DRAG_LIFT = 1.15d;
    private static final double RUSH_DRAG_PULL = 0.62d;
    private static final double RUSH_DRAGON_START_BACK = 1.85d;
    private static final double RUSH_DRAGON_END_LEAD = 1.25d;

    /**
     * Ring buffer of recent positions, one entry per tick. The three arrays share the pathHead
     * index.
     */
    private final double[] pathX = new double[PATH_HISTORY];
    private final double[] pathY = new double[PATH_HISTORY];
    private final double[] pathZ = new double[PATH_HISTORY];

    /**
     * Ticks lived. It is compared with getLife in func_70071_h_ and serves as the clock for every
     * phase.
     */
    private int age;
    /**
     * Set to true the first time fillPath runs. It makes samplePath interpolate instead of
     * returning the head entry.
     */
    private int pathHead;
    private boolean pathReady;
    /**
     * hitCount counts landed hits across all methods, and nextHitTick is the earliest age for the
     * next hit check. A miss retries on the following tick.
     */
    private int hitCount;
    private int nextHitTick = FX_HIT_START_TICK;
    /**
     * Unit direction the dragon faces and moves along. setDirection normalizes it and falls back
     * to (0, 0, 1).
     */
    private float dirX = 0.0f;
    private float dirY = 0.0f;
    private float dirZ = 1.0f;
    private float speed = DEFAULT_FX_SPEED;

    /**
     * Yaw from the last non-vertical direction, reused when the direction points straight up or
     * down.
     */
    private float lastStableYaw;
    /**
     * Owner-form state. The flag is enabled by the caller and the form starts on the first update.
     * The owner's prior invisibility and last collision-free position are kept so
     * restoreOwnerDragonForm can undo the form.
     */
    private boolean ownerDragonFormEnabled;
    private boolean ownerDragonFormStarted;
    private boolean ownerWasInvisible;
    private double ownerLastSafeX;
    private double ownerLastSafeY;
    private double ownerLastSafeZ;
    /**
     * Loop state. The target's position is captured on the first loop tick and reused both to pin
     * the target and as the centre of every loop flight path. The barrage flag and start tick
     * switch the flight to the close back-and-forth pass.
     */
    private boolean loopFrozenStarted;
    private double loopTargetX;
    private double loopTargetY;
    private double loopTargetZ;
    private boolean loopBarrageStarted;
    private int loopBarrageStartTick;
    /**
     * Direction from the dragon to the pinned point, taken on the last dive tick or at barrage
     * start. Its horizontal perpendicular gives the barrage's side sway.
     */
    private double loopDiveDirX;
    private double loopDiveDirY;
    private double loopDiveDirZ;
    /**
     * blastDone is set before the finisher runs so it fires once. The rush fields hold the contact
     * tick, the target's position at contact, and the horizontal drag direction with its
     * perpendicular.
     */
    private boolean blastDone;
    private boolean rushContactStarted;
    private boolean rushDragStarted;
    private int rushContactTick;
    private double rushDragStartX;
    private double rushDragStartY;
    private double rushDragStartZ;
    private double rushDragDirX;
    private double rushDragDirZ;
    private double rushDragSideX;
    private double rushDragSideZ;
    /**
     * Blast lunge path. Start is the dragon's position and the end lies past the target; both are
     * fixed in initBlastLunge. The unit lunge direction also drives knockback and owner placement.
     */
    private boolean blastLungeStarted;
    private boolean blastLungeHitDone;
    private int blastLungeHitsDone;
    private int nextBlastLungeHitTick;
    private double blastStartX;
    private double blastStartY;
    private double blastStartZ;
    private double blastEndX;
    private double blastEndY;
    private double blastEndZ;
    private double blastLungeDirX;
    private double blastLungeDirY;
    private double blastLungeDirZ;

    /**
     * Base constructor: sets field_70145_X and field_70158_ak and a 1.2 × 1.2 size via
     * func_70105_a. The setters used by the other constructor need the slots that func_70088_a
     * registers.
     */
    public EntityHexDragon(World world) {
        super(world);
        this.field_70145_X = true;
        this.field_70158_ak = false;
        this.func_70105_a(1.2F, 1.2F);
    }

    /**
     * Spawning constructor: stores owner, target and mode, then derives life (180 for summon, 118
     * otherwise), scale and damage (0 for summon, 260 otherwise) from the mode. With an owner, the
     * dragon faces along the owner's func_70040_Z vector, starts ahead of the owner, and fills its
     * history at that point.
     */
    public EntityHexDragon(World world, EntityLivingBase owner, EntityLivingBase target, byte mode) {
        this(world);
        this.setOwner(owner);
        this.setTarget(target);
        this.setMode(mode);
        // setAttackMethod overwrites this life, so callers choosing an attack should call it after
        // this constructor.
        this.setLife(mode == MODE_SUMMON ? 180 : FX_LIFETIME);
        this.setScale(mode == MODE_SUMMON ? SUMMON_SCALE : FX_SCALE);
        this.setColors(0xF2B322, 0xFFF0A8);
        this.setDamage(mode == MODE_SUMMON ? 0.0f : 260.0f);
        if (owner != null) {
            Vec3 look = owner.func_70040_Z();
            this.setDirection((float) look.field_72450_a, (float) look.field_72448_b, (float) look.field_72449_c);
            // Only dirX and dirZ offset the start. A steep look vector has a short horizontal
            // part, so the dragon then starts less than 1.2 from the owner horizontally.
            this.func_70107_b(owner.field_70165_t + dirX * 1.2D, owner.field_70163_u + owner.func_70047_e() * 0.75D,
                    owner.field_70161_v + dirZ * 1.2D);
            this.fillPath(field_70165_t, field_70163_u, field_70161_v);
        }
    }

    @Override
    protected void func_70088_a() {
        // Defaults: no owner or target (-1), fist mode, 118-tick life, 260 damage, scale 1 and the
        // normal attack. The spawning constructor overwrites most of them.
        this.field_70180_af.func_75682_a(WATCH_OWNER, Integer.valueOf(-1));
        this.field_70180_af.func_75682_a(WATCH_TARGET, Integer.valueOf(-1));
        this.field_70180_af.func_75682_a(WATCH_MODE, Byte.valueOf(MODE_FIST_FX));
        this.field_70180_af.func_75682_a(WATCH_LIFE, Integer.valueOf(FX_LIFETIME));
        this.field_70180_af.func_75682_a(WATCH_C0, Integer.valueOf(0xF2B322));
        this.field_70180_af.func_75682_a(WATCH_C1, Integer.valueOf(0xFFF0A8));
        this.field_70180_af.func_75682_a(WATCH_DAMAGE, Float.valueOf(260.0f));
        this.field_70180_af.func_75682_a(WATCH_SCALE, Float.valueOf(1.0f));
        this.field_70180_af.func_75682_a(WATCH_ATTACK, Byte.valueOf(ATTACK_NORMAL));
    }

    /**
     * Entity ids are stored, not references. getOwnerLiving and getTargetLiving resolve the id on
     * every call through field_70170_p.func_73045_a and return null unless it resolves to a living
     * entity.
     */
    public void setOwner(EntityLivingBase owner) {
        this.field_70180_af.func_75692_b(WATCH_OWNER, Integer.valueOf(owner == null ? -1 : owner.func_145782_y()));
    }

    public int getOwnerId() {
        return this.field_70180_af.func_75679_c(WATCH_OWNER);
    }

    public EntityLivingBase getOwnerLiving() {
        Entity e = this.field_70170_p == null ? null : this.field_70170_p.func_73045_a(this.getOwnerId());
        return e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
    }

    /**
     * Same lookup as getOwnerLiving but narrowed to players. Owner-form handling and blast
     * placement act only on players.
     */
    public EntityPlayer getOwnerPlayer() {
        Entity e = this.field_70170_p == null ? null : this.field_70170_p.func_73045_a(this.getOwnerId());
        return e instanceof EntityPlayer ? (EntityPlayer) e : null;
    }

    public void setTarget(EntityLivingBase target) {
        this.field_70180_af.func_75692_b(WATCH_TARGET, Integer.valueOf(target == null ? -1 : target.func_145782_y()));
    }

    public int getTargetId() {
        return this.field_70180_af.func_75679_c(WATCH_TARGET);
    }

    public EntityLivingBase getTargetLiving() {
        Entity e = this.field_70170_p == null ? null : this.field_70170_p.func_73045_a(this.getTargetId());
        return e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
    }

    public void setMode(byte mode) {
        this.field_70180_af.func_75692_b(WATCH_MODE, Byte.valueOf(mode));
    }

    public byte getMode() {
        return this.field_70180_af.func_75683_a(WATCH_MODE);
    }

    public boolean isFistFx() {
        return this.getMode() == MODE_FIST_FX;
    }

    /**
     * Invalid methods fall back to normal. Every branch resets the life, so this replaces the
     * mode-based life from the constructor. For rush, the first hit check is pushed to at least
     * age 7.
     */
    public void setAttackMethod(byte method) {
        if (method < ATTACK_NORMAL || method > ATTACK_BLAST) {
            method = ATTACK_NORMAL;
        }
        this.field_70180_af.func_75692_b(WATCH_ATTACK, Byte.valueOf(method));
        if (method == ATTACK_RUSH) {
            // 龙拳突击：冲向目标，接触后拖着目标连续打击。
            this.setLife(RUSH_FX_LIFETIME);
            this.nextHitTick = Math.max(this.nextHitTick, RUSH_HIT_START_TICK);
        } else if (method == ATTACK_LOOP) {
            // 鬼龙拳：先升空绕着目标盘旋，再俯冲连续重击。
            this.setLife(LOOP_FX_LIFETIME);
        } else if (method == ATTACK_BLAST) {
            // 龙拳炮：贴身冲刺连击后，由本人发射龙拳炮光束。
            this.setLife(BLAST_FX_LIFETIME);
        } else {
            this.setLife(FX_LIFETIME);
        }
    }

    public byte getAttackMethod() {
        return this.field_70180_af.func_75683_a(WATCH_ATTACK);
    }

    /**
     * Read only on the server fist path. Clearing it after the form has started stops the per-tick
     * owner moves but does not end the form; that happens only in restoreOwnerDragonForm.
     */
    public void setOwnerDragonFormEnabled(boolean enabled) {
        this.ownerDragonFormEnabled = enabled;
    }

    public boolean isOwnerDragonFormEnabled() {
        return this.ownerDragonFormEnabled;
    }

    /**
     * Life is clamped to at least 1 on write and on read. The age check in func_70071_h_ therefore
     * removes the entity after at least one tick, even for zero or negative input.
     */
    public void setLife(int ticks) {
        this.field_70180_af.func_75692_b(WATCH_LIFE, Integer.valueOf(Math.max(1, ticks)));
    }

    public int getLife() {
        // 至少返回 1，避免寿命被读成 0。
        return Math.max(1, this.field_70180_af.func_75679_c(WATCH_LIFE));
    }

    public int getAge() {
        return this.age;
    }

    /**
     * Counts every landed hit, including each blast lunge hit and the finisher.
     */
    public int getHitCount() {
        return this.hitCount;
    }

    public void setColors(int primary, int secondary) {
        this.field_70180_af.func_75692_b(WATCH_C0, Integer.valueOf(primary));
        this.field_70180_af.func_75692_b(WATCH_C1, Integer.valueOf(secondary));
    }

    public int getPrimaryColor() {
        return this.field_70180_af.func_75679_c(WATCH_C0);
    }

    public int getSecondaryColor() {
        return this.field_70180_af.func_75679_c(WATCH_C1);
    }

    /**
     * Negative damage is stored as 0. setScale below keeps at least 0.1 and setSpeed at least
     * 0.05.
     */
    public void setDamage(float value) {
        this.field_70180_af.func_75692_b(WATCH_DAMAGE, Float.valueOf(Math.max(0.0f, value)));
    }

    public float getDamage() {
        return this.field_70180_af.func_111145_d(WATCH_DAMAGE);
    }

    public void setScale(float value) {
        this.field_70180_af.func_75692_b(WATCH_SCALE, Float.valueOf(Math.max(0.1f, value)));
    }

    public float getDragonScale() {
        return this.field_70180_af.func_111145_d(WATCH_SCALE);
    }

    public void setSpeed(float value) {
        this.speed = Math.max(0.05f, value);
    }

    /**
     * Normalizes the input, falling back to +Z for near-zero vectors. It then sets field_70177_z
     * to atan2(x, z) in degrees and field_70125_A to minus the elevation angle. For example, (1,
     * 0, 0) gives 90 and 0, while (0, 1, 0) keeps the last stable yaw and gives about -90, because
     * the horizontal length is floored at 0.0001.
     */
    public void setDirection(float x, float y, float z) {
        float len = MathHelper.func_76129_c(x * x + y * y + z * z);
        if (len < 0.0001f) {
            this.dirX = 0.0f;
            this.dirY = 0.0f;
            this.dirZ = 1.0f;
        } else {
            this.dirX = x / len;
            this.dirY = y / len;
            this.dirZ = z / len;
        }
        double horiz = Math.sqrt(this.dirX * this.dirX + this.dirZ * this.dirZ);
        if (horiz > 0.0001D) {
            this.field_70177_z = (float) (Math.atan2(this.dirX, this.dirZ) * 180.0D / Math.PI);
            this.lastStableYaw = this.field_70177_z;
        } else {
            // 指向竖直方向时不要让 yaw 疯转，沿用上一个稳定朝向。
            this.field_70177_z = this.lastStableYaw;
        }
        this.field_70125_A = (float) (-Math.atan2(this.dirY, Math.max(0.0001D, horiz)) * 180.0D / Math.PI);
    }

    public float getDirX() {
        return this.dirX;
    }

    public float getDirY() {
        return this.dirY;
    }

    public float getDirZ() {
        return this.dirZ;
    }

    /**
     * Guards against the arrays still being null; once the field initializers have run, the length
     * checks always hold.
     */
    private boolean isPathReady() {
        return pathX != null && pathY != null && pathZ != null
                && pathX.length > 0 && pathY.length == pathX.length && pathZ.length == pathX.length;
    }

    /**
     * Look up the history behindTicks ticks back from the newest entry, with fractional values
     * interpolated by samplePath.
     */
    public double getPathSampleX(float behindTicks) {
        return samplePath(pathX, behindTicks);
    }

    public double getPathSampleY(float behindTicks) {
        return samplePath(pathY, behindTicks);
    }

    public double getPathSampleZ(float behindTicks) {
        return samplePath(pathZ, behindTicks);
    }

    @Override
    public void func_70107_b(double x, double y, double z) {
        super.func_70107_b(x, y, z);
        // Minecraft 在 super 构造器期间就会调用 setPosition。
        // 此时子类字段还没初始化，所以这里不能直接使用 pathReady/pathX，
        // 否则会抛出 NullPointerException。
        if (!this.isPathReady()) {
            return;
        }
        // The first position set after the arrays exist seeds the whole history with that point.
        // Later calls leave the buffer to pushPathPoint.
        if (!this.pathReady) {
            this.fillPath(x, y, z);
        }
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // Fallback for an entity whose position was never set after its arrays existed, so the
        // history starts at the first ticked position.
        if (!this.pathReady) {
            this.fillPath(field_70165_t, field_70163_u, field_70161_v);
        }

        // When field_72995_K is false, the attack or summon logic runs. Otherwise only the
        // direction is rebuilt from the rotation fields, since dirX/dirY/dirZ are not among the
        // field_70180_af slots.
        if (!field_70170_p.field_72995_K) {
            if (this.isFistFx()) {
                this.tickFistFxServer();
                // Skipped once a routine has called func_70106_y this tick, so a finished attack
                // does not move the owner again after restoring them.
                if (!field_70128_L && this.ownerDragonFormEnabled) this.updateOwnerDragonForm();
            } else {
                this.tickSummonServer();
            }
        } else {
            this.rebuildDirectionFromRotation();
        }

        // The history push and aging run on both sides after movement. With life 118 the entity is
        // removed on the tick where age reaches 118.
        this.pushPathPoint(field_70165_t, field_70163_u, field_70161_v);
        this.age++;
        if (this.age >= this.getLife()) {
            this.func_70106_y();
        }
    }

    @Override
    public void func_70106_y() {
        // Restores the owner before base removal. restoreOwnerDragonForm returns at once unless
        // the form was started on this side, so repeated calls do nothing more.
        this.restoreOwnerDragonForm();
        super.func_70106_y();
    }

    /**
     * Routes by attack method. setAttackMethod clamps out-of-range values, so the fall-through
     * here is the normal attack.
     */
    private void tickFistFxServer() {
        byte method = this.getAttackMethod();
        EntityLivingBase target = this.getTargetLiving();
        if (method == ATTACK_LOOP) {
            this.tickLoopFistServer(target);
            return;
        }
        if (method == ATTACK_RUSH) {
            this.tickRushFistServer(target);
            return;
        }
        if (method == ATTACK_BLAST) {
            this.tickBlastFistServer(target);
            return;
        }

        this.tickNormalFistServer(target);
    }

    private void tickNormalFistServer(EntityLivingBase target) {
        // Homes only before the first hit. After that the direction stays fixed and the dragon
        // carries the hit entities straight on.
        if (target != null && !target.field_70128_L && this.hitCount <= 0) {
            double dx = target.field_70165_t - field_70165_t;
            double dy = target.field_70163_u + target.field_70131_O * 0.55D - field_70163_u;
            double dz = target.field_70161_v - field_70161_v;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len > 0.0001D) {
                this.setDirection((float) (dx / len), (float) (dy / len), (float) (dz / len));
            }
        }

        this.moveAlongDirection(this.speedForMethod(ATTACK_NORMAL));

        // Each check sweeps a line around the path and damages every entity on it at once, but
        // counts as a single hit. The 10-hit cap therefore limits connecting checks, not entities.
        if (this.age >= this.nextHitTick && this.hitCount < this.maxHitsForMethod(ATTACK_NORMAL)) {
            List hits = this.findNormalLineHits(target, NORMAL_LINE_HIT_RADIUS * this.getDragonScale());
            if (!hits.isEmpty()) {
                // The tenth connecting check (hitCount 9) is the final one: it uses the 0.85
                // multiplier, the stronger knockback and a weaker carry.
                boolean finalHit = this.hitCount >= this.maxHitsForMethod(ATTACK_NORMAL) - 1;
                float mult = this.damageMultForMethod(ATTACK_NORMAL, finalHit);
                boolean playedSound = false;
                for (int i = 0; i < hits.size(); i++) {
                    Object o = hits.get(i);
                    if (!(o instanceof EntityLivingBase)) continue;
                    EntityLivingBase hit = (EntityLivingBase) o;
                    if (hit == null || hit == this.getOwnerLiving() || hit.field_70128_L) continue;

                    // Secondary entities take 58%. With a target, that is any entity other than
                    // it; without one, every entry after the first. A regular hit then gives 46.8
                    // × 0.58 ≈ 27.1.
                    float targetMult = mult;
                    if (target != null && hit != target) {
                        targetMult *= NORMAL_LINE_EXTRA_DAMAGE_MULT;
                    } else if (target == null && i > 0) {
                        targetMult *= NORMAL_LINE_EXTRA_DAMAGE_MULT;
                    }
                    this.applyDamageToEntity(hit, this.getDamage() * targetMult);
                    this.applyDragonFistKnockback(hit, finalHit, ATTACK_NORMAL);
                    this.carryNormalTarget(hit, finalHit, hit == target);
                    // One sound per check, played at the first entity damaged.
                    if (!playedSound) {
                        this.field_70170_p.func_72956_a(hit,
                                finalHit ? "random.explode" : "random.anvil_land",
                                finalHit ? 0.72F : 0.34F,
                                finalHit ? 1.18F : 1.78F);
                        playedSound = true;
                    }
                }
                this.hitCount++;
                this.nextHitTick = this.age + this.hitIntervalForMethod(ATTACK_NORMAL);
            } else {
                // A miss retries on the next tick instead of waiting the full interval.
                this.nextHitTick = this.age + 1;
            }
        }
    }

    /**
     * Builds a segment at half height from 3.65 behind the previous-tick position (field_70169_q
     * and the like) to 2.45 ahead of the current one. It takes the entities in the segment's
     * padded box and keeps those whose centre is within radius plus 45% of their width (at least
     * 0.6). The owner and entities with field_70128_L set are dropped. The loop runs backwards so
     * removals do not shift indices still to be visited.
     */
    private List findNormalLineHits(EntityLivingBase primaryTarget, double radius) {
        double startX = this.field_70169_q - dirX * NORMAL_LINE_HIT_TRAIL;
        double startY = this.field_70167_r + this.field_70131_O * 0.50D - dirY * NORMAL_LINE_HIT_TRAIL;
        double startZ = this.field_70166_s - dirZ * NORMAL_LINE_HIT_TRAIL;
        double endX = field_70165_t + dirX * NORMAL_LINE_HIT_LEAD;
        double endY = field_70163_u + this.field_70131_O * 0.50D + dirY * NORMAL_LINE_HIT_LEAD;
        double endZ = field_70161_v + dirZ * NORMAL_LINE_HIT_LEAD;

        double minX = Math.min(startX, endX) - radius;
        double minY = Math.min(startY, endY) - radius;
        double minZ = Math.min(startZ, endZ) - radius;
        double maxX = Math.max(startX, endX) + radius;
        double maxY = Math.max(startY, endY) + radius;
        double maxZ = Math.max(startZ, endZ) + radius;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(minX, minY, minZ, maxX, maxY, maxZ);
        List list = this.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        EntityLivingBase owner = this.getOwnerLiving();

        for (int i = list.size() - 1; i >= 0; i--) {
            Object o = list.get(i);
            if (!(o instanceof EntityLivingBase)) {
                list.remove(i);
                continue;
            }
            EntityLivingBase e = (EntityLivingBase) o;
            if (e == owner || e.field_70128_L) {
                list.remove(i);
                continue;
            }
            double checkY = e.field_70163_u + e.field_70131_O * 0.50D;
            double distSq = this.distanceSqToSegment(e.field_70165_t, checkY, e.field_70161_v,
                    startX, startY, startZ, endX, endY, endZ);
            // Example with FX_SCALE: a radius of 2.96 plus 0.6 × 0.45 = 0.27 gives an allowed
            // distance of about 3.23, compared in squared form.
            double allowed = radius + Math.max(e.field_70130_N, 0.6F) * 0.45D;
            if (distSq > allowed * allowed) {
                list.remove(i);
            }
        }

        // 主目标不在检测结果里时，单独按线段距离检查，够近就补到列表最前。
        if (primaryTarget != null && !primaryTarget.field_70128_L && primaryTarget != owner && !list.contains(primaryTarget)) {
            double checkY = primaryTarget.field_70163_u + primaryTarget.field_70131_O * 0.50D;
            double distSq = this.distanceSqToSegment(primaryTarget.field_70165_t, checkY, primaryTarget.field_70161_v,
                    startX, startY, startZ, endX, endY, endZ);
            double allowed = radius + Math.max(primaryTarget.field_70130_N, 0.6F) * 0.45D;
            if (distSq <= allowed * allowed) list.add(0, primaryTarget);
        }
        return list;
    }

    /**
     * Squared distance from P to segment AB. It projects P onto AB, clamps the parameter to [0, 1]
     * and measures to that point; a near-zero segment measures to A. For example, with A (0,0,0)
     * and B (10,0,0), P (5,3,0) gives t 0.5 and 9, while P (-2,1,0) clamps t to 0 and gives 5.
     */
    private double distanceSqToSegment(double px, double py, double pz,
                                       double ax, double ay, double az,
                                       double bx, double by, double bz) {
        double abx = bx - ax;
        double aby = by - ay;
        double abz = bz - az;
        double apx = px - ax;
        double apy = py - ay;
        double apz = pz - az;
        double lenSq = abx * abx + aby * aby + abz * abz;
        double t = lenSq <= 0.000001D ? 0.0D : (apx * abx + apy * aby + apz * abz) / lenSq;
        if (t < 0.0D) t = 0.0D;
        if (t > 1.0D) t = 1.0D;
        double cx = ax + abx * t;
        double cy = ay + aby * t;
        double cz = az + abz * t;
        double dx = px - cx;
        double dy = py - cy;
        double dz = pz - cz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Three movement states. Without a live target the dragon flies straight. Before contact it
     * homes at 1.45 per tick. After contact, both target and dragon follow a scripted path
     * anchored where contact began.
     */
    private void tickRushFistServer(EntityLivingBase target) {
        if (target == null || target.field_70128_L) {
            this.moveAlongDirection(this.speedForMethod(ATTACK_RUSH));
        } else if (this.rushContactStarted) {
            this.dragRushTarget(target);
            this.flyRushPassThroughTarget(target);
        } else {
            this.flyTowardTarget(target, this.speedForMethod(ATTACK_RUSH));
        }

        // From age 7 a check runs every tick, and the first connecting check anchors the drag on
        // the entity hit. The 22nd hit (hitCount 21) is final: 0.85 damage, an upward toss, then
        // removal.
        if (this.age >= this.nextHitTick && this.hitCount < this.maxHitsForMethod(ATTACK_RUSH)) {
            EntityLivingBase hit = this.findRushHit(target);
            if (hit != null && hit != this.getOwnerLiving() && !hit.field_70128_L) {
                if (!this.rushContactStarted) {
                    this.rushContactStarted = true;
                    this.initRushDrag(hit);
                }
                boolean finalHit = this.hitCount >= this.maxHitsForMethod(ATTACK_RUSH) - 1;
                this.applyDamageToEntity(hit, this.getDamage() * this.damageMultForMethod(ATTACK_RUSH, finalHit));
                this.applyDragonFistKnockback(hit, finalHit, ATTACK_RUSH);
                this.field_70170_p.func_72956_a(hit,
                        finalHit ? "random.explode" : "random.anvil_land",
                        finalHit ? 0.70F : 0.24F,
                        finalHit ? 1.28F : 1.92F);
                this.hitCount++;
                this.nextHitTick = this.age + this.hitIntervalForMethod(ATTACK_RUSH);
                if (finalHit) this.func_70106_y();
            } else {
                this.nextHitTick = this.age + 1;
            }
        }
    }

    /**
     * Records the contact tick and the target's position. It then takes a horizontal drag
     * direction from owner to target, falling back to the dragon's direction and then to +Z
     * whenever a candidate is near zero length. The side vector is that direction turned 90
     * degrees horizontally.
     */
    private void initRushDrag(EntityLivingBase target) {
        if (target == null) return;
        this.rushDragStarted = true;
        this.rushContactTick = this.age;
        this.rushDragStartX = target.field_70165_t;
        this.rushDragStartY = target.field_70163_u;
        this.rushDragStartZ = target.field_70161_v;

        EntityLivingBase owner = this.getOwnerLiving();
        double dx = owner != null ? target.field_70165_t - owner.field_70165_t : this.dirX;
        double dz = owner != null ? target.field_70161_v - owner.field_70161_v : this.dirZ;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.0001D) {
            dx = this.dirX;
            dz = this.dirZ;
            len = Math.sqrt(dx * dx + dz * dz);
        }
        if (len < 0.0001D) {
            dx = 0.0D;
            dz = 1.0D;
            len = 1.0D;
        }
        this.rushDragDirX = dx / len;
        this.rushDragDirZ = dz / len;
        this.rushDragSideX = -this.rushDragDirZ;
        this.rushDragSideZ = this.rushDragDirX;
    }

    /**
     * Moves the target toward a point that advances 4.35 along the drag direction and rises on a
     * sine arc up to 1.15. When more than 1.6 away (2.56 is 1.6 squared), the target is placed
     * there directly. Otherwise its field_70159_w/field_70181_x/field_70179_y are blended toward
     * the gap with factor 0.62.
     */
    private void dragRushTarget(EntityLivingBase target) {
        if (target == null || target.field_70128_L) return;
        if (!this.rushDragStarted) {
            this.initRushDrag(target);
        }

        // Progress runs 0 to 1 over 21 ticks. At 7 ticks after contact it is 1/3, giving forward
        // 1.45 and a desired height about 1.15 × 0.87 + 0.067 ≈ 1.06 above the contact point.
        int elapsed = Math.max(0, this.age - this.rushContactTick);
        double progress = this.getRushPassProgress(elapsed);
        double arc = Math.sin(progress * Math.PI);
        double forward = RUSH_DRAG_DISTANCE * progress;
        double desiredX = this.rushDragStartX + this.rushDragDirX * forward;
        double desiredY = this.rushDragStartY + RUSH_DRAG_LIFT * arc + 0.10D * (1.0D - progress);
        double desiredZ = this.rushDragStartZ + this.rushDragDirZ * forward;

        double dx = desiredX - target.field_70165_t;
        double dy = desiredY - target.field_70163_u;
        double dz = desiredZ - target.field_70161_v;
        double distSq = dx * dx + dy * dy + dz * dz;
        if (distSq > 2.56D) {
            target.func_70107_b(desiredX, desiredY, desiredZ);
            target.field_70159_w = this.rushDragDirX * 0.06D;
            target.field_70181_x = 0.0D;
            target.field_70179_y = this.rushDragDirZ * 0.06D;
        } else {
            target.field_70159_w = target.field_70159_w * 0.12D + dx * RUSH_DRAG_PULL;
            target.field_70181_x = target.field_70181_x * 0.08D + dy * RUSH_DRAG_PULL;
            target.field_70179_y = target.field_70179_y * 0.12D + dz * RUSH_DRAG_PULL;
        }
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;
    }

    /**
     * Maps ticks since contact onto [0, 1] over the hit cap minus one, which is 21 ticks for rush.
     * That matches the last hit when a hit lands every tick from contact.
     */
    private double getRushPassProgress(int elapsed) {
        double span = Math.max(1.0D, this.maxHitsForMethod(ATTACK_RUSH) - 1.0D);
        double progress = elapsed / span;
        if (progress < 0.0D) progress = 0.0D;
        if (progress > 1.0D) progress = 1.0D;
        return progress;
    }

    /**
     * Prefers the given target when its squared distance to the dragon is within (radius + half
     * its width) squared. Otherwise it takes the nearest qualifying entity in the scaled box.
     */
    private EntityLivingBase findRushHit(EntityLivingBase preferred) {
        float radius = RUSH_HIT_RADIUS * this.getDragonScale();
        if (preferred != null && !preferred.field_70128_L && preferred != this.getOwnerLiving()) {
            double range = radius + preferred.field_70130_N * 0.50D;
            if (preferred.func_70068_e(this) <= range * range) return preferred;
        }
        return this.findFirstHit(radius);
    }

    /**
     * Puts the dragon on the drag path shifted by a lead, at 62% of the target's height plus the
     * same arc, with a sine wobble that shrinks as progress grows. Facing follows the actual step,
     * or the drag direction with a slight upward tilt when the step is tiny.
     */
    private void flyRushPassThroughTarget(EntityLivingBase target) {
        if (target == null || target.field_70128_L) return;
        if (!this.rushDragStarted) {
            this.initRushDrag(target);
        }

        int elapsed = Math.max(0, this.age - this.rushContactTick);
        double progress = this.getRushPassProgress(elapsed);
        double arc = Math.sin(progress * Math.PI);
        double forward = RUSH_DRAG_DISTANCE * progress;
        // The lead moves from -1.85 to 1.25 over the first 4 ticks after contact. At elapsed 2 it
        // is -1.85 + 3.1 × 0.5 = -0.3, and from elapsed 4 on it stays at 1.25.
        double lead = -RUSH_DRAGON_START_BACK + (RUSH_DRAGON_START_BACK + RUSH_DRAGON_END_LEAD) * Math.min(1.0D, elapsed / 4.0D);
        double pulse = Math.sin(elapsed * 1.45D) * 0.16D * (1.0D - progress * 0.45D);

        double x = this.rushDragStartX + this.rushDragDirX * (forward + lead);
        double y = this.rushDragStartY + target.field_70131_O * 0.62D + RUSH_DRAG_LIFT * arc + pulse;
        double z = this.rushDragStartZ + this.rushDragDirZ * (forward + lead);

        double prevX = field_70165_t;
        double prevY = field_70163_u;
        double prevZ = field_70161_v;
        this.func_70107_b(x, y, z);

        double lookX = x - prevX;
        double lookY = y - prevY;
        double lookZ = z - prevZ;
        if (lookX * lookX + lookY * lookY + lookZ * lookZ <= 0.0001D) {
            lookX = this.rushDragDirX;
            lookY = 0.05D;
            lookZ = this.rushDragDirZ;
        }
        this.setDirection((float) lookX, (float) lookY, (float) lookZ);
    }

    private void tickLoopFistServer(EntityLivingBase target) {
        // 鬼龙拳期间冻住敌人的位置和动量。
        if (target != null && !target.field_70128_L) {
            if (!this.loopFrozenStarted) {
                this.loopFrozenStarted = true;
                this.loopTargetX = target.field_70165_t;
                this.loopTargetY = target.field_70163_u;
                this.loopTargetZ = target.field_70161_v;
            }
            this.freezeLoopTarget(target);
        }

        // The flight phase follows age unless the barrage has started, which overrides the
        // schedule. Without a live target the dragon drifts straight at 1.25 per tick.
        if (target != null && !target.field_70128_L) {
            if (this.loopBarrageStarted) {
                this.flyLoopBarrageThroughTarget(target);
            } else if (this.age < LOOP_TAKEOFF_END_TICK) {
                this.flyLoopTakeoff(target);
            } else if (this.age < LOOP_DIVE_START_TICK) {
                this.flyLoopAroundTarget(target);
            } else {
                this.flyLoopDiveToTarget(target);
            }
        } else {
            this.moveAlongDirection(this.speedForMethod(ATTACK_LOOP));
        }

        // Before age 92 no checks run, so the circling phase never damages. Checks use a radius of
        // 3.25 × scale.
        if (this.age < LOOP_DAMAGE_START_TICK && !this.loopBarrageStarted) return;
        if (this.age >= this.nextHitTick && this.hitCount < this.maxHitsForMethod(ATTACK_LOOP)) {
            EntityLivingBase hit = this.findLoopHit(target);
            if (hit != null && hit != this.getOwnerLiving() && !hit.field_70128_L) {
                if (!this.loopBarrageStarted) {
                    // 首次命中时开始贴身连击。
                    this.startLoopBarrage(hit);
                }
                // The 40th landed hit (hitCount 39) is final: 1.55 damage, the generic knockback,
                // then removal. Checks run every tick from age 92, so the 132-tick life leaves
                // exactly 40 chances.
                boolean finalHit = this.hitCount >= this.maxHitsForMethod(ATTACK_LOOP) - 1;
                this.applyDamageToEntity(hit, this.getDamage() * this.loopDamageMult(finalHit));
                if (finalHit) this.applyDragonFistKnockback(hit, true, ATTACK_LOOP);
                this.field_70170_p.func_72956_a(hit,
                        finalHit ? "random.explode" : "random.anvil_land",
                        finalHit ? 0.95F : 0.28F,
                        finalHit ? 0.98F : 1.82F);
                this.hitCount++;
                this.nextHitTick = this.age + this.hitIntervalForMethod(ATTACK_LOOP);
                if (finalHit) this.func_70106_y();
            } else {
                this.nextHitTick = this.age + 1;
            }
        }
    }

    /**
     * Runs on every loop tick while the target lives. It keeps the target at the point captured on
     * the first tick and clears its field_70159_w/field_70181_x/field_70179_y and field_70143_R.
     */
    private void freezeLoopTarget(EntityLivingBase target) {
        target.field_70159_w = 0.0D;
        target.field_70181_x = 0.0D;
        target.field_70179_y = 0.0D;
        target.field_70143_R = 0.0F;
        target.func_70107_b(this.loopTargetX, this.loopTargetY, this.loopTargetZ);
        target.field_70133_I = true;
    }

    /**
     * Re-aims at 55% of the target's height, then steps the given distance. When the dragon is
     * already on that point, the previous direction is kept.
     */
    private void flyTowardTarget(EntityLivingBase target, double amount) {
        double dx = target.field_70165_t - field_70165_t;
        double dy = target.field_70163_u + target.field_70131_O * 0.55D - field_70163_u;
        double dz = target.field_70161_v - field_70161_v;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len > 0.0001D) this.setDirection((float) (dx / len), (float) (dy / len), (float) (dz / len));
        this.moveAlongDirection((float) amount);
    }

    /**
     * Rises on a quarter sine to 7.25 above a base 3.2 behind the pinned point (along owner to
     * target), moving 2.4 forward and swaying up to 1.15 sideways. At age 12, progress 0.5 gives a
     * lift of about 5.13 and forward 1.2.
     */
    private void flyLoopTakeoff(EntityLivingBase target) {
        double progress = this.age / Math.max(1.0D, (double) LOOP_TAKEOFF_END_TICK);
        if (progress < 0.0D) progress = 0.0D;
        if (progress > 1.0D) progress = 1.0D;
        double lift = 7.25D * Math.sin(progress * Math.PI * 0.50D);
        double forward = 2.40D * progress;
        double side = Math.sin(progress * Math.PI * 1.35D) * 1.15D;
        double baseDirX = this.dirX;
        double baseDirZ = this.dirZ;
        EntityLivingBase owner = this.getOwnerLiving();
        if (owner != null) {
            double odx = this.loopTargetX - owner.field_70165_t;
            double odz = this.loopTargetZ - owner.field_70161_v;
            double olen = Math.sqrt(odx * odx + odz * odz);
            if (olen > 0.0001D) {
                baseDirX = odx / olen;
                baseDirZ = odz / olen;
            }
        }
        double sideX = -baseDirZ;
        double sideZ = baseDirX;
        double x = this.loopTargetX - baseDirX * 3.20D + baseDirX * forward + sideX * side;
        double y = this.loopTargetY + target.field_70131_O * 0.65D + 1.30D + lift;
        double z = this.loopTargetZ - baseDirZ * 3.20D + baseDirZ * forward + sideZ * side;
        this.moveLoopDragonTo(x, y, z);
    }

    /**
     * Circles the pinned point for 60 ticks, with the phase advancing 7.35π in total (about 3.7
     * turns). The radius swells from 4.25 to about 8.1 at the midpoint and the height from 6.8 to
     * 9.8, each with smaller sine wobbles.
     */
    private void flyLoopAroundTarget(EntityLivingBase target) {
        double loopSpan = Math.max(1.0D, (double) LOOP_DIVE_START_TICK - LOOP_TAKEOFF_END_TICK);
        double progress = (this.age - LOOP_TAKEOFF_END_TICK) / loopSpan;
        if (progress < 0.0D) progress = 0.0D;
        if (progress > 1.0D) progress = 1.0D;
        double phase = progress * Math.PI * 7.35D;
        double swell = Math.sin(progress * Math.PI);
        double radius = 4.25D + swell * 3.85D + Math.sin(phase * 0.45D) * 0.65D;
        double yLift = 6.80D + swell * 3.00D + Math.sin(phase * 1.15D) * 1.20D;
        double x = this.loopTargetX + Math.cos(phase) * radius;
        double y = this.loopTargetY + target.field_70131_O * 0.65D + yLift;
        double z = this.loopTargetZ + Math.sin(phase) * radius;
        this.moveLoopDragonTo(x, y, z);
    }

    /**
     * Aims each tick at the pinned point at 58% of the target's height and moves 2.45 per tick.
     * The aim is stored as the dive direction that startLoopBarrage can reuse.
     */
    private void flyLoopDiveToTarget(EntityLivingBase target) {
        double tx = this.loopTargetX;
        double ty = this.loopTargetY + target.field_70131_O * 0.58D;
        double tz = this.loopTargetZ;
        double dx = tx - field_70165_t;
        double dy = ty - field_70163_u;
        double dz = tz - field_70161_v;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len > 0.0001D) {
            this.loopDiveDirX = dx / len;
            this.loopDiveDirY = dy / len;
            this.loopDiveDirZ = dz / len;
            this.setDirection((float) this.loopDiveDirX, (float) this.loopDiveDirY, (float) this.loopDiveDirZ);
        }
        this.moveAlongDirection(2.45F);
    }

    private EntityLivingBase findLoopHit(EntityLivingBase preferred) {
        float radius = DEFAULT_HIT_RADIUS * this.getDragonScale();
        if (preferred != null && !preferred.field_70128_L && preferred != this.getOwnerLiving()) {
            double range = radius + preferred.field_70130_N * 0.50D;
            if (preferred.func_70068_e(this) <= range * range) return preferred;
        }
        return this.findFirstHit(radius);
    }

    /**
     * Takes the dragon-to-point direction as the barrage axis. When the dragon sits on that point,
     * it keeps the last dive direction; only if that is also near zero horizontally does it use
     * the facing with a downward tilt.
     */
    private void startLoopBarrage(EntityLivingBase target) {
        this.loopBarrageStarted = true;
        this.loopBarrageStartTick = this.age;
        double tx = this.loopTargetX - field_70165_t;
        double ty = this.loopTargetY + target.field_70131_O * 0.58D - field_70163_u;
        double tz = this.loopTargetZ - field_70161_v;
        double len = Math.sqrt(tx * tx + ty * ty + tz * tz);
        if (len > 0.0001D) {
            this.loopDiveDirX = tx / len;
            this.loopDiveDirY = ty / len;
            this.loopDiveDirZ = tz / len;
        } else if (this.loopDiveDirX * this.loopDiveDirX + this.loopDiveDirZ * this.loopDiveDirZ < 0.0001D) {
            this.loopDiveDirX = this.dirX;
            this.loopDiveDirY = -0.35D;
            this.loopDiveDirZ = this.dirZ;
        }
    }

    /**
     * Swings the dragon through the pinned point along the barrage axis with amplitude 1.55 and a
     * period of about 7 ticks (2π / 0.9). It also sways 0.55 sideways and bobs 0.75 vertically.
     */
    private void flyLoopBarrageThroughTarget(EntityLivingBase target) {
        int elapsed = Math.max(0, this.age - this.loopBarrageStartTick);
        double phase = elapsed * 0.90D;
        double pass = Math.sin(phase) * 1.55D;
        double sidePulse = Math.sin(phase * 1.70D) * 0.55D;
        double sideX = -this.loopDiveDirZ;
        double sideZ = this.loopDiveDirX;
        double x = this.loopTargetX - this.loopDiveDirX * pass + sideX * sidePulse;
        double y = this.loopTargetY + target.field_70131_O * 0.62D + Math.cos(phase) * 0.75D;
        double z = this.loopTargetZ - this.loopDiveDirZ * pass + sideZ * sidePulse;
        this.moveLoopDragonTo(x, y, z);
    }

    /**
     * Moves straight to the point and faces along the step taken. Tiny steps leave the facing
     * unchanged.
     */
    private void moveLoopDragonTo(double x, double y, double z) {
        double dx = x - field_70165_t;
        double dy = y - field_70163_u;
        double dz = z - field_70161_v;
        this.func_70107_b(x, y, z);
        if (dx * dx + dy * dy + dz * dz > 0.0001D) this.setDirection((float) dx, (float) dy, (float) dz);
    }

    /**
     * Without a live target, the dragon drifts at 1.62 per tick until its 46-tick life ends.
     * Otherwise the lunge runs through age 18 and the finisher fires on the next tick.
     */
    private void tickBlastFistServer(EntityLivingBase target) {
        if (target == null || target.field_70128_L) {
            this.moveAlongDirection(this.speedForMethod(ATTACK_BLAST));
        } else {
            if (!this.blastLungeStarted) this.initBlastLunge(target);
            if (this.age <= BLAST_LUNGE_TICKS) {
                this.flyBlastLungeThroughTarget(target);
                this.dragBlastTargetDuringLunge(target);
                this.tryBlastLungeBarrageHit(target);
            } else if (!this.blastDone) {
                this.fireBlastFinisher(target);
            } else {
                this.func_70106_y();
            }
        }
    }

    /**
     * Fixes the lunge. The start is the current position, and the direction points at 58% of the
     * target's height with the usual fallbacks. The end lies 5.8 past the target horizontally
     * along that direction, and 0.8 times its vertical part above that height.
     */
    private void initBlastLunge(EntityLivingBase target) {
        this.blastLungeStarted = true;
        this.blastStartX = field_70165_t;
        this.blastStartY = field_70163_u;
        this.blastStartZ = field_70161_v;
        double dx = target.field_70165_t - field_70165_t;
        double dy = target.field_70163_u + target.field_70131_O * 0.58D - field_70163_u;
        double dz = target.field_70161_v - field_70161_v;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.0001D) {
            dx = this.dirX;
            dy = this.dirY;
            dz = this.dirZ;
            len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        if (len < 0.0001D) {
            dx = 0.0D;
            dy = 0.0D;
            dz = 1.0D;
            len = 1.0D;
        }
        this.blastLungeDirX = dx / len;
        this.blastLungeDirY = dy / len;
        this.blastLungeDirZ = dz / len;
        this.blastEndX = target.field_70165_t + this.blastLungeDirX * BLAST_LUNGE_DISTANCE_PAST_TARGET;
        this.blastEndY = target.field_70163_u + target.field_70131_O * 0.58D + this.blastLungeDirY * 0.80D;
        this.blastEndZ = target.field_70161_v + this.blastLungeDirZ * BLAST_LUNGE_DISTANCE_PAST_TARGET;
        this.blastLungeHitsDone = 0;
        this.nextBlastLungeHitTick = this.age + 2;
        this.setDirection((float) this.blastLungeDirX, (float) this.blastLungeDirY, (float) this.blastLungeDirZ);
    }

    /**
     * Eases from start to end with sin(progress × π/2). It covers about 71% of the way by the
     * halfway tick and arrives at age 18.
     */
    private void flyBlastLungeThroughTarget(EntityLivingBase target) {
        double progress = this.age / Math.max(1.0D, (double) BLAST_LUNGE_TICKS);
        if (progress < 0.0D) progress = 0.0D;
        if (progress > 1.0D) progress = 1.0D;
        double eased = Math.sin(progress * Math.PI * 0.5D);
        double x = this.blastStartX + (this.blastEndX - this.blastStartX) * eased;
        double y = this.blastStartY + (this.blastEndY - this.blastStartY) * eased;
        double z = this.blastStartZ + (this.blastEndZ - this.blastStartZ) * eased;
        double dx = x - field_70165_t;
        double dy = y - field_70163_u;
        double dz = z - field_70161_v;
        this.func_70107_b(x, y, z);
        if (dx * dx + dy * dy + dz * dz > 0.0001D) this.setDirection((float) dx, (float) dy, (float) dz);
        // 穿过目标的过程中清零目标的坠落距离。
        if (target != null && !target.field_70128_L) target.field_70143_R = 0.0F;
    }

    /**
     * Acts only after the first lunge hit. It pulls the target toward a point 0.7 behind the
     * linear lunge position, keeping 35% of its current horizontal values and adding 20% of the
     * gap.
     */
    private void dragBlastTargetDuringLunge(EntityLivingBase target) {
        if (target == null || target.field_70128_L || this.blastLungeHitsDone <= 0) return;
        double progress = this.age / Math.max(1.0D, (double) BLAST_LUNGE_TICKS);
        if (progress < 0.0D) progress = 0.0D;
        if (progress > 1.0D) progress = 1.0D;
        // 命中后把敌人拉到龙头路径附近。
        double desiredX = this.blastStartX + (this.blastEndX - this.blastStartX) * progress - this.blastLungeDirX * 0.70D;
        double desiredY = this.blastStartY + (this.blastEndY - this.blastStartY) * progress - 0.25D;
        double desiredZ = this.blastStartZ + (this.blastEndZ - this.blastStartZ) * progress - this.blastLungeDirZ * 0.70D;
        target.field_70159_w = target.field_70159_w * 0.35D + (desiredX - target.field_70165_t) * 0.20D;
        target.field_70181_x = target.field_70181_x * 0.40D + (desiredY - (target.field_70163_u + target.field_70131_O * 0.45D)) * 0.12D;
        target.field_70179_y = target.field_70179_y * 0.35D + (desiredZ - target.field_70161_v) * 0.20D;
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;
    }

    /**
     * Hits the target directly with no distance test, once every 3 ticks and up to five times. The
     * fifth hit uses 1.05 and a stronger push, and each hit also raises hitCount.
     */
    private void tryBlastLungeBarrageHit(EntityLivingBase target) {
        if (target == null || target.field_70128_L || this.blastLungeHitsDone >= BLAST_LUNGE_HITS) return;
        if (this.age < this.nextBlastLungeHitTick) return;

        boolean finalLungeHit = this.blastLungeHitsDone >= BLAST_LUNGE_HITS - 1;
        float mult = finalLungeHit ? BLAST_LUNGE_FINAL_DAMAGE_MULT : BLAST_LUNGE_HIT_DAMAGE_MULT;
        this.applyDamageToEntity(target, this.getDamage() * mult);
        this.applyBlastLungeKnockback(target, finalLungeHit);
        this.blastLungeHitsDone++;
        this.blastLungeHitDone = true;
        this.hitCount++;
        this.nextBlastLungeHitTick = this.age + BLAST_LUNGE_HIT_INTERVAL;
        try {
            this.field_70170_p.func_72956_a(target,
                    finalLungeHit ? "random.explode" : "random.anvil_land",
                    finalLungeHit ? 0.58F : 0.32F,
                    finalLungeHit ? 1.34F : 1.72F);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Damps the existing values, then pushes along the lunge direction: 0.18 horizontally and 0.12
     * up, or 0.42 and 0.22 on the fifth hit, plus up to 0.14 more when the lunge climbs.
     */
    private void applyBlastLungeKnockback(EntityLivingBase target, boolean finalLungeHit) {
        if (target == null) return;
        double force = finalLungeHit ? 0.42D : 0.18D;
        // 沿冲刺方向推动目标，并清零坠落距离。
        target.field_70159_w = target.field_70159_w * 0.22D + this.blastLungeDirX * force;
        target.field_70181_x = target.field_70181_x * 0.18D + (finalLungeHit ? 0.22D : 0.12D) + Math.max(0.0D, this.blastLungeDirY) * 0.14D;
        target.field_70179_y = target.field_70179_y * 0.22D + this.blastLungeDirZ * force;
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;
    }

    /**
     * Prefers the tracked target, otherwise the nearest entity within 5.75 × scale. The form is
     * ended before the owner is placed, so the later func_70106_y call finds it already ended and
     * does not move the owner back. The entity removes itself on every path.
     */
    private void fireBlastFinisher(EntityLivingBase target) {
        this.blastDone = true;
        EntityLivingBase hit = target != null && !target.field_70128_L ? target : this.findFirstHit(5.75F * this.getDragonScale());
        EntityLivingBase owner = this.getOwnerLiving();
        if (hit != null && hit != owner && !hit.field_70128_L) {
            if (owner != null && !owner.field_70128_L) {
                // 先退出龙化，再把本人放到安全位置，然后发射龙拳炮光束。
                this.restoreOwnerDragonForm();
                this.placeOwnerForBlastFinisher(owner, hit);
                this.faceLivingAt(owner, hit);
                this.spawnDragonFistBlastBeam(owner, hit, this.getDamage() * BLAST_DAMAGE_MULT);
            } else {
                // owner 不在时直接造成伤害并击飞，不生成光束。
                this.applyDamageToEntity(hit, this.getDamage() * BLAST_DAMAGE_MULT);
                hit.field_70159_w = hit.field_70159_w * 0.35D + this.blastLungeDirX * 0.70D;
                hit.field_70181_x = hit.field_70181_x * 0.20D + 0.30D;
                hit.field_70179_y = hit.field_70179_y * 0.35D + this.blastLungeDirZ * 0.70D;
                hit.field_70133_I = true;
            }
            this.hitCount++;
            this.func_70106_y();
        } else {
            this.func_70106_y();
        }
    }

    /**
     * Only players are moved. The spot is 3.6 along the horizontal lunge direction and 1.85 to its
     * side from the target, falling back to target-to-owner and then +Z. If neither that spot nor
     * one near the dragon is collision-free, the owner stays where they are.
     */
    private void placeOwnerForBlastFinisher(EntityLivingBase owner, EntityLivingBase target) {
        if (!(owner instanceof EntityPlayer) || target == null) return;
        EntityPlayer player = (EntityPlayer) owner;
        double dx = this.blastLungeDirX;
        double dz = this.blastLungeDirZ;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.0001D) {
            dx = player.field_70165_t - target.field_70165_t;
            dz = player.field_70161_v - target.field_70161_v;
            len = Math.sqrt(dx * dx + dz * dz);
        }
        if (len < 0.0001D) {
            dx = 0.0D;
            dz = 1.0D;
            len = 1.0D;
        }
        dx /= len;
        dz /= len;
        double sideX = -dz;
        double sideZ = dx;
        double wantedX = target.field_70165_t + dx * BLAST_REPOSITION_BACK + sideX * BLAST_REPOSITION_SIDE;
        double wantedY = target.field_70163_u + BLAST_REPOSITION_UP;
        double wantedZ = target.field_70161_v + dz * BLAST_REPOSITION_BACK + sideZ * BLAST_REPOSITION_SIDE;

        SafePos safe = this.findNearbySafeOwnerPos(player, wantedX, wantedY, wantedZ);
        if (safe == null) {
            safe = this.findNearbySafeOwnerPos(player, field_70165_t, field_70163_u - player.func_70047_e() * 0.62D, field_70161_v);
        }
        if (safe != null) {
            this.setOwnerPosition(player, safe.x, safe.y, safe.z);
            player.field_70143_R = 0.0F;
        }
    }

    /**
     * Spawns an EntityHexBlast 0.7 units out from the owner at func_70047_e × 0.82 height, aimed
     * along the unit vector to 58% of the target's height. Range is the distance plus 4, at least
     * 8, so a target 10 away gives 14. syncToClients runs before func_72838_d adds the beam to the
     * world.
     */
    private void spawnDragonFistBlastBeam(EntityLivingBase owner, EntityLivingBase target, float damage) {
        if (owner == null || target == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return;
        double sx = owner.field_70165_t;
        double sy = owner.field_70163_u + owner.func_70047_e() * 0.82D;
        double sz = owner.field_70161_v;
        double tx = target.field_70165_t;
        double ty = target.field_70163_u + target.field_70131_O * 0.58D;
        double tz = target.field_70161_v;
        double dx = tx - sx;
        double dy = ty - sy;
        double dz = tz - sz;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.0001D) {
            dx = this.dirX;
            dy = this.dirY;
            dz = this.dirZ;
            len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        if (len < 0.0001D) {
            dx = 0.0D;
            dy = 0.0D;
            dz = 1.0D;
            len = 1.0D;
        }
        dx /= len;
        dy /= len;
        dz /= len;

        EntityHexBlast blast = new EntityHexBlast(owner.field_70170_p);
        blast.ownerId = owner.func_145782_y();
        blast.shape = 1; // SHAPE_BEAM
        blast.lifeTicks = BLAST_BEAM_LIFE;
        blast.beamRange = (float) Math.max(8.0D, len + BLAST_BEAM_EXTRA_RANGE);
        blast.beamWidth = BLAST_BEAM_WIDTH;
        blast.beamDamageInterval = 2;
        blast.colorMode = 1;
        blast.color = 0xFFF2A6;
        blast.color1 = 0xFFB52A;
        blast.color2 = 0xFF6A00;
        blast.color3 = 0xFFFFFF;
        blast.setDirection((float) dx, (float) dy, (float) dz);
        blast.func_70107_b(sx + dx * 0.7D, sy + dy * 0.7D, sz + dz * 0.7D);
        blast.setDragonFistPayload(target, damage, BLAST_PROJECTILE_SPLASH);
        blast.syncToClients();
        owner.field_70170_p.func_72838_d(blast);
        // Sounds are wrapped so a failure there cannot undo or interrupt the beam already added.
        try {
            owner.field_70170_p.func_72956_a(owner, "mob.ghast.fireball", 0.92F, 1.18F);
            owner.field_70170_p.func_72956_a(target, "random.fizz", 0.55F, 0.82F);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same setup as the beam but as a projectile: speed 2.35, radius 0.78, starting 1.25 out,
     * lasting 30 ticks, with range equal to the distance plus 8 and at least 10.
     */
    private void spawnDragonFistBlastProjectile(EntityLivingBase owner, EntityLivingBase target, float damage) {
        if (owner == null || target == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return;
        double sx = owner.field_70165_t;
        double sy = owner.field_70163_u + owner.func_70047_e() * 0.82D;
        double sz = owner.field_70161_v;
        double tx = target.field_70165_t;
        double ty = target.field_70163_u + target.field_70131_O * 0.58D;
        double tz = target.field_70161_v;
        double dx = tx - sx;
        double dy = ty - sy;
        double dz = tz - sz;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.0001D) {
            dx = this.dirX;
            dy = this.dirY;
            dz = this.dirZ;
            len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        if (len < 0.0001D) {
            dx = 0.0D;
            dy = 0.0D;
            dz = 1.0D;
            len = 1.0D;
        }
        dx /= len;
        dy /= len;
        dz /= len;

        EntityHexBlast blast = new EntityHexBlast(owner.field_70170_p);
        blast.ownerId = owner.func_145782_y();
        blast.shape = 2; // SHAPE_PROJECTILE
        blast.lifeTicks = BLAST_PROJECTILE_LIFE;
        blast.beamRange = (float) Math.max(10.0D, len + 8.0D);
        blast.colorMode = 1;
        blast.color = 0xFFF2A6;
        blast.color1 = 0xFFB52A;
        blast.color2 = 0xFF6A00;
        blast.color3 = 0xFFFFFF;
        blast.setProjectileParams(BLAST_PROJECTILE_SPEED, BLAST_PROJECTILE_RADIUS);
        blast.setDirection((float) dx, (float) dy, (float) dz);
        blast.func_70107_b(sx + dx * 1.25D, sy + dy * 1.25D, sz + dz * 1.25D);
        blast.setDragonFistPayload(target, damage, BLAST_PROJECTILE_SPLASH);
        blast.syncToClients();
        owner.field_70170_p.func_72838_d(blast);
        try {
            owner.field_70170_p.func_72956_a(owner, "mob.ghast.fireball", 0.82F, 1.38F);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Turns the entity toward the target with yaw atan2(dz, dx) − 90 and a pitch from the
     * eye-height difference. A target along +Z gives yaw 0 and one along +X gives -90. A player
     * also gets func_147364_a with its unchanged position and the new angles. Nothing changes when
     * the two are stacked vertically.
     */
    private void faceLivingAt(EntityLivingBase living, EntityLivingBase target) {
        if (living == null || target == null) return;
        double dx = target.field_70165_t - living.field_70165_t;
        double dy = (target.field_70163_u + target.func_70047_e() * 0.55D)
                - (living.field_70163_u + living.func_70047_e() * 0.82D);
        double dz = target.field_70161_v - living.field_70161_v;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz < 0.0001D) return;
        float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        float pitch = (float) -(Math.atan2(dy, horiz) * 180.0D / Math.PI);
        living.field_70177_z = yaw;
        living.field_70125_A = pitch;
        living.field_70126_B = yaw;
        living.field_70127_C = pitch;
        living.field_70759_as = yaw;
        living.field_70761_aq = yaw;
        if (living instanceof EntityPlayerMP) {
            try {
                ((EntityPlayerMP) living).field_71135_a.func_147364_a(living.field_70165_t,
                        living.field_70163_u, living.field_70161_v, yaw, pitch);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Hit caps: rush 22, loop 40, blast 5, normal 10. The blast lunge counts its own hits against
     * BLAST_LUNGE_HITS.
     */
    private int maxHitsForMethod(byte method) {
        if (method == ATTACK_RUSH) return RUSH_MAX_HITS;
        if (method == ATTACK_LOOP) return LOOP_MAX_HITS;
        if (method == ATTACK_BLAST) return BLAST_MAX_HITS;
        return FX_MAX_HITS;
    }

    /**
     * Loop hits come every tick from age 84 on, rush hits every tick, and the others every 2
     * ticks.
     */
    private int hitIntervalForMethod(byte method) {
        if (method == ATTACK_LOOP) return this.age >= LOOP_DIVE_START_TICK ? 1 : FX_HIT_INTERVAL;
        if (method == ATTACK_RUSH) return 1;
        return FX_HIT_INTERVAL;
    }

    /**
     * Used by the loop routine in place of damageMultForMethod.
     */
    private float loopDamageMult(boolean finalHit) {
        if (finalHit) return LOOP_FINAL_HIT_DAMAGE_MULT;
        return this.age >= LOOP_DIVE_START_TICK ? LOOP_BURST_HIT_DAMAGE_MULT : LOOP_HIT_DAMAGE_MULT;
    }

    /**
     * The final-hit value 0.85 takes precedence over the per-method value for every method passed
     * in.
     */
    private float damageMultForMethod(byte method, boolean finalHit) {
        if (finalHit) return FX_FINAL_HIT_DAMAGE_MULT;
        if (method == ATTACK_RUSH) return RUSH_HIT_DAMAGE_MULT;
        if (method == ATTACK_LOOP) return LOOP_HIT_DAMAGE_MULT;
        if (method == ATTACK_BLAST) return BLAST_HIT_DAMAGE_MULT;
        return FX_HIT_DAMAGE_MULT;
    }

    /**
     * Fixed per-tick travel for rush, blast and loop. Only the normal attack uses the adjustable
     * speed field.
     */
    private float speedForMethod(byte method) {
        if (method == ATTACK_RUSH) return 1.45f;
        if (method == ATTACK_BLAST) return 1.62f;
        if (method == ATTACK_LOOP) return 1.25f;
        return this.speed;
    }

    /**
     * Orbits the owner at radius 2.6 ± 0.25 and 1.25 above its func_70047_e height, advancing 0.12
     * radians per tick (about 52 ticks per turn), and faces along each step.
     */
    private void tickSummonServer() {
        EntityLivingBase owner = this.getOwnerLiving();
        if (owner == null || owner.field_70128_L) {
            // owner 不在时原地不动，不删除实体。
            return;
        }
        double t = this.age * 0.12D;
        double radius = 2.6D + Math.sin(this.age * 0.05D) * 0.25D;
        double x = owner.field_70165_t + Math.cos(t) * radius;
        double y = owner.field_70163_u + owner.func_70047_e() + 1.25D + Math.sin(t * 0.7D) * 0.35D;
        double z = owner.field_70161_v + Math.sin(t) * radius;
        double dx = x - field_70165_t;
        double dy = y - field_70163_u;
        double dz = z - field_70161_v;
        this.func_70107_b(x, y, z);
        if (dx * dx + dy * dy + dz * dz > 0.0001D) {
            this.setDirection((float) dx, (float) dy, (float) dz);
        }
    }

    /**
     * Moves amount units along the current direction, since the direction is kept at unit length.
     */
    private void moveAlongDirection(float amount) {
        this.func_70107_b(
                field_70165_t + dirX * amount,
                field_70163_u + dirY * amount,
                field_70161_v + dirZ * amount);
    }

    /**
     * Inverse of the angles set in setDirection. Yaw 90 with pitch 0 gives (1, 0, 0), and pitch
     * -90 gives straight up.
     */
    private void rebuildDirectionFromRotation() {
        float yaw = this.field_70177_z;
        float pitch = this.field_70125_A;
        float f = MathHelper.func_76134_b(-yaw * 0.017453292f - (float) Math.PI);
        float f1 = MathHelper.func_76126_a(-yaw * 0.017453292f - (float) Math.PI);
        float f2 = -MathHelper.func_76134_b(-pitch * 0.017453292f);
        float f3 = MathHelper.func_76126_a(-pitch * 0.017453292f);
        this.dirX = -f1 * f2;
        this.dirY = f3;
        this.dirZ = f * f2;
    }

    /**
     * Nearest living entity by squared distance to the dragon, among those in the bounding box
     * grown by radius on every axis. The owner and entities with field_70128_L set are skipped;
     * returns null if none remain.
     */
    private EntityLivingBase findFirstHit(float radius) {
        AxisAlignedBB box = this.field_70121_D.func_72314_b(radius, radius, radius);
        List list = this.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        EntityLivingBase owner = this.getOwnerLiving();
        EntityLivingBase best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (!(o instanceof EntityLivingBase)) continue;
            EntityLivingBase e = (EntityLivingBase) o;
            if (e == owner || e.field_70128_L) continue;
            double d = e.func_70068_e(this);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * Pulls each normally hit entity toward a point 0.75 ahead of the dragon, with vertical pull a
     * third of the horizontal. A primary pull of 0.135 drops to about 0.061 on the final hit, and
     * secondary entities start from about 0.084.
     */
    private void carryNormalTarget(EntityLivingBase target, boolean finalHit, boolean primaryTarget) {
        if (target == null || target.field_70128_L) return;
        double desiredX = field_70165_t + dirX * NORMAL_TARGET_CARRY_FORWARD;
        double desiredY = field_70163_u + this.field_70131_O * 0.35D - target.field_70131_O * 0.45D;
        double desiredZ = field_70161_v + dirZ * NORMAL_TARGET_CARRY_FORWARD;
        double pull = primaryTarget ? NORMAL_TARGET_CARRY_PULL : NORMAL_TARGET_CARRY_PULL * 0.62D;
        if (finalHit) pull *= 0.45D;
        target.field_70159_w = target.field_70159_w * 0.72D + (desiredX - target.field_70165_t) * pull;
        target.field_70181_x = target.field_70181_x * 0.64D + (desiredY - target.field_70163_u) * (pull * 0.34D);
        target.field_70179_y = target.field_70179_y * 0.72D + (desiredZ - target.field_70161_v) * pull;
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;
    }

    /**
     * Three cases. Rush damps hard and adds a small nudge, or a 0.52 upward toss on the final hit.
     * Normal damps and adds 0.018 along the direction, or 0.24 on the final hit. Any other method
     * (in practice the loop final hit) adds 1.85 along the direction and 0.58 plus up to 0.85
     * upward, without damping.
     */
    private void applyDragonFistKnockback(EntityLivingBase target, boolean finalHit, byte method) {
        if (method == ATTACK_RUSH) {
            if (finalHit) {
                target.field_70159_w *= 0.12D;
                target.field_70181_x = Math.max(target.field_70181_x * 0.10D, 0.0D);
                target.field_70179_y *= 0.12D;
                target.field_70159_w += dirX * 0.16D;
                target.field_70181_x += 0.52D;
                target.field_70179_y += dirZ * 0.16D;
                target.field_70143_R = 0.0F;
                target.field_70133_I = true;
            } else {
                // RUSH 中间过程不牵引敌人，只吃到龙头俯冲/回避的轻微扰动。
                target.field_70159_w *= 0.18D;
                target.field_70181_x *= 0.12D;
                target.field_70179_y *= 0.18D;
                double force = 0.018D;
                target.field_70159_w += dirX * force;
                target.field_70181_x += 0.006D + Math.max(0.0D, dirY) * 0.012D;
                target.field_70179_y += dirZ * force;
                target.field_70143_R = 0.0F;
                target.field_70133_I = true;
            }
            return;
        }
        if (method == ATTACK_NORMAL) {
            target.field_70159_w *= finalHit ? 0.34D : 0.54D;
            target.field_70181_x *= finalHit ? 0.34D : 0.34D;
            target.field_70179_y *= finalHit ? 0.34D : 0.54D;
            double force = finalHit ? 0.24D : 0.018D;
            target.field_70159_w += dirX * force;
            target.field_70181_x += (finalHit ? 0.12D : 0.006D) + Math.max(0.0D, dirY) * (finalHit ? 0.10D : 0.006D);
            target.field_70179_y += dirZ * force;
            target.field_70143_R = 0.0F;
            target.field_70133_I = true;
            return;
        }
        double force = finalHit ? 1.85D : 0.45D;
        target.field_70159_w += dirX * force;
        target.field_70181_x += (finalHit ? 0.58D : 0.12D) + Math.max(0.0D, dirY) * (finalHit ? 0.85D : 0.18D);
        target.field_70179_y += dirZ * force;
        target.field_70133_I = true;
    }

    /**
     * Ignores zero or negative amounts. It tries DBC_DAMAGE.deal with the resolved owner first. If
     * that throws, or no owner resolves, it falls back to func_70097_a with a source built from
     * the owner player, the owner entity, or field_76376_m.
     */
    private void applyDamageToEntity(EntityLivingBase target, float dmg) {
        if (target == null || dmg <= 0.0f) return;
        EntityPlayer ownerPlayer = this.getOwnerPlayer();
        EntityLivingBase ownerLiving = this.getOwnerLiving();
        boolean damageDone = false;
        if (ownerLiving != null) {
            try {
                DBC_DAMAGE.deal(ownerLiving, target, dmg);
                damageDone = true;
            } catch (Throwable ignored) {
            }
        } else if (ownerPlayer != null) {
            try {
                DBC_DAMAGE.deal(ownerPlayer, target, dmg);
                damageDone = true;
            } catch (Throwable ignored) {
            }
        }
        if (!damageDone) {
            DamageSource src = ownerPlayer != null
                    ? DamageSource.func_76365_a(ownerPlayer)
                    : ownerLiving != null ? DamageSource.func_76358_a(ownerLiving) : DamageSource.field_76376_m;
            target.func_70097_a(src, dmg);
        }
    }

    /**
     * One applier shared by every dragon instance.
     */
    private static final HexDBCBridgeDamageApplier DBC_DAMAGE = new HexDBCBridgeDamageApplier();

    /**
     * Hides the owner on the first call. Each tick after that it moves them 0.45 behind the dragon
     * and 62% of their func_70047_e height lower through collision-checked steps, then zeroes
     * their movement values and field_70143_R.
     */
    private void updateOwnerDragonForm() {
        EntityPlayer owner = this.getOwnerPlayer();
        if (owner == null || owner.field_70128_L) return;
        if (!this.ownerDragonFormStarted) this.startOwnerDragonForm(owner);

        // 把服务端的本体移动到龙身后（本体保持隐身）。
        double desiredX = field_70165_t - dirX * 0.45D;
        double desiredY = field_70163_u - owner.func_70047_e() * 0.62D;
        double desiredZ = field_70161_v - dirZ * 0.45D;
        this.moveOwnerSafely(owner, desiredX, desiredY, desiredZ);
        owner.field_70159_w = 0.0D;
        owner.field_70181_x = 0.0D;
        owner.field_70179_y = 0.0D;
        owner.field_70143_R = 0.0F;
    }

    /**
     * Saves whether the owner was already invisible and their position as the first safe fallback.
     * It then sets invisibility and a field_76441_p effect lasting the life plus 30 ticks.
     */
    private void startOwnerDragonForm(EntityPlayer owner) {
        this.ownerDragonFormStarted = true;
        this.ownerWasInvisible = owner.func_82150_aj();
        this.ownerLastSafeX = owner.field_70165_t;
        this.ownerLastSafeY = owner.field_70163_u;
        this.ownerLastSafeZ = owner.field_70161_v;
        owner.func_82142_c(true);
        try {
            owner.func_70690_d(new PotionEffect(Potion.field_76441_p.field_76415_H, this.getLife() + 30, 0, true));
        } catch (Throwable ignored) {
        }
        owner.field_70143_R = 0.0F;
    }

    /**
     * Clears the started flag first so later calls return early. It puts the owner at a
     * collision-free spot near the dragon, or else at the last safe position, and stops them.
     * Invisibility and the effect are removed only if the owner was visible before.
     */
    private void restoreOwnerDragonForm() {
        if (field_70170_p == null || field_70170_p.field_72995_K || !this.ownerDragonFormStarted) return;
        EntityPlayer owner = this.getOwnerPlayer();
        this.ownerDragonFormStarted = false;
        if (owner == null) return;

        double x = this.ownerLastSafeX;
        double y = this.ownerLastSafeY;
        double z = this.ownerLastSafeZ;
        SafePos finalPos = this.findNearbySafeOwnerPos(owner, field_70165_t,
                field_70163_u - owner.func_70047_e() * 0.62D,
                field_70161_v);
        if (finalPos != null) {
            x = finalPos.x;
            y = finalPos.y;
            z = finalPos.z;
        }
        this.setOwnerPosition(owner, x, y, z);
        owner.field_70159_w = 0.0D;
        owner.field_70181_x = 0.0D;
        owner.field_70179_y = 0.0D;
        owner.field_70143_R = 0.0F;
        if (!this.ownerWasInvisible) {
            owner.func_82142_c(false);
            try {
                owner.func_82170_o(Potion.field_76441_p.field_76415_H);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Walks toward the goal in steps of at most 0.35 (1.0 away gives 3 steps), adjusting each
     * sample with findNearbySafeOwnerPos and stopping at the first sample with no free spot. The
     * owner ends at the furthest reachable sample. If even the first fails, the stored safe
     * position is reused while it is still free.
     */
    private void moveOwnerSafely(EntityPlayer owner, double targetX, double targetY, double targetZ) {
        // 分段检测碰撞：遇到阻挡就停在上一个安全点。
        double startX = owner.field_70165_t;
        double startY = owner.field_70163_u;
        double startZ = owner.field_70161_v;
        double dx = targetX - startX;
        double dy = targetY - startY;
        double dz = targetZ - startZ;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        int steps = Math.max(1, (int) Math.ceil(dist / 0.35D));
        double safeX = startX;
        double safeY = startY;
        double safeZ = startZ;
        boolean moved = false;
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / (double) steps;
            double nx = startX + dx * t;
            double ny = startY + dy * t;
            double nz = startZ + dz * t;
            SafePos adjusted = this.findNearbySafeOwnerPos(owner, nx, ny, nz);
            if (adjusted == null) break;
            safeX = adjusted.x;
            safeY = adjusted.y;
            safeZ = adjusted.z;
            moved = true;
        }

        if (moved) {
            this.setOwnerPosition(owner, safeX, safeY, safeZ);
            this.ownerLastSafeX = safeX;
            this.ownerLastSafeY = safeY;
            this.ownerLastSafeZ = safeZ;
        } else if (this.isOwnerPositionSafe(owner, this.ownerLastSafeX, this.ownerLastSafeY, this.ownerLastSafeZ)) {
            this.setOwnerPosition(owner, this.ownerLastSafeX, this.ownerLastSafeY, this.ownerLastSafeZ);
        }
    }

    /**
     * Tries the point itself, then up to 2 units higher in 0.5 steps, then shifts of ±0.45 and
     * ±0.9 on x and then z at the original height. Returns null when all 13 tests fail.
     */
    private SafePos findNearbySafeOwnerPos(EntityPlayer owner, double x, double y, double z) {
        if (this.isOwnerPositionSafe(owner, x, y, z)) return new SafePos(x, y, z);
        for (int up = 1; up <= 4; up++) {
            double ny = y + up * 0.50D;
            if (this.isOwnerPositionSafe(owner, x, ny, z)) return new SafePos(x, ny, z);
        }
        double[] offsets = new double[]{-0.45D, 0.45D, -0.90D, 0.90D};
        for (int i = 0; i < offsets.length; i++) {
            double ox = offsets[i];
            if (this.isOwnerPositionSafe(owner, x + ox, y, z)) return new SafePos(x + ox, y, z);
            if (this.isOwnerPositionSafe(owner, x, y, z + ox)) return new SafePos(x, y, z + ox);
        }
        return null;
    }

    /**
     * Players on the EntityPlayerMP path move through func_147364_a with their current angles;
     * other players use func_70107_b.
     */
    private void setOwnerPosition(EntityPlayer owner, double x, double y, double z) {
        if (owner instanceof EntityPlayerMP) {
            ((EntityPlayerMP) owner).field_71135_a.func_147364_a(x, y, z, owner.field_70177_z, owner.field_70125_A);
        } else {
            owner.func_70107_b(x, y, z);
        }
    }

    /**
     * Builds a box at least 0.6 wide and 1.8 tall with its base at y. The spot counts as free when
     * func_72945_a returns an empty list.
     */
    private boolean isOwnerPositionSafe(EntityPlayer owner, double x, double y, double z) {
        if (owner == null || field_70170_p == null) return false;
        float width = Math.max(0.6F, owner.field_70130_N);
        float height = Math.max(1.8F, owner.field_70131_O);
        double half = width * 0.5D;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(x - half, y, z - half, x + half, y + height, z + half);
        return field_70170_p.func_72945_a(owner, box).isEmpty();
    }

    /**
     * Point returned by the safe-position search.
     */
    private static final class SafePos {
        final double x;
        final double y;
        final double z;

        SafePos(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Sets every history entry to one point, restarts at index 0 and marks the buffer ready. It
     * runs at spawn, at the first position set, and on load.
     */
    private void fillPath(double x, double y, double z) {
        if (!this.isPathReady()) return;
        for (int i = 0; i < pathX.length; i++) {
            pathX[i] = x;
            pathY[i] = y;
            pathZ[i] = z;
        }
        this.pathHead = 0;
        this.pathReady = true;
    }

    /**
     * Advances the head modulo 80 and overwrites the oldest entry.
     */
    private void pushPathPoint(double x, double y, double z) {
        if (!this.isPathReady()) return;
        pathHead = (pathHead + 1) % pathX.length;
        pathX[pathHead] = x;
        pathY[pathHead] = y;
        pathZ[pathHead] = z;
    }

    /**
     * Returns the value behindTicks back, interpolating between entries head − whole and head −
     * whole − 1. With head 3, behindTicks 2.5 blends entries 1 and 0 halfway. whole is capped at
     * 78 so the older index stays within the buffer. Before the first fill it returns the head
     * entry.
     */
    private double samplePath(double[] arr, float behindTicks) {
        if (!this.isPathReady()) return 0D;
        if (!this.pathReady) return arr[this.pathHead];
        if (behindTicks < 0.0f) behindTicks = 0.0f;
        int whole = (int) Math.floor(behindTicks);
        float frac = behindTicks - whole;
        if (whole >= PATH_HISTORY - 1) whole = PATH_HISTORY - 2;
        int a = this.wrapPathIndex(pathHead - whole);
        int b = this.wrapPathIndex(pathHead - whole - 1);
        return arr[a] + (arr[b] - arr[a]) * frac;
    }

    /**
     * Wraps an index into 0..79, so -2 becomes 78.
     */
    private int wrapPathIndex(int idx) {
        while (idx < 0)
            idx += PATH_HISTORY;
        while (idx >= PATH_HISTORY)
            idx -= PATH_HISTORY;
        return idx;
    }

    @Override
    protected void func_70037_a(NBTTagCompound nbt) {
        // A stored NextHitTick of 0 or less becomes 5, and a non-positive Speed becomes the
        // default. setAttackMethod runs after setLife, so it replaces the saved Life with the
        // method's lifetime and, for rush, raises nextHitTick to at least 7. The loop and blast
        // phase fields are not read here and keep their initial values.
        age = nbt.func_74762_e("Age");
        hitCount = nbt.func_74762_e("HitCount");
        nextHitTick = nbt.func_74762_e("NextHitTick");
        if (nextHitTick <= 0) nextHitTick = FX_HIT_START_TICK;
        dirX = nbt.func_74760_g("DirX");
        dirY = nbt.func_74760_g("DirY");
        dirZ = nbt.func_74760_g("DirZ");
        speed = nbt.func_74760_g("Speed");
        if (speed <= 0.0f) speed = DEFAULT_FX_SPEED;
        setOwnerIdRaw(nbt.func_74762_e("Owner"));
        setTargetIdRaw(nbt.func_74762_e("Target"));
        setMode(nbt.func_74771_c("Mode"));
        setLife(nbt.func_74762_e("Life"));
        setColors(nbt.func_74762_e("C0"), nbt.func_74762_e("C1"));
        setDamage(nbt.func_74760_g("Damage"));
        setScale(nbt.func_74760_g("Scale"));
        setAttackMethod(nbt.func_74771_c("AttackMethod"));
        ownerDragonFormEnabled = nbt.func_74767_n("OwnerDragonFormEnabled");
        rushContactStarted = nbt.func_74767_n("RushContactStarted");
        fillPath(field_70165_t, field_70163_u, field_70161_v);
    }

    @Override
    protected void func_70014_b(NBTTagCompound nbt) {
        // Writes the slot values through their getters plus the plain fields read back in
        // func_70037_a. Ids are written as stored, -1 included.
        nbt.func_74768_a("Age", age);
        nbt.func_74768_a("HitCount", hitCount);
        nbt.func_74768_a("NextHitTick", nextHitTick);
        nbt.func_74776_a("DirX", dirX);
        nbt.func_74776_a("DirY", dirY);
        nbt.func_74776_a("DirZ", dirZ);
        nbt.func_74776_a("Speed", speed);
        nbt.func_74768_a("Owner", this.getOwnerId());
        nbt.func_74768_a("Target", this.getTargetId());
        nbt.func_74774_a("Mode", this.getMode());
        nbt.func_74768_a("Life", this.getLife());
        nbt.func_74768_a("C0", this.getPrimaryColor());
        nbt.func_74768_a("C1", this.getSecondaryColor());
        nbt.func_74776_a("Damage", this.getDamage());
        nbt.func_74776_a("Scale", this.getDragonScale());
        nbt.func_74774_a("AttackMethod", this.getAttackMethod());
        nbt.func_74757_a("OwnerDragonFormEnabled", ownerDragonFormEnabled);
        nbt.func_74757_a("RushContactStarted", rushContactStarted);
    }

    /**
     * Write the stored id directly, without an entity lookup, for use when loading.
     */
    private void setOwnerIdRaw(int id) {
        this.field_70180_af.func_75692_b(WATCH_OWNER, Integer.valueOf(id));
    }

    private void setTargetIdRaw(int id) {
        this.field_70180_af.func_75692_b(WATCH_TARGET, Integer.valueOf(id));
    }
}
