/*
 * Sends the Dragon Fist Rush window from the server to the client's overlay: remaining ticks, max
 * ticks and an attack method number. The constructors clamp remaining to at least 0 and max to at
 * least 1, and the attack method defaults to 1. fromBytes also accepts an eight-byte payload that
 * lacks the attack method and then uses 1. The handler queues a reflective call to the overlay's
 * static syncRushWindow on the client thread, and it prints and swallows any failure.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketDragonFistRushWindowSync implements IMessage {
    public int remainingTicks;
    public int maxTicks;
    /**
     * Neither clamped nor validated, so any int passes through to the overlay.
     */
    public int attackMethod;

    public PacketDragonFistRushWindowSync() {
    }

    public PacketDragonFistRushWindowSync(int remainingTicks, int maxTicks) {
        // Two-argument form, so (20, 60) gives remaining 20, max 60, attack method 1.
        this(remainingTicks, maxTicks, 1);
    }

    public PacketDragonFistRushWindowSync(int remainingTicks, int maxTicks, int attackMethod) {
        this.remainingTicks = Math.max(0, remainingTicks);
        this.maxTicks = Math.max(1, maxTicks);
        this.attackMethod = attackMethod;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.remainingTicks = buf.readInt();
        this.maxTicks = buf.readInt();
        // A 12-byte payload yields the sent method and an 8-byte one falls back to 1; toBytes
        // always writes all 12.
        if (buf.readableBytes() >= 4) {
            this.attackMethod = buf.readInt();
        } else {
            this.attackMethod = 1;
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.remainingTicks);
        buf.writeInt(this.maxTicks);
        buf.writeInt(this.attackMethod);
    }

    public static class Handler implements IMessageHandler<PacketDragonFistRushWindowSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketDragonFistRushWindowSync msg, MessageContext ctx) {
            try {
                // A missing context or side, or a non-client side, drops the message; an exception
                // from the check does the same.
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

                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> overlay = Class.forName("com.example.examplemod.client.hud.DragonFistCooldownOverlay");
                            // The int order (remaining, max, attackMethod) must match the
                            // overlay's syncRushWindow signature.
                            overlay.getMethod("syncRushWindow", int.class, int.class, int.class)
                                    .invoke(null, msg.remainingTicks, msg.maxTicks, msg.attackMethod);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Dragon Fist Rush active HUD packet failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Dragon Fist Rush active HUD scheduling failed: " + t);
                t.printStackTrace();
            }

            return null;
        }

        /**
         * Calls the static instance() on the FML client handler, then getClient(); any reflective
         * failure goes to the caller's catch.
         */
        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a, then addScheduledTask; if both throw, the task runs at once on the
         * current thread.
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
