/*
 * Turns whatever a script hands over (a vanilla entity, a world, or an NPC wrapper from another
 * mod) into vanilla Minecraft objects, and finds the living entity a caster is aiming at. entity()
 * is the root: it returns an Entity directly or tries a fixed list of no-argument getter names by
 * reflection. living, playerMP, world, eye and look all build on it. findLookTarget gathers living
 * entities inside a box around the caster and scores each by its distance to the look ray, using
 * distancePointToSegment. The class holds no mutable state.
 */
package com.example.examplemod.api;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Shared adapter layer for Hex entities coming from multiple NPC mod APIs.
 *
 * Different mods expose their NPC wrappers with different names, but they usually
 * contain a hidden vanilla entity reference through methods such as:
 * getMCEntity(), getEntity(), getMCPlayer(), getMCNPC(), etc.
 */
public final class HexScriptEntity {
    /**
     * Tried in this order, and the first getter that returns an Entity wins, so putting a name
     * earlier changes which object a wrapper resolves to.
     */
    private static final String[] ENTITY_METHODS = {
            "getMCEntity", "getMinecraftEntity", "getEntity", "getMCPlayer", "getPlayer", "getMCNPC", "getNpc", "getNPC"
    };

    private HexScriptEntity() {}

    /**
     * Returns the underlying vanilla entity for Hex or for another supported NPC wrapper.
     */
    public static Entity entity(Object source) {
        if (source == null) return null;
        // Vanilla entities skip reflection entirely.
        if (source instanceof Entity) return (Entity)source;

        // A getter that is missing, throws, or returns a non-Entity yields null, and the loop goes
        // on to the next name.
        for (int i = 0; i < ENTITY_METHODS.length; i++) {
            Entity e = callEntityGetter(source, ENTITY_METHODS[i]);
            if (e != null) return e;
        }
        return null;
    }

    public static EntityLivingBase living(Object source) {
        Entity e = entity(source);
        return e instanceof EntityLivingBase ? (EntityLivingBase)e : null;
    }

    public static EntityPlayerMP playerMP(Object source) {
        Entity e = entity(source);
        return e instanceof EntityPlayerMP ? (EntityPlayerMP)e : null;
    }

    public static World world(Object source) {
        // A World passes through as is, so world() accepts worlds as well as entity sources.
        if (source instanceof World) return (World)source;
        Entity e = entity(source);
        return e == null ? null : e.field_70170_p;
    }

    public static Vec3 eye(Object source) {
        EntityLivingBase living = living(source);
        if (living == null) return null;
        // The eye point is the feet position raised by the entity's eye height; a null result
        // means the source did not resolve to a living entity.
        return Vec3.func_72443_a(living.field_70165_t, living.field_70163_u + living.func_70047_e(), living.field_70161_v);
    }

    public static Vec3 look(Object source) {
        EntityLivingBase living = living(source);
        // Falls back to +Z when there is no living entity, so callers always get a usable
        // direction.
        if (living == null) return Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        Vec3 look = living.func_70040_Z();
        return look == null ? Vec3.func_72443_a(0.0D, 0.0D, 1.0D) : look;
    }

    /**
     * Finds the entity closest to the caster's look ray. missDistance is how far from the
     * direct look ray an entity may be while still counting as aimed-at.
     */
    public static EntityLivingBase findLookTarget(Object caster, double range) {
        return findLookTarget(caster, range, 1.25D);
    }

    /**
     * Returns null when the caster is unresolved or has no world, or when no entity falls within
     * missDistance of the ray.
     */
    public static EntityLivingBase findLookTarget(Object casterObj, double range, double missDistance) {
        EntityLivingBase caster = living(casterObj);
        if (caster == null || caster.field_70170_p == null) return null;
        // Non-positive arguments are replaced by defaults of 24 blocks of range and 1.25 of miss
        // distance.
        if (range <= 0.0D) range = 24.0D;
        if (missDistance <= 0.0D) missDistance = 1.25D;

        Vec3 eye = Vec3.func_72443_a(caster.field_70165_t, caster.field_70163_u + caster.func_70047_e(), caster.field_70161_v);
        Vec3 look = caster.func_70040_Z();
        if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        // The ray runs from the eye along the look vector scaled by range; this segment is what
        // distances are measured against.
        Vec3 end = eye.func_72441_c(look.field_72450_a * range, look.field_72448_b * range, look.field_72449_c * range);

        // The caster's bounding box is grown by range on every axis to gather candidates; the
        // segment test then picks among them.
        AxisAlignedBB box = caster.field_70121_D.func_72314_b(range, range, range);
        @SuppressWarnings("unchecked")
        List<EntityLivingBase> list = caster.field_70170_p.func_72872_a(EntityLivingBase.class, box);

        EntityLivingBase best = null;
        // Starting the best score at missDistance means only entities strictly closer than it can
        // win. For example, with 1.25, an entity at 0.9 is taken, and a later one at 0.5 replaces
        // it.
        double bestScore = missDistance;
        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase e = list.get(i);
            // The caster itself and dead entities are skipped so a caster never targets itself.
            if (e == null || e == caster || e.field_70128_L) continue;
            // Each entity is measured from a point 55% of its height above its feet, roughly its
            // body centre, rather than from its feet.
            double dist = distancePointToSegment(e.field_70165_t, e.field_70163_u + (double)e.field_70131_O * 0.55D, e.field_70161_v, eye, end);
            if (dist < bestScore) {
                bestScore = dist;
                best = e;
            }
        }
        return best;
    }

    /**
     * getMethod only finds public methods, including inherited ones. Any failure, including a
     * missing method, comes back as null rather than an exception.
     */
    private static Entity callEntityGetter(Object source, String name) {
        try {
            Method m = source.getClass().getMethod(name);
            Object value = m.invoke(source);
            return value instanceof Entity ? (Entity)value : null;
        }
        catch (Throwable ignored) { return null; }
    }

    /**
     * Projects the point onto segment a→b and clamps the projection to [0,1], so points beyond
     * either end measure to that endpoint. For a=(0,0,0), b=(10,0,0), p=(4,3,0): t=0.4, the
     * closest point is (4,0,0), and the distance is 3. For p=(-2,0,0): t=-0.2 clamps to 0, giving
     * 2.
     */
    private static double distancePointToSegment(double px, double py, double pz, Vec3 a, Vec3 b) {
        double abx = b.field_72450_a - a.field_72450_a;
        double aby = b.field_72448_b - a.field_72448_b;
        double abz = b.field_72449_c - a.field_72449_c;
        double apx = px - a.field_72450_a;
        double apy = py - a.field_72448_b;
        double apz = pz - a.field_72449_c;
        double ab2 = abx * abx + aby * aby + abz * abz;
        // A near-zero-length segment would divide by almost zero, so t is pinned to 0 and the
        // distance is to point a.
        double t = ab2 <= 0.0001D ? 0.0D : (apx * abx + apy * aby + apz * abz) / ab2;
        if (t < 0.0D) t = 0.0D;
        if (t > 1.0D) t = 1.0D;
        double cx = a.field_72450_a + abx * t;
        double cy = a.field_72448_b + aby * t;
        double cz = a.field_72449_c + abz * t;
        double dx = px - cx;
        double dy = py - cy;
        double dz = pz - cz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
