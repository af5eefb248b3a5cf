/*
 * Carries a single integer level from the server to the client and hands it to a client-side API
 * method that is found by reflection. The handler drops the message unless the context reports the
 * client side. It then gets the client game instance through the FML client handler and queues a
 * task that calls the static sync method with the level. Every failure is printed and swallowed,
 * and the handler always returns null, so no reply is sent.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketBlackCoffinLevelSync implements IMessage {
    public int level;

    public PacketBlackCoffinLevelSync() {
    }

    public PacketBlackCoffinLevelSync(int level) {
        this.level = level;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Reads exactly the four bytes that toBytes writes, with no range check, so any int,
        // including a negative one, is passed on.
        this.level = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.level);
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinLevelSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketBlackCoffinLevelSync msg, MessageContext ctx) {
            try {
                // A missing context or side, or a non-client side, ends handling with no message;
                // the catch below turns any exception here into the same silent drop.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) {
                    return null;
                }
            } catch (Throwable ignored) {
                return null;
            }

            try {
                final Object mc = getClientMinecraft();
                if (mc == null) {
                    return null;
                }

                // msg is captured as final and its level is read only when the task runs, which
                // may be later on the client thread.
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> api = Class.forName("com.example.examplemod.api.HexBlackCoffinAPI");
                            api.getMethod("syncBlackCoffinLevelToClient", int.class).invoke(null, msg.level);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Black Coffin level sync failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Black Coffin level sync scheduling failed: " + t);
                t.printStackTrace();
            }

            return null;
        }

        /**
         * Calls the static instance() on the FML client handler, then getClient() on the result; a
         * missing class or method throws out to the caller's catch.
         */
        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a first, then addScheduledTask, each taking a Runnable; if both throw,
         * the task runs at once on the current thread.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class<?> mcCls = mc.getClass();
            try {
                mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
            } catch (Throwable ignored) {
                try {
                    mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
                } catch (Throwable ignored2) {
                    task.run();
                }
            }
        }
    }
}
