/*
 * Server-to-client packet that describes one coffin effect: a world position, three size values
 * and four phase lengths in ticks. Its handler acts only on the client. It fetches the client
 * object through FMLClientHandler by reflection and queues a task that passes all ten fields to
 * BlackCoffinRenderer.addInstance, which is also looked up by name. Failures while scheduling or
 * calling the renderer are printed and swallowed.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

/**
 * 黑棺棺桶渲染包（Server → Client）。
 *
 * <p>携带棺桶外观参数，客户端 Handler 反射到
 * {@code BlackCoffinRenderer.addInstance(...)} 添加一个新实例。</p>
 *
 * <p>设计要点：</p>
 * <ul>
 *   <li>单包自含：字段无依赖。</li>
 *   <li>反射转发：避免服务端类加载期强引用客户端类
 *       （客户端类加载在 dedicated server 上会 NoClassDefFoundError）。</li>
 * </ul>
 */
public class PacketBlackCoffinFX implements IMessage {

    /**
     * Effect position in world coordinates.
     */
    public double x, y, z;
    /**
     * Size values, forwarded as floats in this order.
     */
    public float  halfWidth, halfDepth, height;
    /**
     * Phase lengths in ticks, forwarded in this order; the renderer decides what they mean.
     */
    public int    formTicks, sealTicks, postSealTicks, burstTicks;

    public PacketBlackCoffinFX() { /* required by Forge */ }

    public PacketBlackCoffinFX(double x, double y, double z,
                               float halfWidth, float halfDepth, float height,
                               int formTicks, int sealTicks, int postSealTicks, int burstTicks) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.halfWidth = halfWidth;
        this.halfDepth = halfDepth;
        this.height = height;
        this.formTicks = formTicks;
        this.sealTicks = sealTicks;
        this.postSealTicks = postSealTicks;
        this.burstTicks = burstTicks;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Wire layout is three doubles (24 bytes), three floats (12) and four ints (16), 52 bytes
        // in total; fromBytes reads the same order.
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(halfWidth);
        buf.writeFloat(halfDepth);
        buf.writeFloat(height);
        buf.writeInt(formTicks);
        buf.writeInt(sealTicks);
        buf.writeInt(postSealTicks);
        buf.writeInt(burstTicks);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.halfWidth = buf.readFloat();
        this.halfDepth = buf.readFloat();
        this.height = buf.readFloat();
        this.formTicks = buf.readInt();
        this.sealTicks = buf.readInt();
        this.postSealTicks = buf.readInt();
        this.burstTicks = buf.readInt();
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinFX, IMessage> {

        @Override
        public IMessage onMessage(final PacketBlackCoffinFX msg, MessageContext ctx) {
            // Ignores the packet unless it arrives on the client side.
            if (ctx == null || ctx.side != Side.CLIENT) return null;
            try {
                final Object mc = getClientMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    @Override public void run() {
                        try {
                            Class<?> renderer = Class.forName("com.example.examplemod.client.fxrender.BlackCoffinRenderer");
                            // The parameter list must match addInstance exactly (three doubles,
                            // three floats, four ints); otherwise the lookup throws and the error
                            // is logged.
                            renderer.getMethod("addInstance",
                                    double.class, double.class, double.class,
                                    float.class, float.class, float.class,
                                    int.class, int.class, int.class, int.class)
                                    .invoke(null,
                                            msg.x, msg.y, msg.z,
                                            msg.halfWidth, msg.halfDepth, msg.height,
                                            msg.formTicks, msg.sealTicks, msg.postSealTicks, msg.burstTicks);
                        } catch (Throwable t) {
                            System.out.println("[BlackCoffinFX] addInstance failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[BlackCoffinFX] scheduling failed: " + t);
                t.printStackTrace();
            }
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Scheduler lookup falls back from func_152344_a to addScheduledTask; if both fail, the
         * task runs immediately on this thread.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            final Class<?> mcCls = mc.getClass();
            try {
                mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
                return;
            } catch (Throwable ignored) {}
            try {
                mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
            } catch (Throwable ignored) {
                task.run();
            }
        }
    }
}
