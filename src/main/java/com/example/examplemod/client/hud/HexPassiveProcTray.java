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
    /** The widest title a block draws at baseX (Darkfire's tray line); the lane holds it, not only the bar. */
    private static final String WIDEST_TITLE = "Darkfire: Cinder Weakness";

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
        Minecraft mc = Minecraft.func_71410_x();
        // +1 for the text shadow
        int textW = mc == null || mc.field_71466_p == null ? 0 : mc.field_71466_p.func_78256_a(WIDEST_TITLE) + 1;
        return sr.func_78326_a() - Math.max(barW, textW) - MARGIN;
    }
}
