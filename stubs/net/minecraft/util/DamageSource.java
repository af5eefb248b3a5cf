// Stand-in for the host (Minecraft): the cause of damage.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

public class DamageSource {
    public static final DamageSource field_76372_a = new DamageSource("inFire").func_76361_j();
    public static final DamageSource field_76370_b = new DamageSource("onFire").func_76361_j();
    public static final DamageSource field_76377_j = new DamageSource("generic");

    public final String field_76373_n;
    private boolean fire;

    public DamageSource(String type) {
        this.field_76373_n = type;
    }

    public static DamageSource func_76358_a(EntityLivingBase mob) {
        return new EntityDamageSource("mob", mob);
    }

    public static DamageSource func_76365_a(EntityPlayer player) {
        return new EntityDamageSource("player", player);
    }

    protected DamageSource func_76361_j() {
        fire = true;
        return this;
    }

    public boolean func_76347_k() {
        return fire;
    }

    public Entity func_76346_g() {
        return null;
    }

    public Entity func_76364_f() {
        return func_76346_g();
    }

    public String func_76355_l() {
        return field_76373_n;
    }
}
