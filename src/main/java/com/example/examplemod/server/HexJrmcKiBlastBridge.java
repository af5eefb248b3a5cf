/*
 * Spawns a reflectively built energy-attack entity from a caster and strips its effects.
 * spawnZeroDamageBlast turns the caster toward the target, builds the entity through a constructor
 * looked up once and cached, zeroes or sets several of its fields by name, then adds it to the
 * caster's world. Each reflective step swallows failures, and any failure makes the public method
 * return false instead of throwing.
 */
package com.example.examplemod.server;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public final class HexJrmcKiBlastBridge {

    /**
     * Holds the cached constructor, which stays null if the lookup failed. Read only through
     * getEnergyAttackCtor.
     */
    private static Constructor energyAttackCtor = null;
    /**
     * Set on the first lookup whether or not it succeeds, so a failed lookup is never retried and
     * later calls return null at once.
     */
    private static boolean lookupAttempted = false;

    private HexJrmcKiBlastBridge() {}

    public static boolean spawnZeroDamageBlast(EntityLivingBase caster, EntityLivingBase target, int visualPower) {
        // Returns false without spawning when the caster or its world is null or when either of
        // the two checked flags is true.
        if (caster == null || caster.field_70170_p == null || caster.field_70170_p.field_72995_K || caster.field_70128_L) {
            return false;
        }

        World world = caster.field_70170_p;
        faceCasterAt(caster, target);

        // Clamps the power to at least 1, so 0 or -5 becomes 1.
        Entity blast = createEnergyAttack(caster, Math.max(1, visualPower));
        if (blast == null) {
            return false;
        }

        zeroDamageFields(blast);

        try {
            // True is returned only if the spawn call completes without throwing.
            world.func_72838_d(blast);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Arguments match the EntityEnergyAtt constructor signature looked up in getEnergyAttackCtor
    private static Entity createEnergyAttack(EntityLivingBase caster, int visualPower) {
        Constructor ctor = getEnergyAttackCtor();
        if (ctor == null) return null;

        try {
            // The six-byte array fills the constructor's byte[] parameter.
            byte[] stats = new byte[]{0, 0, 0, 0, 0, 1};

            // visualPower is passed twice, as the first and the second int argument. The third int
            // is a literal 0.
            return (Entity) ctor.newInstance(
                    caster,
                    (byte) 1,
                    (byte) 5,
                    visualPower,
                    (byte) 0,
                    (byte) 2,
                    (byte) 1,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0,
                    (byte) 100,
                    visualPower,
                    0,
                    stats,
                    (byte) 0,
                    (byte) 100,
                    (byte) 0x42
            );
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Constructor getEnergyAttackCtor() {
        if (lookupAttempted) return energyAttackCtor;
        lookupAttempted = true;

        try {
            Class cls = Class.forName("JinRyuu.JRMCore.entity.EntityEnergyAtt");
            // getConstructor finds only public constructors, so a constructor with this parameter
            // list that is not public also ends in the null result.
            energyAttackCtor = cls.getConstructor(
                    EntityLivingBase.class,
                    byte.class,
                    byte.class,
                    int.class,
                    byte.class,
                    byte.class,
                    byte.class,
                    byte.class,
                    byte.class,
                    byte.class,
                    byte.class,
                    int.class,
                    int.class,
                    byte[].class,
                    byte.class,
                    byte.class,
                    byte.class
            );
            return energyAttackCtor;
        } catch (Throwable ignored) {
            energyAttackCtor = null;
            return null;
        }
    }

    /**
     * Each setter quietly does nothing when the field is absent or has an incompatible type, so a
     * partial result is possible.
     */
    private static void zeroDamageFields(Entity blast) {
        if (blast == null) return;

        setDouble(blast, "damage", 0.0D);
        setDouble(blast, "damageOriginal", 0.0D);
        setInt(blast, "knockbackStrength", 0);
        setFloat(blast, "explevel", 0.0F);
        setBoolean(blast, "givenExp", true);
        setBoolean(blast, "givenTP", true);
    }

    private static void faceCasterAt(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || target == null) return;

        double dx = target.field_70165_t - caster.field_70165_t;
        // Aims from 82% of the caster's func_70047_e() height to 55% of the target's, measured
        // above each entity's vertical coordinate.
        double dy = (target.field_70163_u + target.func_70047_e() * 0.55D) - (caster.field_70163_u + caster.func_70047_e() * 0.82D);
        double dz = target.field_70161_v - caster.field_70161_v;
        double horiz = Math.sqrt(dx * dx + dz * dz);

        // The target is directly above or below the caster, and the caster's rotation is left
        // unchanged.
        if (horiz < 0.0001D) return;

        // Example: dx = 0 and dz = 1 gives atan2 = 90 degrees, so yaw = 0. If dy equals horiz,
        // atan2 is 45 degrees and pitch = -45, which means aiming upward.
        float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        float pitch = (float) -(Math.atan2(dy, horiz) * 180.0D / Math.PI);

        // Each of the six rotation fields gets the new yaw or pitch.
        caster.field_70177_z = yaw;
        caster.field_70125_A = pitch;
        caster.field_70126_B = yaw;
        caster.field_70127_C = pitch;
        caster.field_70759_as = yaw;
        caster.field_70761_aq = yaw;
    }

    private static void setDouble(Object obj, String name, double value) {
        try {
            Field f = findField(obj.getClass(), name);
            if (f != null) {
                // Needed because the matched field may be private or protected. Without it the
                // setter throws and the value is silently skipped.
                f.setAccessible(true);
                f.setDouble(obj, value);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void setFloat(Object obj, String name, float value) {
        try {
            Field f = findField(obj.getClass(), name);
            if (f != null) {
                f.setAccessible(true);
                f.setFloat(obj, value);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void setInt(Object obj, String name, int value) {
        try {
            Field f = findField(obj.getClass(), name);
            if (f != null) {
                f.setAccessible(true);
                f.setInt(obj, value);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void setBoolean(Object obj, String name, boolean value) {
        try {
            Field f = findField(obj.getClass(), name);
            if (f != null) {
                f.setAccessible(true);
                f.setBoolean(obj, value);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks from the class up through its superclasses and returns the first declared field with
     * that name, so a subclass field hides a superclass one. Returns null once Object's superclass
     * is passed.
     */
    private static Field findField(Class cls, String name) {
        Class cur = cls;
        while (cur != null) {
            try {
                return cur.getDeclaredField(name);
            } catch (Throwable ignored) {
                cur = cur.getSuperclass();
            }
        }
        return null;
    }
}
