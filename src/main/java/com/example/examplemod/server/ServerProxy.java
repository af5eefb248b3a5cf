/*
 * In init, runs the CommonProxy setup, then registers a new ChatHexServer on the Forge event bus.
 */
package com.example.examplemod.server;

import com.example.examplemod.CommonProxy;

import net.minecraftforge.common.MinecraftForge;

public class ServerProxy extends CommonProxy {
    @Override
    public void init() {
        super.init();
        MinecraftForge.EVENT_BUS.register(new ChatHexServer());
    }
}
