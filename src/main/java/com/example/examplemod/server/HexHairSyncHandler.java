/*
 * Forwards three server-side player events (login, respawn, and one player starting to track
 * another) to HexHairAPI and HexTailAPI so hair and tail data reach clients. Each handler drops
 * null events and any player that is not an EntityPlayerMP, then calls the hair API before the
 * tail API.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexHairAPI;
import com.example.examplemod.api.HexTailAPI;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

public class HexHairSyncHandler {

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event == null || !(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP viewer = (EntityPlayerMP) event.player;

        // Runs before any sync call, so whatever it applies to the player is in place when the
        // syncs below send data.
        HexHairAPI.applyLoginPersist(viewer);
        HexHairAPI.syncAllTo(viewer);
        HexHairAPI.sync(viewer);

        HexTailAPI.syncAllTo(viewer);
        HexTailAPI.sync(viewer);
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event == null || !(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;

        // Respawn repeats the login syncs but skips applyLoginPersist.
        HexHairAPI.syncAllTo(player);
        HexHairAPI.sync(player);

        HexTailAPI.syncAllTo(player);
        HexTailAPI.sync(player);
    }

    @SubscribeEvent
    public void onStartTracking(net.minecraftforge.event.entity.player.PlayerEvent.StartTracking event) {
        if (event == null) return;
        if (!(event.entityPlayer instanceof EntityPlayerMP)) return;
        // Non-player targets are skipped, so only player-to-player tracking triggers a sync of the
        // target's hair and tail to the tracking player.
        if (!(event.target instanceof EntityPlayer)) return;

        HexHairAPI.syncTo((EntityPlayerMP) event.entityPlayer, (EntityPlayer) event.target);
        HexTailAPI.syncTo((EntityPlayerMP) event.entityPlayer, (EntityPlayer) event.target);
    }
}
