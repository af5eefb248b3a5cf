package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.gui.ContainerHexSocketUnsocketer;
import com.example.examplemod.stats.HexVanillaStats;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import org.junit.Test;

public class SocketUnsocketerTest {
    static final String GEMS = "{HexColorText:{Sockets:{Open:3,Max:3,Gems:["
            + "{id:\"hexcolortext:hex_gem_icons\",Count:1,Damage:22,GemKey:\"void\",tag:{HexVoidType:\"Null Shell\"}},"
            + "{id:\"hexcolortext:hex_gem_icons\",Count:1,Damage:24,GemKey:\"fire\",tag:{HexDarkFireType:\"Blackflame Burn\"}},"
            + "{id:\"hexcolortext:hex_gem_icons\",Count:1,Damage:25,GemKey:\"ember\"}]}}}";

    /** /hexsocket as the player, then the socketed sword (hotbar 0 = container slot 28) clicked into the input. */
    private static ContainerHexSocketUnsocketer openWithSocketedSword(EntityPlayerMP p) {
        ModServer.type(p, "/give " + p.func_70005_c_() + " diamond_sword 1 0 " + GEMS);
        ModServer.type(p, "/hexsocket");
        ContainerHexSocketUnsocketer c = (ContainerHexSocketUnsocketer) p.field_71070_bA;
        p.field_71135_a.processClickWindow(c.field_75152_c, 28, 0, 0);
        p.field_71135_a.processClickWindow(c.field_75152_c, 0, 0, 0);
        return c;
    }

    @Test
    public void buttonsRemoveOneGemThenAllIntoTheInventoryAndCountThem() {
        EntityPlayerMP p = ModServer.newPlayer();
        ContainerHexSocketUnsocketer c = openWithSocketedSword(p);
        assertTrue(c.field_75152_c > 0);
        ItemStack sword = c.getInputInventory().func_70301_a(0);
        assertNull(p.field_71071_by.field_70462_a[0]);

        p.field_71135_a.processEnchantItem(c.field_75152_c, 1);
        assertEquals(2, HexSocketAPI.getSocketsFilled(sword));
        assertEquals("ember", HexSocketAPI.getGemKeyAt(sword, 1));
        ItemStack fire = p.field_71071_by.field_70462_a[0];
        assertEquals(24, fire.func_77960_j());
        assertEquals("Blackflame Burn", fire.func_77978_p().func_74779_i("HexDarkFireType"));

        p.field_71135_a.processEnchantItem(c.field_75152_c, 5);
        p.field_71135_a.processEnchantItem(c.field_75152_c, ContainerHexSocketUnsocketer.BTN_REMOVE_ALL);
        assertEquals(0, HexSocketAPI.getSocketsFilled(sword));
        assertEquals(3, HexSocketAPI.getSocketsOpen(sword));
        assertEquals(22, p.field_71071_by.field_70462_a[1].func_77960_j());
        assertEquals(25, p.field_71071_by.field_70462_a[2].func_77960_j());
        assertEquals(3, p.func_147099_x().func_77444_a(HexVanillaStats.ORBS_UNSOCKETED));
    }

    @Test
    public void closingGivesTheInputBack() {
        EntityPlayerMP p = ModServer.newPlayer();
        ContainerHexSocketUnsocketer c = openWithSocketedSword(p);
        p.field_71135_a.processCloseWindow(c.field_75152_c);
        assertSame(p.field_71069_bz, p.field_71070_bA);
        assertNull(c.getInputInventory().func_70301_a(0));
        assertEquals(3, HexSocketAPI.getSocketsFilled(p.field_71071_by.field_70462_a[0]));
    }

    @Test
    public void theTabsScreensAreAnsweredInChat() {
        EntityPlayerMP p = ModServer.newPlayer();
        assertTrue(ModServer.type(p, "/hexsocket gui").contains("Socket Station screen is not available"));
        assertTrue(ModServer.type(p, "/hexsocket opener").contains("Socket Opener screen is not available"));
        assertSame(p.field_71069_bz, p.field_71070_bA);
    }
}
