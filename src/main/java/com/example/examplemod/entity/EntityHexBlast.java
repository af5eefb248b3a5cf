/*
 * Damage entity with two shapes. The spawner sets the public fields, direction, projectile
 * parameters and payload, then calls syncToClients. The client copy only reads the data watcher
 * each tick, so it draws with the same values. On the server, a beam pulses every
 * beamDamageInterval ticks along its segment, while a projectile moves speed blocks per tick and
 * strikes what lies within radius of the path it just swept. Both use livingNearSegment to find
 * targets and strike to add the splash. Damage goes through the DBC bridge first, otherwise as a
 * vanilla hit. The blast dies once age reaches lifeTicks.
 */
package com.example.examplemod.entity;

import com.example.examplemod.server.HexDBCBridgeDamageApplier;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;

/**
 * Dragon Fist blast fired by the dragon's blast finisher: a beam that hurts what stands in it every
 * beamDamageInterval ticks, or a projectile that bursts on the first entity within its radius.
 * The payload target and whatever is within the splash radius of it take the payload damage
 * (a beam spreads it over its pulses); the owner takes none.
 */
public class EntityHexBlast extends Entity {
    /**
     * Any shape value other than SHAPE_PROJECTILE is handled as a beam.
     */
    public static final int SHAPE_BEAM = 1;
    public static final int SHAPE_PROJECTILE = 2;

    /**
     * Data watcher ids, one per synced field; func_70088_a, syncToClients and readSyncedFields
     * must use the same id for each field.
     */
    private static final int WATCH_OWNER = 20;
    private static final int WATCH_SHAPE = 21;
    private static final int WATCH_LIFE = 22;
    private static final int WATCH_RANGE = 23;
    private static final int WATCH_WIDTH = 24;
    private static final int WATCH_INTERVAL = 25;
    private static final int WATCH_COLOR_MODE = 26;
    private static final int WATCH_C0 = 27;
    private static final int WATCH_C1 = 28;
    private static final int WATCH_C2 = 29;
    private static final int WATCH_C3 = 30;

    /**
     * Entity id of the owner, -1 for none; the owner is looked up by this id on each use and is
     * never hit.
     */
    public int ownerId = -1;
    public int shape = SHAPE_BEAM;
    public int lifeTicks = 20;
    /**
     * For a beam this is the length of its segment; for a projectile it is the distance it may
     * travel before it dies.
     */
    public float beamRange = 8.0f;
    public float beamWidth = 1.0f;
    /**
     * Ticks between beam pulses; 0 or less is treated as 1.
     */
    public int beamDamageInterval = 2;
    public int colorMode;
    public int color;
    public int color1;
    public int color2;
    public int color3;

    /**
     * Unit direction, pointing along +Z until setDirection gets a non-zero vector; it is kept on
     * the server and is not synced.
     */
    private float dirX = 0.0f;
    private float dirY = 0.0f;
    private float dirZ = 1.0f;
    /**
     * Left at 0 unless setProjectileParams is called.
     */
    private float speed;
    private float radius;
    /**
     * Distance the projectile has moved, summed from speed each tick.
     */
    private float travelled;
    /**
     * The splash around this entity applies only when it is among a strike's hits.
     */
    private EntityLivingBase payloadTarget;
    private float payloadDamage;
    private float payloadSplash;
    /**
     * Ticks lived; drives pulse timing and removal on both sides.
     */
    private int age;

    private static final HexDBCBridgeDamageApplier DBC_DAMAGE = new HexDBCBridgeDamageApplier();

    public EntityHexBlast(World world) {
        super(world);
        this.field_70145_X = true;
        this.func_70105_a(0.5F, 0.5F);
    }

    @Override
    protected void func_70088_a() {
        // Registers every slot with the same defaults as the fields, so a client that reads before
        // the first sync sees matching values.
        this.field_70180_af.func_75682_a(WATCH_OWNER, Integer.valueOf(-1));
        this.field_70180_af.func_75682_a(WATCH_SHAPE, Integer.valueOf(SHAPE_BEAM));
        this.field_70180_af.func_75682_a(WATCH_LIFE, Integer.valueOf(20));
        this.field_70180_af.func_75682_a(WATCH_RANGE, Float.valueOf(8.0f));
        this.field_70180_af.func_75682_a(WATCH_WIDTH, Float.valueOf(1.0f));
        this.field_70180_af.func_75682_a(WATCH_INTERVAL, Integer.valueOf(2));
        this.field_70180_af.func_75682_a(WATCH_COLOR_MODE, Integer.valueOf(0));
        this.field_70180_af.func_75682_a(WATCH_C0, Integer.valueOf(0));
        this.field_70180_af.func_75682_a(WATCH_C1, Integer.valueOf(0));
        this.field_70180_af.func_75682_a(WATCH_C2, Integer.valueOf(0));
        this.field_70180_af.func_75682_a(WATCH_C3, Integer.valueOf(0));
    }

    /**
     * Example: (0, 0, 2) gives direction (0, 0, 1) with yaw 0 and pitch 0, and (1, 0, 0) gives yaw
     * 90. A vector shorter than 0.0001 is ignored and the previous direction is kept.
     */
    public void setDirection(float x, float y, float z) {
        float len = MathHelper.func_76129_c(x * x + y * y + z * z);
        if (len < 0.0001f) return;
        this.dirX = x / len;
        this.dirY = y / len;
        this.dirZ = z / len;
        // Clients rebuild the direction from the synced rotation.
        this.field_70177_z = (float) (Math.atan2(this.dirX, this.dirZ) * 180.0D / Math.PI);
        this.field_70125_A = (float) (-Math.asin(this.dirY) * 180.0D / Math.PI);
    }

    public void setProjectileParams(float speed, float radius) {
        this.speed = speed;
        this.radius = radius;
    }

    public void setDragonFistPayload(EntityLivingBase target, float damage, float splash) {
        this.payloadTarget = target;
        // Negative damage or splash becomes 0; zero damage later makes applyDamageToEntity do
        // nothing.
        this.payloadDamage = Math.max(0.0f, damage);
        this.payloadSplash = Math.max(0.0f, splash);
    }

    /**
     * Must run after the public fields are set; for any field changed later without another call,
     * clients keep the old value.
     */
    public void syncToClients() {
        this.field_70180_af.func_75692_b(WATCH_OWNER, Integer.valueOf(ownerId));
        this.field_70180_af.func_75692_b(WATCH_SHAPE, Integer.valueOf(shape));
        this.field_70180_af.func_75692_b(WATCH_LIFE, Integer.valueOf(lifeTicks));
        this.field_70180_af.func_75692_b(WATCH_RANGE, Float.valueOf(beamRange));
        this.field_70180_af.func_75692_b(WATCH_WIDTH, Float.valueOf(beamWidth));
        this.field_70180_af.func_75692_b(WATCH_INTERVAL, Integer.valueOf(beamDamageInterval));
        this.field_70180_af.func_75692_b(WATCH_COLOR_MODE, Integer.valueOf(colorMode));
        this.field_70180_af.func_75692_b(WATCH_C0, Integer.valueOf(color));
        this.field_70180_af.func_75692_b(WATCH_C1, Integer.valueOf(color1));
        this.field_70180_af.func_75692_b(WATCH_C2, Integer.valueOf(color2));
        this.field_70180_af.func_75692_b(WATCH_C3, Integer.valueOf(color3));
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        // The client copy only mirrors the synced fields and deals no damage.
        if (field_70170_p.field_72995_K) {
            this.readSyncedFields();
        } else if (shape == SHAPE_PROJECTILE) {
            this.tickProjectile();
        } else if (this.age % Math.max(1, beamDamageInterval) == 0) {
            // Beam: the payload is spread over the pulses of its life.
            int pulses = (lifeTicks + Math.max(1, beamDamageInterval) - 1) / Math.max(1, beamDamageInterval);
            // The segment runs beamRange blocks from the blast's position along the direction,
            // with beamWidth as the reach.
            List hits = this.livingNearSegment(field_70165_t, field_70163_u, field_70161_v,
                    field_70165_t + dirX * beamRange, field_70163_u + dirY * beamRange, field_70161_v + dirZ * beamRange, beamWidth);
            this.strike(hits, payloadDamage / Math.max(1, pulses));
        }
        // age grows on both sides, so the client copy also removes itself after lifeTicks.
        this.age++;
        if (this.age >= lifeTicks) {
            this.func_70106_y();
        }
    }

    private void tickProjectile() {
        double sx = field_70165_t;
        double sy = field_70163_u;
        double sz = field_70161_v;
        // Moves first, then tests the segment from the old position to the new one, so a target
        // passed between ticks is still found.
        this.func_70107_b(sx + dirX * speed, sy + dirY * speed, sz + dirZ * speed);
        this.travelled += speed;
        List hits = this.livingNearSegment(sx, sy, sz, field_70165_t, field_70163_u, field_70161_v, radius);
        if (!hits.isEmpty()) {
            // The first tick with any hit bursts: all hits and the splash take the full payload
            // damage, then the projectile is removed.
            this.strike(hits, payloadDamage);
            this.func_70106_y();
        } else if (this.travelled >= beamRange) {
            this.func_70106_y();
        }
    }

    // Hits the entities, and those within the splash radius of the payload target when it is among them.
    private void strike(List hits, float damage) {
        // The splash centre is the target at half its height; the zero-length segment makes
        // livingNearSegment test plain distance from that point. Entities already in hits are not
        // added again, so none takes the damage twice in one strike.
        if (payloadTarget != null && hits.contains(payloadTarget)) {
            double cx = payloadTarget.field_70165_t;
            double cy = payloadTarget.field_70163_u + payloadTarget.field_70131_O * 0.5D;
            double cz = payloadTarget.field_70161_v;
            List splash = this.livingNearSegment(cx, cy, cz, cx, cy, cz, payloadSplash);
            for (int i = 0; i < splash.size(); i++) {
                if (!hits.contains(splash.get(i))) hits.add(splash.get(i));
            }
        }
        for (int i = 0; i < hits.size(); i++) {
            this.applyDamageToEntity((EntityLivingBase) hits.get(i), damage);
        }
    }

    // Living entities, the owner left out, whose middle is within reach of the segment.
    private List livingNearSegment(double ax, double ay, double az, double bx, double by, double bz, double reach) {
        // The box is grown two blocks past reach, so entities whose width still reaches the
        // segment are fetched; the exact test below narrows them down.
        double grow = reach + 2.0D;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(Math.min(ax, bx) - grow, Math.min(ay, by) - grow, Math.min(az, bz) - grow,
                Math.max(ax, bx) + grow, Math.max(ay, by) + grow, Math.max(az, bz) + grow);
        List list = this.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        Entity owner = this.field_70170_p.func_73045_a(ownerId);
        // Walks backwards so that removing index i does not skip the next entry.
        for (int i = list.size() - 1; i >= 0; i--) {
            EntityLivingBase e = (EntityLivingBase) list.get(i);
            double abx = bx - ax;
            double aby = by - ay;
            double abz = bz - az;
            double px = e.field_70165_t - ax;
            double py = e.field_70163_u + e.field_70131_O * 0.5D - ay;
            double pz = e.field_70161_v - az;
            double lenSq = abx * abx + aby * aby + abz * abz;
            // t projects the entity's middle onto the segment and is clamped to 0..1; a
            // zero-length segment uses its start. For segment (0,0,0)-(8,0,0) and middle
            // (4,1.5,0), t is 0.5 and the distance is 1.5; with reach 1 and width 0.6, allowed is
            // 1.3, so the entity is dropped.
            double t = lenSq <= 0.000001D ? 0.0D : Math.max(0.0D, Math.min(1.0D, (px * abx + py * aby + pz * abz) / lenSq));
            double dx = px - abx * t;
            double dy = py - aby * t;
            double dz = pz - abz * t;
            double allowed = reach + e.field_70130_N * 0.5D;
            // The owner and dead entities are dropped along with those out of reach.
            if (e == owner || e.field_70128_L || dx * dx + dy * dy + dz * dz > allowed * allowed) list.remove(i);
        }
        return list;
    }

    private void applyDamageToEntity(EntityLivingBase target, float dmg) {
        if (target == null || target.field_70128_L || dmg <= 0.0f) return;
        target.field_70172_ad = 0; // every pulse lands: no hit immunity between them
        Entity owner = this.field_70170_p.func_73045_a(ownerId);
        EntityLivingBase ownerLiving = owner instanceof EntityLivingBase ? (EntityLivingBase) owner : null;
        // When the owner resolves to a living entity, the bridge deals the damage and the vanilla
        // hit is skipped. If the bridge throws, or there is no living owner, the vanilla source is
        // built from the player, the mob, or the fixed fallback source.
        if (ownerLiving != null) {
            try {
                DBC_DAMAGE.deal(ownerLiving, target, dmg);
                return;
            } catch (Throwable ignored) {
            }
        }
        DamageSource src = ownerLiving instanceof EntityPlayer
                ? DamageSource.func_76365_a((EntityPlayer) ownerLiving)
                : ownerLiving != null ? DamageSource.func_76358_a(ownerLiving) : DamageSource.field_76376_m;
        target.func_70097_a(src, dmg);
    }

    /**
     * Copies each watcher slot into the field renderers read; the direction is not among them.
     */
    private void readSyncedFields() {
        ownerId = this.field_70180_af.func_75679_c(WATCH_OWNER);
        shape = this.field_70180_af.func_75679_c(WATCH_SHAPE);
        lifeTicks = this.field_70180_af.func_75679_c(WATCH_LIFE);
        beamRange = this.field_70180_af.func_111145_d(WATCH_RANGE);
        beamWidth = this.field_70180_af.func_111145_d(WATCH_WIDTH);
        beamDamageInterval = this.field_70180_af.func_75679_c(WATCH_INTERVAL);
        colorMode = this.field_70180_af.func_75679_c(WATCH_COLOR_MODE);
        color = this.field_70180_af.func_75679_c(WATCH_C0);
        color1 = this.field_70180_af.func_75679_c(WATCH_C1);
        color2 = this.field_70180_af.func_75679_c(WATCH_C2);
        color3 = this.field_70180_af.func_75679_c(WATCH_C3);
    }

    // A blast lives about a second and is not saved.
    @Override
    protected void func_70037_a(NBTTagCompound nbt) {
    }

    @Override
    protected void func_70014_b(NBTTagCompound nbt) {
    }
}
