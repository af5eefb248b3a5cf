package com.example.examplemod.server;

import com.example.examplemod.block.BlockShadowFire;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

/**
 * Deals damage to any living target: DBC body damage where the target has a DBC body,
 * otherwise vanilla attackEntityFrom with a player or mob source from the attacker.
 */
public class HexDBCBridgeDamageApplier {

    public HexDBCBridgeDamageApplier() {
    }

    public void deal(EntityLivingBase attacker, EntityLivingBase target, float amount) {
        if (target == null || target.field_70128_L) return;
        if (Float.isNaN(amount) || Float.isInfinite(amount) || amount <= 0.0F) return;

        DamageSource src = attacker instanceof EntityPlayer
                ? DamageSource.func_76365_a((EntityPlayer) attacker)
                : attacker != null ? DamageSource.func_76358_a(attacker) : DamageSource.field_76377_j;

        if (BlockShadowFire.hasDbcBody(target) && BlockShadowFire.dbcDealBodyDamage(target, amount, src)) {
            return;
        }
        target.func_70097_a(src, amount);
    }
}
