/*
 * Client-side setup that runs the shared init, then attaches chat, lore, config, beam, Black
 * Coffin, grapple, HUD, inventory, Shadow Fire and fractured-system hooks to the Forge and FML
 * event buses. It finishes by binding renderers to the two custom entity classes. Many optional
 * registrations sit in their own try/catch that prints a skip message, so one failure leaves the
 * rest running. The chat, lore, config, slot-overlay, later HUD, fractured and renderer steps are
 * unguarded, and a throw there ends init early.
 */
package com.example.examplemod.client;

import com.example.examplemod.CommonProxy;
import com.example.examplemod.client.blackcoffin.BlackCoffinChargeController;
import com.example.examplemod.client.fractured.FracturedClientBootstrap;
import com.example.examplemod.client.fx.ShadowBurnClientFX;
import com.example.examplemod.client.fxrender.BlackCoffinRenderer;
import com.example.examplemod.client.grapple.GrappleInputController;
import com.example.examplemod.client.hud.BlackCoffinChargeHud;
import com.example.examplemod.client.hud.BlackCoffinCooldownOverlay;
import com.example.examplemod.client.hud.DarkfirePillHudOverlay;
import com.example.examplemod.client.hud.DragonFistCooldownOverlay;
import com.example.examplemod.client.hud.FirePillHudOverlay;
import com.example.examplemod.client.hud.GrappleCooldownOverlay;
import com.example.examplemod.client.hud.HexChaoticHudOverlay;
import com.example.examplemod.client.hud.HexLightHudOverlay;
import com.example.examplemod.client.hud.PerfectCoreHudOverlay;
import com.example.examplemod.client.hud.SwirlyOrbHudOverlay;
import com.example.examplemod.client.hud.VoidOrbHudOverlay;
import com.example.examplemod.client.inventory.InventorySortButtonClient;
import com.example.examplemod.client.render.RenderHexBlast;
import com.example.examplemod.client.render.RenderHexDragon;
import com.example.examplemod.entity.EntityHexBlast;
import com.example.examplemod.entity.EntityHexDragon;

import cpw.mods.fml.client.registry.RenderingRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraftforge.common.MinecraftForge;

@SideOnly(Side.CLIENT)
public class ClientProxy extends CommonProxy {

    @Override
    public void init() {
        // Runs the shared setup before any client-only listener is added.
        super.init();

        // One handler instance goes on both buses, so its listeners on each bus share the same
        // object state.
        ChatHexHandler handler = new ChatHexHandler();
        MinecraftForge.EVENT_BUS.register(handler);
        FMLCommonHandler.instance().bus().register(handler);

        // Lore system
        LoreKeybinds.init();
        MinecraftForge.EVENT_BUS.register(new LoreTooltipPager());

        // Config reload
        FMLCommonHandler.instance().bus().register(new ClientConfigReload());
        // Goes on the FML bus like ClientConfigReload, not on the Forge bus.
        FMLCommonHandler.instance().bus().register(new HexHubClientHooks());
        // Item beam visuals
        try { ItemBeamRenderer.register(); } catch (Throwable t) { System.out.println("[ItemBeamRenderer] Registration skipped: " + t); }

        // Black Coffin world renderer + charge controller (client)
        try { BlackCoffinRenderer.register(); } catch (Throwable t) { System.out.println("[BlackCoffinRenderer] Registration skipped: " + t); }
        // Each guarded registration fails alone: a throw only prints the skip line and init moves
        // on.
        try { BlackCoffinChargeController.register(); } catch (Throwable t) { System.out.println("[BlackCoffinChargeController] Registration skipped: " + t); }

        // Grapple client input
        try { GrappleInputController.register(); } catch (Throwable t) { System.out.println("[GrappleInputController] Registration skipped: " + t); }
        // HUD overlays
        try { MinecraftForge.EVENT_BUS.register(new BlackCoffinChargeHud()); } catch (Throwable t) { System.out.println("[BlackCoffinChargeHud] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new BlackCoffinCooldownOverlay()); } catch (Throwable t) { System.out.println("[BlackCoffinCooldownOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new DragonFistCooldownOverlay()); } catch (Throwable t) { System.out.println("[DragonFistCooldownOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new GrappleCooldownOverlay()); } catch (Throwable t) { System.out.println("[GrappleCooldownOverlay] Registration skipped: " + t); }
        // Inventory layout Hex slot overlay
        HexSlotOverlay.register();

        try { MinecraftForge.EVENT_BUS.register(new InventorySortButtonClient()); } catch (Throwable t) { System.out.println("[InventorySortButton] Registration skipped: " + t); }

        // These overlays and HeldItemShimmerOverlay have no guard, so a failure in any constructor
        // stops init before the Shadow Fire, fractured and renderer steps.
        MinecraftForge.EVENT_BUS.register(new HexLightHudOverlay());
        MinecraftForge.EVENT_BUS.register(new HexChaoticHudOverlay());
        MinecraftForge.EVENT_BUS.register(new VoidOrbHudOverlay());
        MinecraftForge.EVENT_BUS.register(new DarkfirePillHudOverlay());
        MinecraftForge.EVENT_BUS.register(new SwirlyOrbHudOverlay());
        MinecraftForge.EVENT_BUS.register(new PerfectCoreHudOverlay());
        MinecraftForge.EVENT_BUS.register(new FirePillHudOverlay());
        MinecraftForge.EVENT_BUS.register(new HeldItemShimmerOverlay());
        // Shadow Fire stitch + Shadow Burn client FX
        try {
            // The fx is built before anything is registered, so a constructor failure also skips
            // ShadowFireStitch. The same fx object is then registered on both buses.
            ShadowBurnClientFX fx = new ShadowBurnClientFX();
            MinecraftForge.EVENT_BUS.register(new ShadowFireStitch());
            MinecraftForge.EVENT_BUS.register(fx);
            FMLCommonHandler.instance().bus().register(fx);
        } catch (Throwable ignored) {
        }

        // Fractured system client bootstrap
        com.example.examplemod.client.fractured.FracturedClientBootstrap.init();

        // These bindings run last, and only if every unguarded step above completed.
        RenderingRegistry.registerEntityRenderingHandler(
            EntityHexBlast.class, new RenderHexBlast()
        );

        RenderingRegistry.registerEntityRenderingHandler(
            EntityHexDragon.class, new RenderHexDragon()
        );
    }
}
