/*
 * Asks the atlas being stitched to register three sprites and keeps the returned icons in static
 * fields for renderers to read; they stay null until the first matching stitch and are replaced on
 * each later one.
 */
package com.example.examplemod.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.util.IIcon;
import net.minecraftforge.client.event.TextureStitchEvent;

/**
 * Registers the Shadow Fire and blackflame sprites on the block atlas.
 */
public class ShadowFireStitch {
    public static IIcon SHADOW_FIRE_0;
    public static IIcon SHADOW_FIRE_1;
    public static IIcon BLACKFLAME;

    @SubscribeEvent
    public void onStitch(TextureStitchEvent.Pre event) {
        // Only the atlas whose type number is 0 gets these sprites; any other atlas returns
        // without changes.
        if (event == null || event.map == null || event.map.func_130086_a() != 0) return;
        SHADOW_FIRE_0 = event.map.func_94245_a("hexcolortext:shadow_fire_layer_0");
        SHADOW_FIRE_1 = event.map.func_94245_a("hexcolortext:shadow_fire_layer_1");
        BLACKFLAME = event.map.func_94245_a("hexcolortext:blackflame");
    }
}
