package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.achievement.ModAchievements;
import com.example.examplemod.stats.HexVanillaStats;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.Test;

public class WorldJobsTest {
    private static PlayerInteractEvent rightClick(EntityPlayerMP p, PlayerInteractEvent.Action action, int x, int y, int z, int face) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, action, x, y, z, face, p.field_70170_p);
        MinecraftForge.EVENT_BUS.post(e);
        return e;
    }

    @Test
    public void flintAndSteelFillsIrregularObsidianFrameOnly() {
        EntityPlayerMP p = ModServer.newPlayer();
        World w = p.field_70170_p;
        p.field_71071_by.field_70462_a[0] = new ItemStack(Items.field_151033_d);
        // An L-shaped opening in the YZ plane at x = 100
        int[][] inside = {{65, 0}, {66, 0}, {67, 0}, {65, 1}, {65, 2}};
        List<int[]> frame = new ArrayList<int[]>();
        for (int[] c : inside) {
            for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int[] n = {c[0] + d[0], c[1] + d[1]};
                boolean in = false;
                for (int[] o : inside) in |= o[0] == n[0] && o[1] == n[1];
                if (!in) frame.add(n);
            }
        }
        // Open frame: one side missing, nothing is lit
        for (int i = 1; i < frame.size(); i++) w.func_147449_b(100, frame.get(i)[0], frame.get(i)[1], Blocks.field_150343_Z);
        int[] gap = frame.get(0);
        PlayerInteractEvent open = rightClick(p, PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK, 100, 64, 0, 1);
        assertFalse(open.isCanceled());
        for (int[] c : inside) assertSame(Blocks.field_150350_a, w.func_147439_a(100, c[0], c[1]));

        w.func_147449_b(100, gap[0], gap[1], Blocks.field_150343_Z);
        PlayerInteractEvent closed = rightClick(p, PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK, 100, 64, 0, 1);
        assertTrue(closed.isCanceled());
        for (int[] c : inside) {
            assertSame(Blocks.field_150427_aO, w.func_147439_a(100, c[0], c[1]));
            assertEquals(2, w.func_72805_g(100, c[0], c[1]));
        }
        assertSame(Blocks.field_150343_Z, w.func_147439_a(100, 66, 1));
        assertEquals(1, p.func_70694_bm().func_77960_j());
    }

    @Test
    public void sneakRightClickWearsHeadwearInEmptyHelmetSlotOnly() {
        EntityPlayerMP p = ModServer.newPlayer();
        ItemStack hats = new ItemStack(Items.field_151156_bN, 2, 0);
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§6Straw Hat");
        hats.func_77982_d(new NBTTagCompound());
        hats.func_77978_p().func_74782_a("display", display);
        p.field_71071_by.field_70462_a[0] = hats;

        rightClick(p, PlayerInteractEvent.Action.RIGHT_CLICK_AIR, 0, 0, 0, -1);
        assertNull("only while sneaking", p.field_71071_by.field_70460_b[3]);

        p.func_70095_a(true);
        assertTrue(rightClick(p, PlayerInteractEvent.Action.RIGHT_CLICK_AIR, 0, 0, 0, -1).isCanceled());
        assertEquals(1, p.field_71071_by.field_70460_b[3].field_77994_a);
        assertEquals("§6Straw Hat", p.field_71071_by.field_70460_b[3].func_82833_r());
        assertEquals(1, hats.field_77994_a);

        assertFalse(rightClick(p, PlayerInteractEvent.Action.RIGHT_CLICK_AIR, 0, 0, 0, -1).isCanceled());
        assertEquals(1, hats.field_77994_a);

        p.field_71071_by.field_70460_b[3] = null;
        p.field_71071_by.field_70462_a[0] = new ItemStack(Items.field_151156_bN);
        assertFalse(rightClick(p, PlayerInteractEvent.Action.RIGHT_CLICK_AIR, 0, 0, 0, -1).isCanceled());
        assertNull(p.field_71071_by.field_70460_b[3]);
    }

    @Test
    public void eightBaseOrbsAroundObsidianCraftTheEnhancedOrb() {
        EntityPlayerMP p = ModServer.newPlayer();
        InventoryCrafting grid = new InventoryCrafting(3, 3, p.field_70170_p);
        for (int i = 0; i < 9; i++) {
            grid.func_70299_a(i, i == 4 ? new ItemStack(Blocks.field_150343_Z) : new ItemStack(ExampleMod.GEM_ICONS, 1, 8));
        }
        ItemStack out = grid.getResult();
        assertSame(ExampleMod.GEM_ICONS, out.func_77973_b());
        assertEquals(9, out.func_77960_j());

        p.field_71071_by.field_70462_a[0] = out;
        FMLCommonHandler.instance().bus().post(new PlayerEvent.ItemCraftedEvent(p, out, grid));
        assertEquals(1, p.func_147099_x().func_77444_a(HexVanillaStats.ORBS_CRAFTED));
        assertTrue(p.func_147099_x().func_77443_a(ModAchievements.ORB_TIER_ENHANCED));

        grid.func_70299_a(0, new ItemStack(ExampleMod.GEM_ICONS, 1, 0));
        assertNull("families must match", grid.getResult());
        grid.func_70299_a(0, new ItemStack(ExampleMod.GEM_ICONS, 1, 8));
        grid.func_70299_a(4, new ItemStack(Items.field_151156_bN));
        assertNull("base orbs do not evolve", grid.getResult());
        for (int i = 0; i < 9; i++) {
            if (i != 4) grid.func_70299_a(i, new ItemStack(ExampleMod.GEM_ICONS, 1, 9));
        }
        assertEquals(30, grid.getResult().func_77960_j());
    }

    @Test
    public void pickingUpAnOrbUnlocksItsAchievementAndCountsTheStat() {
        EntityPlayerMP p = ModServer.newPlayer();
        World w = p.field_70170_p;
        p.func_70107_b(-300.5D, 64.0D, 20.5D);
        w.func_72838_d(new EntityItem(w, p.field_70165_t, p.field_70163_u, p.field_70161_v, new ItemStack(ExampleMod.GEM_ICONS, 3, 0)));
        w.func_72838_d(new EntityItem(w, p.field_70165_t, p.field_70163_u, p.field_70161_v, new ItemStack(Items.field_151156_bN)));
        ModServer.get().tick();

        assertEquals(3, p.func_147099_x().func_77444_a(HexVanillaStats.ORBS_PICKED_UP));
        assertTrue(p.func_147099_x().func_77443_a(ModAchievements.ORB_FROST));
        assertTrue(p.func_147099_x().func_77443_a(ModAchievements.ORB_TIER_NORMAL));
        assertFalse(p.func_147099_x().func_77443_a(ModAchievements.ORB_CHAOTIC));
        assertTrue(p.getEntityData().func_74775_l("PlayerPersisted").func_74775_l("HexOrbAchievementData").func_74767_n("SeenFamily_frost"));

        // A second pickup counts again but unlocks nothing twice
        int before = p.func_147099_x().func_77444_a(ModAchievements.ORB_FROST);
        w.func_72838_d(new EntityItem(w, p.field_70165_t, p.field_70163_u, p.field_70161_v, new ItemStack(ExampleMod.GEM_ICONS, 1, 0)));
        ModServer.get().tick();
        assertEquals(4, p.func_147099_x().func_77444_a(HexVanillaStats.ORBS_PICKED_UP));
        assertEquals(before, p.func_147099_x().func_77444_a(ModAchievements.ORB_FROST));
    }

    @Test
    public void chatAmpersandCodesComeBackFormatted() {
        EntityPlayerMP p = ModServer.newPlayer();
        String out = ModServer.type(p, "&cHello &##ff8800world\u200B  ");
        assertEquals("<" + p.func_70005_c_() + "> §cHello §#ff8800world§r\n", out);
        assertEquals("<" + p.func_70005_c_() + "> plain\n", ModServer.type(p, "plain"));
    }
}
