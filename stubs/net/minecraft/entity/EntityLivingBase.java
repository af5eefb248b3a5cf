// Stand-in for the host (Minecraft): a living entity with health, attributes and damage through Forge's
// LivingAttackEvent and LivingHurtEvent, timed potion effects; each tick posts LivingUpdateEvent.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.ai.attributes.BaseAttributeMap;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class EntityLivingBase extends Entity {
    private final Map<IAttribute, IAttributeInstance> attributes = new HashMap<IAttribute, IAttributeInstance>();
    private final Map<Integer, PotionEffect> effects = new HashMap<Integer, PotionEffect>();
    private final Map<Integer, Integer> effectTicks = new HashMap<Integer, Integer>();
    private float health;
    public float field_70759_as;
    public float field_70758_at;
    public float field_70761_aq;

    public EntityLivingBase(World world) {
        super(world);
        // Vanilla also registers knockback resistance, whose lookup gives null here, and keeps
        // health in watched id 6 rather than in a field.
        attributes.put(SharedMonsterAttributes.field_111267_a, new ModifiableAttributeInstance(SharedMonsterAttributes.field_111267_a));
        attributes.put(SharedMonsterAttributes.field_111263_d, new ModifiableAttributeInstance(SharedMonsterAttributes.field_111263_d));
        health = func_110138_aP();
    }

    protected IAttributeInstance registerAttribute(IAttribute attribute) {
        IAttributeInstance inst = new ModifiableAttributeInstance(attribute);
        attributes.put(attribute, inst);
        return inst;
    }

    public IAttributeInstance func_110148_a(IAttribute attribute) {
        return attributes.get(attribute);
    }

    public BaseAttributeMap func_110140_aT() {
        return new BaseAttributeMap(attributes);
    }

    public void func_70690_d(PotionEffect effect) {
        // A new effect replaces one of the same id; vanilla combines them, so a weaker or shorter
        // effect does not cut the running one short.
        effects.put(effect.func_76456_a(), effect);
        effectTicks.put(effect.func_76456_a(), effect.func_76459_b());
    }

    public void func_82170_o(int potionId) {
        effects.remove(potionId);
        effectTicks.remove(potionId);
    }

    /** The effect of that potion id while its ticks last, else null. */
    public PotionEffect func_70660_b(Potion potion) {
        return effects.get(potion.field_76415_H);
    }

    public float func_110138_aP() {
        return (float) func_110148_a(SharedMonsterAttributes.field_111267_a).func_111126_e();
    }

    /** How far the arm swing has gone (0 to 1); the stand-in draws no swing, so it is always at rest. */
    public float func_70678_g(float partialTicks) {
        return 0.0F;
    }

    public float func_110143_aJ() {
        return health;
    }

    public void func_70606_j(float value) {
        health = Math.max(0.0F, Math.min(value, func_110138_aP()));
    }

    public boolean func_70089_S() {
        return !field_70128_L && health > 0.0F;
    }

    public boolean func_70067_L() {
        return !field_70128_L;
    }

    public float func_70047_e() {
        return field_70131_O * 0.85F;
    }

    public boolean func_70097_a(DamageSource source, float amount) {
        if (field_70170_p.field_72995_K || !func_70089_S()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.ammount <= 0.0F) return false;
        // Armor, resistance and absorption do not reduce the amount here, and death removes the
        // entity at once with no LivingDeathEvent, unlike vanilla.
        func_70606_j(health - hurt.ammount);
        if (health <= 0.0F) func_70106_y();
        return true;
    }

    /** True when no solid block stands between the two eyes. */
    public boolean func_70685_l(Entity other) {
        Vec3 a = Vec3.func_72443_a(field_70165_t, field_70163_u + func_70047_e(), field_70161_v);
        Vec3 b = Vec3.func_72443_a(other.field_70165_t, other.field_70163_u + other.func_70047_e(), other.field_70161_v);
        int steps = (int) Math.ceil(a.func_72438_d(b) * 4.0D);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            int x = (int) Math.floor(a.field_72450_a + (b.field_72450_a - a.field_72450_a) * t);
            int y = (int) Math.floor(a.field_72448_b + (b.field_72448_b - a.field_72448_b) * t);
            int z = (int) Math.floor(a.field_72449_c + (b.field_72449_c - a.field_72449_c) * t);
            if (field_70170_p.func_147439_a(x, y, z).isSolid()) return false;
        }
        return true;
    }

    public void func_70071_h_() {
        // Effects only count down here without acting on the entity, and they tick even when
        // LivingUpdateEvent is cancelled; vanilla runs them after the event.
        for (Integer id : new ArrayList<Integer>(effectTicks.keySet())) {
            int left = effectTicks.get(id) - 1;
            if (left > 0) effectTicks.put(id, left);
            else {
                effectTicks.remove(id);
                effects.remove(id);
            }
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent(this))) return;
        super.func_70071_h_();
    }
}
