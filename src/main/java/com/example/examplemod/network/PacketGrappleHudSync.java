/*
 * Sends a grapple HUD state name, with remaining and max ticks, from the server to the client's
 * grapple cooldown overlay. The constructor turns a null state into "hold_cooldown" and clamps
 * remaining to at least 0 and max to at least 1. toBytes applies the same null default to a state
 * that was set directly. The string uses FML's ByteBufUtils UTF-8 helpers on both sides. The
 * client handler queues a reflective call to the overlay's static syncState and prints any
 * failure.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketGrappleHudSync implements IMessage {
    public String state;
    public int remainingTicks;
    public int maxTicks;

    public PacketGrappleHudSync() {
    }

    public PacketGrappleHudSync(String state, int remainingTicks, int maxTicks) {
        // Example: (null, -3, 0) becomes state "hold_cooldown", remaining 0, max 1.
        this.state = state == null ? "hold_cooldown" : state;
        this.remainingTicks = Math.max(0, remainingTicks);
        this.maxTicks = Math.max(1, maxTicks);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Must mirror toBytes: the string first, then the two ints.
        this.state = ByteBufUtils.readUTF8String(buf);
        this.remainingTicks = buf.readInt();
        this.maxTicks = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Defaults again because state is a public field that can be set to null after
        // construction; the ints are written as stored, without the constructor's clamping.
        ByteBufUtils.writeUTF8String(buf, this.state == null ? "hold_cooldown" : this.state);
        buf.writeInt(this.remainingTicks);
        buf.writeInt(this.maxTicks);
    }

    public static class Handler implements IMessageHandler<PacketGrappleHudSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketGrappleHudSync msg, MessageContext ctx) {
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
                            Class<?> overlay = Class.forName("com.example.examplemod.client.hud.GrappleCooldownOverlay");
                            // The state string is passed as received and is not checked against
                            // known names here.
                            overlay.getMethod("syncState", String.class, int.class, int.class)
                                    .invoke(null, msg.state, msg.remainingTicks, msg.maxTicks);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Grapple HUD packet failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Grapple HUD scheduling failed: " + t);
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
