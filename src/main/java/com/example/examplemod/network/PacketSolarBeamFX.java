/*
 * Declares a client-bound message with its handler: both byte methods read and write nothing, and
 * the handler sends no reply.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Solar-ray light-pillar render packet (Server → Client): registered only, no payload or behaviour yet.
 */
public class PacketSolarBeamFX implements IMessage {

    /**
     * SimpleNetworkWrapper creates incoming messages through this no-argument constructor.
     */
    public PacketSolarBeamFX() {}

    @Override public void fromBytes(ByteBuf buf) {}

    @Override public void toBytes(ByteBuf buf) {}

    public static class Handler implements IMessageHandler<PacketSolarBeamFX, IMessage> {
        @Override
        public IMessage onMessage(PacketSolarBeamFX msg, MessageContext ctx) {
            return null;
        }
    }
}
