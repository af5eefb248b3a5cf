/*
 * Registers a FracturedKeyHandler on the FML bus and a FracturedHudOverlay on the Forge event bus,
 * and the inited flag makes any repeated init call do nothing.
 */
package com.example.examplemod.client.fractured;

import cpw.mods.fml.common.FMLCommonHandler;

import net.minecraftforge.common.MinecraftForge;

public final class FracturedClientBootstrap {
    private static boolean inited = false;

    private FracturedClientBootstrap() {}

    public static void init() {
        if (inited) return;
        inited = true;

        FMLCommonHandler.instance().bus().register(new FracturedKeyHandler());
        MinecraftForge.EVENT_BUS.register(new FracturedHudOverlay());
    }
}
