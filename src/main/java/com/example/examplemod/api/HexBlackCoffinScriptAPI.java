/*
 * Static script-facing entry points for a black coffin effect. The player methods turn the
 * argument into a server player and pass it to CommandBlackCoffin with fixed presets. simpleAt
 * runs a one-shot effect on its own: on the server it fills in defaults, sends an effects packet
 * to nearby clients, damages living entities inside a box and plays an impact sound. For player
 * casters, damage goes through the DBC bridge applier first, and a vanilla mob damage source is
 * used if that throws.
 */
package com.example.examplemod.api;

import com.example.examplemod.command.CommandBlackCoffin;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackCoffinFX;
import com.example.examplemod.server.HexDBCBridgeDamageApplier;

import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public final class HexBlackCoffinScriptAPI
{
    /**
     * One shared applier, used by every dealDamage call.
     */
    private static final HexDBCBridgeDamageApplier DBC_DAMAGE = new HexDBCBridgeDamageApplier();

    private HexBlackCoffinScriptAPI()
    {
    }

    public static boolean playerNormal(Object player)
    {
        return playerCast(player, "normal", 30.0D, 10, 3.2F, 9.0F, 40.0F);
    }

    public static boolean playerChant(Object player)
    {
        return playerCast(player, "chant", 8.0D, 448, 3.2F, 9.0F, 40.0F);
    }

    public static boolean playerThirdForm(Object player)
    {
        return playerCast(player, "thirdform", 8.0D, 980, 3.2F, 9.0F, 40.0F);
    }

    /**
     * Returns false when the argument does not resolve to a server player. Otherwise it returns
     * what triggerScriptCast reports, with the last three arguments always fixed at 0, false,
     * false.
     */
    public static boolean playerCast(Object player, String mode, double range, int castTicks,
                                     float halfWidth, float height, float damage)
    {
        EntityPlayerMP p = HexScriptEntity.playerMP(player);
        if (p == null) return false;
        return CommandBlackCoffin.triggerScriptCast(p, mode, range, castTicks,
                halfWidth, height, damage, 0, false, false);
    }

    public static boolean playerReleaseCharge(Object player, int holdTicks, boolean thirdFormModifier)
    {
        EntityPlayerMP p = HexScriptEntity.playerMP(player);
        // The short-circuit means no held cast is triggered for an unresolved player.
        return p != null && CommandBlackCoffin.triggerHeldCast(p, holdTicks, thirdFormModifier);
    }

    public static void playerCancelCharge(Object player)
    {
        EntityPlayerMP p = HexScriptEntity.playerMP(player);
        // Does nothing for an unresolved player.
        if (p != null) CommandBlackCoffin.cancelHeldIncantation(p);
    }

    public static boolean simpleOnTarget(Object caster, Object target, float damage)
    {
        EntityLivingBase t = HexScriptEntity.living(target);
        if (t == null) return false;
        // Centres the effect on the target's position with fixed box and timing values. A
        // non-positive damage is later replaced by 40 inside simpleAt.
        return simpleAt(caster, t.field_70165_t, t.field_70163_u, t.field_70161_v,
                3.2F,
                3.0F,
                9.0F,
                damage, 11, 8, 3, 8);
    }

    public static boolean simpleAt(Object casterObj, double x, double y, double z,
                                   float halfWidth, float halfDepth, float height, float damage,
                                   int formTicks, int sealTicks, int postSealTicks, int burstTicks)
    {
        EntityLivingBase caster = HexScriptEntity.living(casterObj);
        // Returns false with no effects when there is no caster, no world, or a client-side world,
        // so packets and damage only start on the server.
        if (caster == null || caster.field_70170_p == null || caster.field_70170_p.field_72995_K) return false;

        World world = caster.field_70170_p;
        if (!(world instanceof WorldServer)) return false;

        // Non-positive arguments fall back to defaults
        float hw = halfWidth > 0.0F ? halfWidth : 3.2F;
        // Depth follows width when not given: a width of 3.2 gives 3.2 × 0.92 = 2.944, while a
        // width of 1.0 gives 0.92, which is raised to the 1.05 floor.
        float hd = halfDepth > 0.0F ? halfDepth : Math.max(1.05F, hw * 0.92F);
        float h = height > 0.0F ? height : 9.0F;
        float dmg = damage > 0.0F ? damage : 40.0F;

        int ft = formTicks > 0 ? formTicks : 11;
        int st = sealTicks > 0 ? sealTicks : 8;
        int pst = postSealTicks > 0 ? postSealTicks : 3;
        int bt = burstTicks > 0 ? burstTicks : 8;

        // The visuals packet goes out before damage is applied, and the sound comes after both.
        broadcast((WorldServer) world, x, y, z, hw, hd, h, ft, st, pst, bt);
        damageBox(caster, x, y, z, hw, hd, h, dmg);

        // A failing sound call is swallowed, so the method still returns true.
        try { world.func_72908_a(x, y, z, "hexcolortext:black_coffin_impact", 1.0F, 1.0F); } catch (Throwable ignored) {}
        return true;
    }

    private static void broadcast(WorldServer world, double x, double y, double z,
                                  float halfWidth, float halfDepth, float height,
                                  int formTicks, int sealTicks, int postSealTicks, int burstTicks)
    {
        // With no channel, visuals are skipped but the caller still applies damage.
        if (HexFracNet.CHANNEL == null || world == null) return;
        PacketBlackCoffinFX pkt = new PacketBlackCoffinFX(x, y, z,
                halfWidth, halfDepth, height, formTicks, sealTicks, postSealTicks, burstTicks);
        // Reaches players in the same dimension within 96 blocks of the effect centre.
        HexFracNet.CHANNEL.sendToAllAround(pkt, new NetworkRegistry.TargetPoint(world.field_73011_w.field_76574_g, x, y, z, 96.0D));
    }

    @SuppressWarnings("unchecked")
    private static void damageBox(EntityLivingBase caster, double x, double y, double z,
                                  float halfWidth, float halfDepth, float height, float damage)
    {
        // The box is centred on x and z but only rises from y, so y = 64 with height 9 covers 64
        // to 73.
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                x - halfWidth,
                y,
                z - halfDepth,
                x + halfWidth,
                y + height,
                z + halfDepth);

        List<EntityLivingBase> list = caster.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        for (int i = 0; i < list.size(); i++)
        {
            EntityLivingBase target = list.get(i);
            // Skips the caster itself and entities already flagged dead.
            if (target == null || target == caster || target.field_70128_L) continue;
            dealDamage(caster, target, damage);
        }
    }

    private static void dealDamage(EntityLivingBase caster, EntityLivingBase target, float damage)
    {
        if (caster instanceof EntityPlayer)
        {
            try
            {
                // Returning here stops the vanilla path from hitting the target a second time. Any
                // throwable falls through to the vanilla damage instead.
                DBC_DAMAGE.deal((EntityPlayer) caster, target, damage);
                return;
            }
            catch (Throwable ignored)
            {
            }
        }

        // Fallback to vanilla mob damage
        DamageSource src = DamageSource.func_76358_a(caster);
        // Non-player casters come straight here, and failures are ignored.
        try { target.func_70097_a(src, damage); } catch (Throwable ignored) {}
    }
}
