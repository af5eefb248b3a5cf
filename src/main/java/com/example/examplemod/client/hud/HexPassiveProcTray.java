package com.example.examplemod.client.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

/**
 * Shared tray for the passive HUD blocks: each caller takes the next free lane at the right edge, stacked top
 * down; the lanes are freed once a frame.
 */
public final class HexPassiveProcTray {
    private static final int TOP = 6;
    private static final int GAP = 4;
    private static final int MARGIN = 6;

    private static ScaledResolution frame;
    private static int used;

    private HexPassiveProcTray() {}

    public static int allocTopY(Minecraft mc, RenderGameOverlayEvent.Post event, EntityPlayer player, int blockH) {
        // Every element event of one frame carries the same resolution.
        ScaledResolution res = event == null ? null : event.resolution;
        if (res == null || res != frame) {
            frame = res;
            used = 0;
        }
        int y = TOP + used;
        used += Math.max(0, blockH) + GAP;
        return y;
    }

    public static int baseX(ScaledResolution sr, int barW) {
        return sr.func_78326_a() - barW - MARGIN;
    }
}
