package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import io.netty.buffer.ByteBuf;

/**
 * Fractured orb action (Client → Server): registered only, no payload yet.
 * Also hands the channel to other packets (PacketOrbSelect.sendToServer).
 */
public class PacketFracturedAction implements IMessage {

    public PacketFracturedAction() {}

    /** Shared channel, initialised on first use; null means "don't send". */
    public static SimpleNetworkWrapper resolveNetWrapperForExternal() {
        if (HexFracNet.CHANNEL == null) {
            try {
                HexFracNet.init();
            } catch (Throwable t) {
                System.out.println("[HexColorText] HexFracNet init failed: " + t);
            }
        }
        return HexFracNet.CHANNEL;
    }

    @Override public void fromBytes(ByteBuf buf) {}

    @Override public void toBytes(ByteBuf buf) {}

    public static class Handler implements IMessageHandler<PacketFracturedAction, IMessage> {
        @Override
        public IMessage onMessage(PacketFracturedAction msg, MessageContext ctx) {
            return null;
        }
    }
}
