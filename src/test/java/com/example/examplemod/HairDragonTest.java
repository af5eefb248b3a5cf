/*
 * Checks the server side of the hair, tail and Dragon Fist commands: the chat replies from
 * ModServer.type, the sync packets that ModServer.sent records per player, and, for Dragon Fist,
 * the dragons and blasts spawned and the health they take. Each test puts its players thousands of
 * blocks from those of the other tests, so one test's entities and hits stay away from another's
 * players. Packets are read through last, which fails on an empty list and otherwise returns the
 * most recent one, so each check sees the state after the latest command.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.entity.EntityHexBlast;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.network.PacketDragonFistCooldownSync;
import com.example.examplemod.network.PacketDragonFistRushWindowSync;
import com.example.examplemod.network.PacketHexHairSync;
import com.example.examplemod.network.PacketHexTailSync;
import java.util.List;
import net.minecraft.entity.Entity;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.DamageSource;
import org.junit.Test;

public class HairDragonTest {
    private static <T> T last(List<T> list) {
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }

    /**
     * Counts entities of the given type in the player's world list field_72996_f; isInstance lets
     * subclasses count too.
     */
    private static int count(EntityPlayerMP p, Class<? extends Entity> type) {
        int n = 0;
        for (Entity e : p.field_70170_p.field_72996_f) if (type.isInstance(e)) n++;
        return n;
    }

    @Test
    public void hexHairSetsColourModeAndOverlayAndReadsThemBack() {
        EntityPlayerMP p = ModServer.newPlayerAt(11000.5D, 64.0D, 0.5D);
        // #ff8800 is 16746496 in decimal, which the reply gives next to the upper-case hex.
        assertTrue(ModServer.type(p, "/hexhair color #ff8800").contains("Hex hair color set to §f16746496§a / §f#FF8800"));
        ModServer.type(p, "/hexhair mode replace");
        ModServer.type(p, "/hexhair overlay gradient");
        String status = ModServer.type(p, "/hexhair status");
        assertTrue(status, status.contains("mode=§freplace") && status.contains("overlay=§fgradient")
                && status.contains("color=§f16746496 / #FF8800"));
        // The sync carries the player's UUID as a string, along with the values set by the three
        // commands before it.
        PacketHexHairSync sync = last(ModServer.sent(p, PacketHexHairSync.class));
        assertEquals(p.func_110124_au().toString(), sync.uuid);
        assertEquals(0xFF8800, sync.color);
        assertEquals("replace", sync.mode);
        assertEquals("gradient", sync.overlayMode);

        String bad = ModServer.type(p, "/hexhair color zz");
        assertEquals("§c'zz' is not a valid number\n", bad);
        // The last sync still holds 0xFF8800, so the rejected colour sent no other value.
        assertEquals(0xFF8800, last(ModServer.sent(p, PacketHexHairSync.class)).color);
    }

    @Test
    public void hexTailColourAndModeSyncAndRootsNeedAClient() {
        EntityPlayerMP p = ModServer.newPlayerAt(13000.5D, 64.0D, 0.5D);
        // The tail accepts hex without a leading #, and the sync after both commands reports the
        // tail enabled.
        assertTrue(ModServer.type(p, "/hextail color 00ff00").contains("Hex tail base color set to §f#00FF00"));
        assertTrue(ModServer.type(p, "/hextail mode gradient").contains("Hex tail style set to §fgradient"));
        PacketHexTailSync sync = last(ModServer.sent(p, PacketHexTailSync.class));
        assertEquals(p.func_110124_au().toString(), sync.uuid);
        assertTrue(sync.enabled);
        assertEquals(0x00FF00, sync.color);
        assertEquals("gradient", sync.overlayMode);
        assertEquals("§cInvalid color: zz\n", ModServer.type(p, "/hextail color zz"));
        String roots = ModServer.type(p, "/hextail roots");
        assertTrue(roots, roots.contains("Tail root listing needs the client render context."));
    }

    @Test
    public void loginSendsTheOwnHairAndTailSyncs() {
        EntityPlayerMP p = ModServer.newPlayer();
        String me = p.func_110124_au().toString();
        boolean hair = false;
        boolean tail = false;
        // Each list is scanned in full; one hair sync and one tail sync naming this player's UUID
        // are enough.
        for (PacketHexHairSync m : ModServer.sent(p, PacketHexHairSync.class)) hair |= me.equals(m.uuid);
        for (PacketHexTailSync m : ModServer.sent(p, PacketHexTailSync.class)) tail |= me.equals(m.uuid);
        assertTrue(hair && tail);
    }

    @Test
    public void dragonFistLockedThenSpawnsADragonThatHitsTheEntityInFront() {
        EntityPlayerMP caster = ModServer.newPlayerAt(14000.5D, 64.0D, 0.5D);
        EntityPlayerMP target = ModServer.newPlayerAt(14000.5D, 64.0D, 5.5D);
        // Counted before the locked attempt, which must leave the number unchanged.
        int dragons = count(caster, EntityHexDragon.class);
        String locked = ModServer.type(caster, "/dragonfist");
        assertTrue(locked, locked.contains("Dragon Fist Normal §cis locked"));
        assertEquals(dragons, count(caster, EntityHexDragon.class));

        ModServer.setSkill(caster, "DragonFistNormal", 1);
        String spawned = ModServer.type(caster, "/dragonfist");
        assertTrue(spawned, spawned.contains("Dragon Fist §enormal §6spawned"));
        // After 12 ticks the target, 5 blocks away in z, must have lost health while the caster
        // keeps exactly 20.
        ModServer.ticks(12);
        assertTrue(target.func_110143_aJ() < 20.0F);
        assertEquals(20.0F, caster.func_110143_aJ(), 0.0F);
    }

    @Test
    public void rushArmsThenTheNextMeleeHitSpawnsTheDragonAndStartsTheCooldown() {
        EntityPlayerMP caster = ModServer.newPlayerAt(15000.5D, 64.0D, 0.5D);
        EntityPlayerMP target = ModServer.newPlayerAt(15000.5D, 64.0D, 2.5D);
        ModServer.setSkill(caster, "DragonFistRush", 1);
        int cooldown = ModConfig.dragonFistRushCooldownTicks;
        // The cooldown is set to 200 ticks here and restored in finally, so a failed assertion
        // does not leave the change in place for other tests.
        ModConfig.dragonFistRushCooldownTicks = 200;
        try {
            String armed = ModServer.type(caster, "/dragonfist rush");
            assertTrue(armed, armed.contains("Dragon Fist rush §eready"));
            // Arming sends a rush window of 60 ticks.
            assertEquals(60, last(ModServer.sent(caster, PacketDragonFistRushWindowSync.class)).remainingTicks);
            ModServer.ticks(1);
            // One tick after arming, the target is still at full health: arming alone hurts
            // nothing.
            assertEquals(20.0F, target.func_110143_aJ(), 0.0F);

            // The host's melee hit: the dragon takes it over
            target.func_70097_a(DamageSource.func_76365_a(caster), 1.0F);
            assertEquals(20.0F, target.func_110143_aJ(), 0.0F);
            // The hit starts the rush cooldown, sent with its full 200 ticks.
            PacketDragonFistCooldownSync cd = last(ModServer.sent(caster, PacketDragonFistCooldownSync.class));
            assertEquals("rush", cd.method);
            assertEquals(200, cd.maxTicks);
            ModServer.ticks(15);
            // Within 15 ticks the dragon has hurt the target.
            assertTrue(target.func_110143_aJ() < 20.0F);
            String again = ModServer.type(caster, "/dragonfist rush");
            // About 16 ticks into the 200-tick cooldown, the reply still reads 10s.
            assertTrue(again, again.contains("Dragon Fist cooldown: §f10s§e remaining."));
        } finally {
            ModConfig.dragonFistRushCooldownTicks = cooldown;
        }
    }

    @Test
    public void blastFinisherFiresABeamThatHurtsItsTargetOverItsLifeThenEnds() {
        EntityPlayerMP caster = ModServer.newPlayerAt(16000.5D, 64.0D, 0.5D);
        EntityPlayerMP target = ModServer.newPlayerAt(16000.5D, 64.0D, 2.5D);
        // The attribute is raised before the health is set to the same 1.0E6, so the beam's
        // repeated hits cannot kill the target.
        target.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(1.0E6D);
        target.func_70606_j(1.0E6F);
        ModServer.setSkill(caster, "DragonFistBlast", 1);
        assertTrue(ModServer.type(caster, "/dragonfist blast").contains("Dragon Fist blast §eready"));
        ModServer.ticks(1);
        // The melee hit fires the armed blast.
        target.func_70097_a(DamageSource.func_76365_a(caster), 1.0F);
        int ticks = 0;
        while (count(caster, EntityHexBlast.class) == 0 && ticks++ < 40) ModServer.ticks(1);
        assertEquals(1, count(caster, EntityHexBlast.class));
        // Health is taken when the blast appears, then after 3 and after 28 ticks; it must fall
        // both times, and by the last reading the blast is gone.
        float atFire = target.func_110143_aJ();
        ModServer.ticks(3);
        float during = target.func_110143_aJ();
        assertTrue(during < atFire);
        ModServer.ticks(25);
        assertTrue(target.func_110143_aJ() < during);
        assertEquals("the blast ended", 0, count(caster, EntityHexBlast.class));
        // The caster stays at 20 health throughout.
        assertEquals(20.0F, caster.func_110143_aJ(), 0.0F);
    }
}
