/*
 * Opens the hair colour screen, handing every synced hair setting to the GuiHexHairColor
 * constructor.
 */
package com.example.examplemod.client;

import com.example.examplemod.client.gui.GuiHexHairColor;

import net.minecraft.client.Minecraft;

/** Opens the hair colour screen for PacketHexHairGuiOpen (reached by reflection, on the client thread). */
public final class HexHairGuiHooks {
    private HexHairGuiHooks() {}

    public static void openColorGui(boolean enabled, boolean persist, String mode, int color, int color2, int color3,
                                    int color4, String overlayMode, String overlayAxis, int splitPct, int gradientSteps,
                                    String animMode, int animSpeedPct) {
        // Displaying the screen replaces any screen already open. The arguments are positional, so
        // their order must match the GuiHexHairColor constructor's.
        Minecraft.func_71410_x().func_147108_a(new GuiHexHairColor(enabled, persist, mode, color, color2, color3, color4,
                overlayMode, overlayAxis, splitPct, gradientSteps, animMode, animSpeedPct));
    }
}
