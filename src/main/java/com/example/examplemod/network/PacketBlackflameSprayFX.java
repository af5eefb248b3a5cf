/*
 * Network message carrying the start and end points of a blackflame spray as six doubles. The
 * server builds it with the full constructor; the empty constructor lets the network code create
 * an instance before fromBytes fills it. On the client only, Handler locates the client through
 * reflection and queues a task on its thread. That task calls a static spawn method on the client
 * FX class with the two points. Every failure is caught and printed, and no reply is sent.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;

/**
 * Blackflame spray line from a start point to an end point (Server → Client).
 */
public class PacketBlackflameSprayFX implements IMessage {
    public double sx, sy, sz;
    public double ex, ey, ez;

    public PacketBlackflameSprayFX() {}

    public PacketBlackflameSprayFX(double sx, double sy, double sz, double ex, double ey, double ez) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
        this.ex = ex;
        this.ey = ey;
        this.ez = ez;
    }

    @Override public void fromBytes(ByteBuf buf) {
        // Reads in the same order toBytes writes: start x, y, z, then end x, y, z, 48 bytes in
        // all.
        sx = buf.readDouble();
        sy = buf.readDouble();
        sz = buf.readDouble();
        ex = buf.readDouble();
        ey = buf.readDouble();
        ez = buf.readDouble();
    }

    @Override public void toBytes(ByteBuf buf) {
        buf.writeDouble(sx);
        buf.writeDouble(sy);
        buf.writeDouble(sz);
        buf.writeDouble(ex);
        buf.writeDouble(ey);
        buf.writeDouble(ez);
    }

    public static class Handler implements IMessageHandler<PacketBlackflameSprayFX, IMessage> {
        @Override
        public IMessage onMessage(final PacketBlackflameSprayFX msg, MessageContext ctx) {
            try {
                // A missing context or any side other than the client drops the message; a throw
                // while checking is treated the same way.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            } catch (Throwable ignored) {
                return null;
            }

            try {
                final Object mc = getClientMinecraft();
                if (mc == null) return null;

                // The task captures msg, hence final, and runs later on the client thread.
                runOnClientThread(mc, new Runnable() {
                    @Override public void run() {
                        try {
                            // 反射转发到客户端专属类，避免服务端加载客户端类。
                            Class<?> fx = Class.forName("com.example.examplemod.client.fx.BlackflameSprayClientFX");
                            // spawn is found by its six double parameters, and the msg doubles are
                            // boxed to match for invoke.
                            fx.getMethod("spawn",
                                    double.class, double.class, double.class,
                                    double.class, double.class, double.class)
                                    .invoke(null, msg.sx, msg.sy, msg.sz, msg.ex, msg.ey, msg.ez);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Blackflame spray FX packet failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Blackflame spray FX scheduling failed: " + t);
                t.printStackTrace();
            }
            // Always returns null, so no reply message is sent.
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            // Everything is resolved by name, so this class links to no client class; the result
            // is the instance FMLClientHandler.getClient returns.
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            final Class<?> mcCls = mc.getClass();
            try {
                // Tries two method names for queuing a task, in turn; if neither can be found or
                // called, the task runs at once on the current thread.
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
