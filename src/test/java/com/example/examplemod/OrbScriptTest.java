package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexBlackCoffinScriptAPI;
import com.example.examplemod.api.HexDragonFistAPI;
import com.example.examplemod.api.HexGrappleAPI;
import com.example.examplemod.api.HexOrbEffectsAPI;
import com.example.examplemod.api.HexScriptEffectsAPI;
import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackflameSprayFX;
import com.example.examplemod.network.PacketOrbSelect;
import com.example.examplemod.server.ShadowBurnHandler;
import com.example.examplemod.util.HexUnifiedNBT;
import java.util.List;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.potion.Potion;
import net.minecraft.world.World;
import org.junit.Test;

public class OrbScriptTest {
    /** An NPC scripting mod's wrapper: the entity is only reachable through getMCEntity(). */
    public static class Npc {
        private final Entity entity;

        Npc(Entity entity) {
            this.entity = entity;
        }

        public Entity getMCEntity() {
            return entity;
        }
    }

    static class NpcBody extends EntityLivingBase {
        NpcBody(World world) {
            super(world);
        }
    }

    /**
     * Each orb gets a fresh tag holding only its type string. Meta 22 is the void orb and 24 the
     * dark-fire pill.
     */
    private static ItemStack orb(int meta, String typeKey, String type) {
        ItemStack orb = new ItemStack(ExampleMod.GEM_ICONS, 1, meta);
        orb.func_77982_d(new NBTTagCompound());
        orb.func_77978_p().func_74778_a(typeKey, type);
        return orb;
    }

    /** Sockets the gem into the host the way socket data is kept (nothing in the mod writes it yet). */
    private static ItemStack socket(ItemStack host, String gemKey, ItemStack gem) {
        // Open and Max are set to 3 on every call. The Gems list holds compounds (type 10), each a
        // full stack plus its GemKey.
        NBTTagCompound sockets = HexUnifiedNBT.ensureItemSection(host, HexUnifiedNBT.SECTION_SOCKETS);
        if (!sockets.func_74764_b("Gems")) sockets.func_74782_a("Gems", new NBTTagList());
        NBTTagList gems = sockets.func_150295_c("Gems", 10);
        NBTTagCompound entry = gem.func_77955_b(new NBTTagCompound());
        entry.func_74778_a("GemKey", gemKey);
        gems.func_74742_a(entry);
        sockets.func_74768_a("Open", 3);
        sockets.func_74768_a("Max", 3);
        return host;
    }

    private static void select(EntityPlayerMP p, int family, int socketIdx) {
        // Handled as if the client had sent it. The selection takes effect on the next tick. A
        // socket index of -1 is used in these tests with an unsocketed orb in the inventory.
        HexFracNet.CHANNEL.receiveFromClient(new PacketOrbSelect((byte) family, (byte) 0, (byte) 0, (short) socketIdx), p);
        ModServer.ticks(1);
    }

    @Test
    public void scriptFacadesReachTheEntityBehindAnNpcWrapper() {
        EntityPlayerMP target = ModServer.newPlayerAt(8000.5D, 64.0D, 3.5D);
        NpcBody body = new NpcBody(target.field_70170_p);
        target.field_70170_p.func_72838_d(body);
        body.func_70107_b(8000.5D, 64.0D, 0.5D);
        // Both ends are wrapped, so every facade must unwrap through getMCEntity() on each side.
        Object npc = new Npc(body);
        Object player = new Npc(target);

        // The README example
        boolean coffin = HexBlackCoffinScriptAPI.simpleOnTarget(npc, player, 6.0F);
        boolean grabbed = HexGrappleAPI.start(npc, player, 40, 2.0D);
        HexScriptEffectsAPI.burn(npc, player, 60, 2.0F);
        EntityHexDragon dragon = HexDragonFistAPI.normal(npc, player, 4.0F);

        assertTrue(coffin && grabbed && dragon != null);
        // 20 - 6 = 14: only the 6.0F coffin damage lands at once. The burn and the dragon come on
        // later ticks.
        assertEquals(14.0F, target.func_110143_aJ(), 0.0F);
        assertTrue(HexGrappleAPI.isGrappling(player));
        assertEquals(60, ShadowBurnHandler.getShadowBurnTicks(target));
        ModServer.ticks(12);
        assertTrue("the dragon hit the player before the first burn pulse", target.func_110143_aJ() < 14.0F);
    }

    @Test
    public void nullShellInASocketDashesDefendsAndPushesOnlyWhenSelected() {
        EntityPlayerMP p = ModServer.newPlayerAt(8100.5D, 64.0D, 0.5D);
        EntityPlayerMP near = ModServer.newPlayerAt(8100.5D, 64.0D, 8.5D);
        p.field_71071_by.field_70462_a[0] = socket(new ItemStack(Items.field_151048_u), "orb_gem_void_64",
                orb(22, "HexVoidType", "Null Shell"));
        // Without a selection the orb does nothing, even though it sits in the held sword's
        // socket.
        assertFalse("nothing selected", HexOrbEffectsAPI.nullShellDash(p));
        assertFalse(HexOrbEffectsAPI.nullShellDefense(p));

        select(p, 2, 0);
        assertTrue(HexOrbEffectsAPI.nullShellDash(p));
        // The dash moves the player 6 blocks along z, from 0.5 to 6.5.
        assertEquals(6.5D, p.field_70161_v, 1.0E-9D);
        assertFalse("the cooldown is kept on the socketed orb", HexOrbEffectsAPI.nullShellDash(p));
        assertTrue(HexOrbEffectsAPI.nullShellDefense(p));
        assertNotNull(p.func_70660_b(Potion.field_76429_m));
        assertTrue(HexOrbEffectsAPI.nullShellPushStart(p));
        assertTrue("pushed away from the player", near.field_70179_y > 0.0D);
    }

    @Test
    public void blackflameBurnSetsTheTargetOnShadowBurnSpraysAndCoolsDown() {
        EntityPlayerMP p = ModServer.newPlayerAt(8200.5D, 64.0D, 0.5D);
        EntityPlayerMP target = ModServer.newPlayerAt(8200.5D, 64.0D, 6.5D);
        ModServer.type(p, "/give " + p.func_70005_c_() + " hexcolortext:hex_gem_icons 1 24 {HexDarkFireType:\"Blackflame Burn\"}");
        select(p, 3, -1);

        assertTrue(HexOrbEffectsAPI.darkfireBlackflameBurn(p));
        assertTrue(ShadowBurnHandler.getShadowBurnTicks(target) > 0);
        List<PacketBlackflameSprayFX> spray = ModServer.sent(p, PacketBlackflameSprayFX.class);
        assertEquals(1, spray.size());
        // The spray packet's end point is the target's z of 6.5.
        assertEquals(6.5D, spray.get(0).ez, 1.0E-9D);
        assertFalse("on cooldown", HexOrbEffectsAPI.darkfireBlackflameBurn(p));
    }

    @Test
    public void emberMarksDetonateOnceAndAreCleared() {
        EntityPlayerMP p = ModServer.newPlayerAt(8300.5D, 64.0D, 0.5D);
        EntityPlayerMP target = ModServer.newPlayerAt(8303.5D, 64.0D, 0.5D);
        p.field_71071_by.field_70462_a[0] = orb(24, "HexDarkFireType", "Ember Detonation");
        select(p, 3, -1);

        HexOrbEffectsAPI.darkfireEmberMarkImpact(p, target, false);
        HexOrbEffectsAPI.darkfireEmberDetonate(p);
        // Detonation halves 20 to 10, and a second detonation after 100 ticks changes nothing: the
        // marks were cleared.
        assertEquals(10.0F, target.func_110143_aJ(), 0.0F);
        ModServer.ticks(100);
        HexOrbEffectsAPI.darkfireEmberDetonate(p);
        assertEquals(10.0F, target.func_110143_aJ(), 0.0F);
    }

    @Test
    public void theSelectedPillsStoredChargeRefillsUpToItsMaxAndABurnSpendsIt() {
        EntityPlayerMP p = ModServer.newPlayerAt(8400.5D, 64.0D, 0.5D);
        p.field_71071_by.field_70462_a[0] = orb(24, "HexDarkFireType", "Blackflame Burn");
        select(p, 3, -1);
        // The selection's one tick stores 5, too little for a burn.
        assertFalse("5 stored after one tick", HexOrbEffectsAPI.darkfireConsumeBlackflameBurn(p));
        ModServer.ticks(59);
        assertTrue(HexOrbEffectsAPI.darkfireConsumeBlackflameBurn(p));
        // After 60 ticks at 5 each, 300 are stored. The burn spends 250, leaving 50.
        assertEquals(50, p.func_71045_bC().func_77978_p().func_74762_e("HexDarkFireCharge"));
        ModServer.ticks(400);
        // 50 + 400·5 = 2050 would be reached, but the charge stops at its max of 1000.
        assertEquals(1000, p.func_71045_bC().func_77978_p().func_74762_e("HexDarkFireCharge"));
    }

    @Test
    public void socketApiReadsAndUnsocketsATwoGemHost() {
        ModServer.get();
        ItemStack host = new ItemStack(Items.field_151048_u);
        assertFalse(HexSocketAPI.hasSocketData(host));
        socket(host, "orb_gem_void_64", orb(22, "HexVoidType", "Entropy"));
        socket(host, "pill_darkfire_64", orb(24, "HexDarkFireType", "Ember Detonation"));

        assertTrue(HexSocketAPI.hasSocketData(host));
        assertEquals(2, HexSocketAPI.getSocketsFilled(host));
        assertEquals(3, HexSocketAPI.getSocketsOpen(host));
        assertEquals("pill_darkfire_64", HexSocketAPI.getGemKeyAt(host, 1));
        assertEquals(24, HexSocketAPI.getGemAt(host, 1).func_77960_j());
        ItemStack copy = HexSocketAPI.copySocketedGemForReturn(host, 0);
        // Editing the returned copy must leave the socketed gem unchanged.
        copy.func_77978_p().func_74778_a("HexVoidType", "changed");
        assertEquals("Entropy", HexSocketAPI.getGemAt(host, 0).func_77978_p().func_74779_i("HexVoidType"));

        HexSocketAPI.UnsocketResult out = HexSocketAPI.unsocketGemAndReturn(host, 0);
        assertEquals("orb_gem_void_64", out.gemKey);
        assertEquals("Entropy", out.gem.func_77978_p().func_74779_i("HexVoidType"));
        assertEquals(1, HexSocketAPI.getSocketsFilled(host));
        // Removing socket 0 shifts the second gem down to index 0, so index 1 is now empty and
        // unsocketing it gives null.
        assertEquals("pill_darkfire_64", HexSocketAPI.getGemKeyAt(host, 0));
        assertNull(HexSocketAPI.unsocketGemAndReturn(host, 1));
    }
}
