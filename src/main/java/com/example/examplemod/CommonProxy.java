/*
 * Registers the mod's server-side event handlers and holds a static reference to the orb item.
 * ExampleMod calls init during its initialization event through whichever proxy the side
 * annotation picked. Each handler is created once. Some handlers go on both Forge's event bus and
 * the FML bus; the rest go on only one of them.
 */
package com.example.examplemod;

import com.example.examplemod.achievement.OrbAchievementHandler;
import com.example.examplemod.server.AnyShapeVerticalPortalIgniteHandler;
import com.example.examplemod.server.DragonFistRushController;
import com.example.examplemod.server.HexGrappleController;
import com.example.examplemod.server.HexHairSyncHandler;
import com.example.examplemod.server.HexOrbEffectsController;
import com.example.examplemod.server.ShadowBurnHandler;
import com.example.examplemod.server.WearableRightClickEquip;
import com.example.examplemod.stats.HexVanillaStatsHandler;
import cpw.mods.fml.common.FMLCommonHandler;
import net.minecraft.item.Item;
import net.minecraftforge.common.MinecraftForge;

public class CommonProxy {
    // The orb item, shared with ExampleMod.GEM_ICONS
    public static Item HEX_GEM_ICONS;

    // Handlers with server logic, on both physical sides (the integrated server runs in the client)
    public void init() {
        // One instance is registered on both buses, so its handlers for either bus's events read
        // and write the same fields.
        OrbAchievementHandler orbAchievements = new OrbAchievementHandler();
        MinecraftForge.EVENT_BUS.register(orbAchievements);
        FMLCommonHandler.instance().bus().register(orbAchievements);
        HexVanillaStatsHandler stats = new HexVanillaStatsHandler();
        MinecraftForge.EVENT_BUS.register(stats);
        FMLCommonHandler.instance().bus().register(stats);
        MinecraftForge.EVENT_BUS.register(new AnyShapeVerticalPortalIgniteHandler());
        MinecraftForge.EVENT_BUS.register(new WearableRightClickEquip());
        MinecraftForge.EVENT_BUS.register(new HexGrappleController());
        MinecraftForge.EVENT_BUS.register(new ShadowBurnHandler());
        MinecraftForge.EVENT_BUS.register(new DragonFistRushController());
        HexHairSyncHandler hairSync = new HexHairSyncHandler();
        MinecraftForge.EVENT_BUS.register(hairSync);
        FMLCommonHandler.instance().bus().register(hairSync);
        // Registered only on the FML bus, so events posted on Forge's event bus never reach this
        // handler.
        FMLCommonHandler.instance().bus().register(new HexOrbEffectsController());
    }
}
