/*
 * Sends the Black Coffin cooldown state from server to client as a mode name, remaining ticks and
 * maximum ticks. The client handler checks its side and logs the packet while DEBUG is on. It then
 * schedules a task on the client thread that calls BlackCoffinCooldownOverlay.syncCooldown by
 * reflection. The helpers work like those in the effect packets: FMLClientHandler is reached by
 * name, and scheduling falls back from func_152344_a to addScheduledTask to a direct run.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;

/**
 * 服务端推送的 Black Coffin 冷却状态（Server → Client）。
 */
public class PacketBlackCoffinCooldownSync implements IMessage {
    /** 冷却模式名，默认 normal。 */
    public String mode;
    /**
     * Ticks left on the cooldown, forwarded to the overlay unchanged.
     */
    public int    remainingTicks;
    /**
     * Full cooldown length; both tick values are sent as they are, with no range check.
     */
    public int    maxTicks;

    public PacketBlackCoffinCooldownSync() {}

    public PacketBlackCoffinCooldownSync(String mode, int remainingTicks, int maxTicks) {
        // A null mode becomes "normal", so the field set here is never null.
        this.mode = mode == null ? "normal" : mode;
        this.remainingTicks = remainingTicks;
        this.maxTicks = maxTicks;
    }

    @Override public void fromBytes(ByteBuf buf) {
        // The string read here is whatever the sender wrote; toBytes has already turned a null
        // mode into "normal".
        mode           = ByteBufUtils.readUTF8String(buf);
        remainingTicks = buf.readInt();
        maxTicks       = buf.readInt();
    }

    @Override public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, mode == null ? "normal" : mode);
        buf.writeInt(remainingTicks);
        buf.writeInt(maxTicks);
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinCooldownSync, IMessage> {
        /**
         * Constant true, so every received packet and every applied packet prints a line to
         * standard output.
         */
        private static final boolean DEBUG = true;
        @Override
        public IMessage onMessage(final PacketBlackCoffinCooldownSync msg, MessageContext ctx) {
            try {
                // A null context, a null side or a non-client side ends handling, and so does any
                // exception thrown by the check itself.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            } catch (Throwable ignored) {
                return null;
            }

            try {
                final Object mc = getClientMinecraft();
                if (mc == null) return null;

                if (DEBUG) {
                    System.out.println("[HexColorText][BC CD] packet recv mode=" + msg.mode
                            + " rem=" + msg.remainingTicks + " max=" + msg.maxTicks);
                }
                runOnClientThread(mc, new Runnable() {
                    @Override public void run() {
                        try {
                            // 反射转发到客户端专属类，实现服务端jar对客户端HUD类的硬依赖归零。
                            Class<?> overlay = Class.forName("com.example.examplemod.client.hud.BlackCoffinCooldownOverlay");
                            // Static method looked up with a (String, int, int) signature; a
                            // mismatch is caught and printed, not thrown.
                            overlay.getMethod("syncCooldown", String.class, int.class, int.class)
                                    .invoke(null, msg.mode, msg.remainingTicks, msg.maxTicks);
                            if (DEBUG) {
                                System.out.println("[HexColorText][BC CD] packet applied to overlay");
                            }
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Black Coffin cooldown HUD packet failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                // Reached when the client class cannot be found or scheduling throws.
                System.out.println("[HexColorText] Black Coffin cooldown HUD scheduling failed: " + t);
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
         * Same order as the other packets: func_152344_a, then addScheduledTask, then a direct
         * run.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            final Class<?> mcCls = mc.getClass();
            try {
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
