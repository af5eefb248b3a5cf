/*
 * Listens for config-change events and, only for mod id "hexcolortext", reloads values into
 * ModConfig and then saves them when needed.
 */
package com.example.examplemod.client;

import com.example.examplemod.ModConfig;

import cpw.mods.fml.client.event.ConfigChangedEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

public class ClientConfigReload {
    @SubscribeEvent
    public void onConfigChanged(ConfigChangedEvent.OnConfigChangedEvent e) {
        if ("hexcolortext".equals(e.modID)) {
            ModConfig.syncFromConfig();
            ModConfig.saveIfNeeded();
        }
    }
}
