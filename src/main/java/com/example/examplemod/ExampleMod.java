/*
 * Forge mod entry point, driven by three lifecycle events. preInit loads the config and
 * initializes networking, then registers the orb item, the tab icon item, the shadow fire block
 * and two entities. init runs after every preInit registration. It registers the proxy's handlers,
 * the stats, the achievements, the orb recipes and the GUI handler. serverStarting adds the chat
 * commands to each server as it starts.
 */
package com.example.examplemod;

import com.example.examplemod.achievement.ModAchievements;
import com.example.examplemod.block.BlockShadowFire;
import com.example.examplemod.command.CommandBlackCoffin;
import com.example.examplemod.command.CommandDragonFist;
import com.example.examplemod.command.CommandHeldGlint;
import com.example.examplemod.command.CommandHexHair;
import com.example.examplemod.command.CommandHexRace;
import com.example.examplemod.command.CommandHexSocket;
import com.example.examplemod.command.CommandHexTail;
import com.example.examplemod.command.CommandOvercharge;
import com.example.examplemod.entity.EntityHexBlast;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.gui.HexGuiHandler;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.recipe.HexOrbUpgradeRecipes;
import com.example.examplemod.stats.HexVanillaStats;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.registry.EntityRegistry;
import cpw.mods.fml.common.registry.GameRegistry;
import net.minecraft.item.Item;

@Mod(modid = ExampleMod.MODID, name = "HexColorText", version = "1.0")
public class ExampleMod {
    public static final String MODID = "hexcolortext";

    /**
     * Filled in by Forge. It is passed as the owning mod to entity registration and to the GUI
     * handler.
     */
    @Mod.Instance(MODID)
    public static ExampleMod instance;

    /**
     * Forge loads the client class on the physical client and the server class on a dedicated
     * server. The names are plain strings, so they must match the real class names exactly.
     */
    @SidedProxy(clientSide = "com.example.examplemod.client.ClientProxy", serverSide = "com.example.examplemod.server.ServerProxy")
    public static CommonProxy proxy;

    // One item, metas 0-33: the orbs, pills and evolved gems (see OrbAchievementHandler)
    public static Item GEM_ICONS;
    /**
     * Item with no behaviour of its own, registered so that it exists as an icon item.
     */
    public static Item TAB_ICON_ITEM;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Runs before anything else so that later setup can read the settings.
        ModConfig.load(event.getSuggestedConfigurationFile());
        HexFracNet.init();
        // func_77627_a(true) marks the item as having subtypes, so each metadata value is a
        // separate stack with its own name.
        GEM_ICONS = new Item().func_77627_a(true).func_77655_b("hex_gem_icons");
        GameRegistry.registerItem(GEM_ICONS, "hex_gem_icons");
        // Mirrors the item into CommonProxy for handlers that read it from there.
        CommonProxy.HEX_GEM_ICONS = GEM_ICONS;
        TAB_ICON_ITEM = new Item().func_77655_b("hex_tab_icon");
        GameRegistry.registerItem(TAB_ICON_ITEM, "hex_tab_icon");
        GameRegistry.registerBlock(new BlockShadowFire(), "shadow_fire");
        // Dragon Fist entities, sent to the clients that track them
        EntityRegistry.registerModEntity(EntityHexDragon.class, "hex_dragon", 0, this, 80, 1, true);
        // Same arguments as the dragon, with mod-local id 1; ids must stay unique within this mod.
        // Tracking range is 80 blocks, position updates go out every tick, and velocity is sent.
        EntityRegistry.registerModEntity(EntityHexBlast.class, "hex_blast", 1, this, 80, 1, true);
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // Handlers are registered here rather than in preInit, after every item, block and entity
        // above exists.
        proxy.init();
        HexVanillaStats.init();
        ModAchievements.init();
        HexOrbUpgradeRecipes.register();
        // Tied to this mod instance, so GUI opens requested for this mod are routed to
        // HexGuiHandler.
        NetworkRegistry.INSTANCE.registerGuiHandler(this, new HexGuiHandler());
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        // Runs on every server start, including each integrated world, because each server has its
        // own command list.
        event.registerServerCommand(new CommandBlackCoffin());
        event.registerServerCommand(new CommandHexRace());
        event.registerServerCommand(new CommandHeldGlint());
        event.registerServerCommand(new CommandOvercharge());
        event.registerServerCommand(new CommandDragonFist());
        event.registerServerCommand(new CommandHexHair());
        event.registerServerCommand(new CommandHexTail());
        event.registerServerCommand(new CommandHexSocket());
    }
}
