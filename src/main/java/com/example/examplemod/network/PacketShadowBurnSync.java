/*
 * Carries an entity id and its Shadow Burn tick count from the server to the client, and hands
 * them to the client effects class. The Handler accepts the message only on the client side. It
 * reaches the Minecraft client and the effects class purely by reflection. It then queues the
 * update onto the client thread, or runs it inline if no scheduler method is found.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;

/**
 * Shadow Burn ticks of one entity (Server → Client); ticks 0 = cleared.
 */
public class PacketShadowBurnSync implements IMessage {
    /**
     * Network entity id; it is resolved by ShadowBurnClientFX.setTicks, not here.
     */
    public int entityId;
    public int ticks;

    public PacketShadowBurnSync() {}

    public PacketShadowBurnSync(int entityId, int ticks) {
        this.entityId = entityId;
        this.ticks = ticks;
    }

    /**
     * Read order must match toBytes: id first, then ticks, 8 bytes in all.
     */
    @Override public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        ticks    = buf.readInt();
    }

    @Override public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeInt(ticks);
    }

    public static class Handler implements IMessageHandler<PacketShadowBurnSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketShadowBurnSync msg, MessageContext ctx) {
            try {
                // Drops the message on the server side or when the context is missing; any error
                // raised here also drops it.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            } catch (Throwable ignored) {
                return null;
            }

            try {
                final Object mc = getClientMinecraft();
                if (mc == null) return null;

                runOnClientThread(mc, new Runnable() {
                    @Override public void run() {
                        try {
                            // 反射转发到客户端专属类，避免服务端加载客户端类。
                            Class<?> fx = Class.forName("com.example.examplemod.client.fx.ShadowBurnClientFX");
                            // setTicks is a static method taking (entityId, ticks). Any failure is
                            // logged and the update is lost.
                            fx.getMethod("setTicks", int.class, int.class)
                                    .invoke(null, msg.entityId, msg.ticks);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Shadow Burn sync packet failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Shadow Burn sync scheduling failed: " + t);
                t.printStackTrace();
            }
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            // Resolved by name so that this handler never links directly against client-only
            // classes.
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            final Class<?> mcCls = mc.getClass();
            try {
                // Tries func_152344_a first, then addScheduledTask. If both lookups or calls fail,
                // the task runs on the calling thread.
                Method m = mcCls.getMethod("func_152344_a", Runnable.class);
                m.invoke(mc, task);
                return;
            } catch (Throwable ignored) {}
            try {
                Method m = mcCls.getMethod("addScheduledTask", Runnable.class);
                m.invoke(mc, task);
            } catch (Throwable ignored) {
                task.run();
            }
        }
    }
}
