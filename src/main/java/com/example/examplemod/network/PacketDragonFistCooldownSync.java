/*
 * Sends a Dragon Fist cooldown, tagged with a method string, from the server to the client's
 * cooldown overlay. The constructors normalize the values: a null method becomes "normal",
 * remaining ticks are at least 0 and max ticks at least 1. fromBytes does not repeat those checks.
 * The string travels as a four-byte byte count followed by its UTF-8 bytes, handled by the private
 * writeString and readString pair, and the two ints follow it. On the client the handler logs
 * receipt while DEBUG is set, queues a reflective call to the overlay's static syncCooldown, and
 * prints and swallows any failure.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

public class PacketDragonFistCooldownSync implements IMessage {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Set to true, so every received packet and every successful overlay update is printed to
     * standard output.
     */
    private static final boolean DEBUG = true;
    public String method;
    public int remainingTicks;
    public int maxTicks;

    public PacketDragonFistCooldownSync() {
    }

    public PacketDragonFistCooldownSync(int remainingTicks, int maxTicks) {
        // Defaults the method, so (30, 100) becomes method "normal", remaining 30, max 100.
        this("normal", remainingTicks, maxTicks);
    }

    public PacketDragonFistCooldownSync(String method, int remainingTicks, int maxTicks) {
        this.method = method == null ? "normal" : method;
        // Clamps the values: remainingTicks -5 becomes 0 and maxTicks 0 becomes 1, so no packet
        // built here carries a zero max.
        this.remainingTicks = Math.max(0, remainingTicks);
        this.maxTicks = Math.max(1, maxTicks);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.method = readString(buf);
        this.remainingTicks = buf.readInt();
        this.maxTicks = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        writeString(buf, this.method);
        buf.writeInt(this.remainingTicks);
        buf.writeInt(this.maxTicks);
    }

    private static void writeString(ByteBuf buf, String s) {
        // A null string is written as length 0 with no bytes, and readString turns that back into
        // "" rather than null. The length counts encoded bytes, not characters.
        byte[] data = (s == null ? "" : s).getBytes(UTF8);
        buf.writeInt(data.length);
        buf.writeBytes(data);
    }

    private static String readString(ByteBuf buf) {
        int len = buf.readInt();
        // A length of zero or below yields an empty string and consumes no further bytes.
        if (len <= 0) {
            return "";
        }
        // A length larger than the remaining readable bytes throws before the array is allocated,
        // so the read never runs past the buffer.
        if (len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + len + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] data = new byte[len];
        buf.readBytes(data);
        return new String(data, UTF8);
    }

    public static class Handler implements IMessageHandler<PacketDragonFistCooldownSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketDragonFistCooldownSync msg, MessageContext ctx) {
            try {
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

                // Printed before scheduling, so the receive line appears even when the overlay
                // call later fails.
                if (PacketDragonFistCooldownSync.DEBUG) {
                    System.out.println("[HexColorText][DF CD] packet recv method=" + msg.method
                            + " rem=" + msg.remainingTicks + " max=" + msg.maxTicks);
                }
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> overlay = Class.forName("com.example.examplemod.client.hud.DragonFistCooldownOverlay");
                            // The argument order (method, remaining, max) must match the overlay's
                            // syncCooldown signature, or getMethod throws and the failure is
                            // printed.
                            overlay.getMethod("syncCooldown", String.class, int.class, int.class)
                                    .invoke(null, msg.method, msg.remainingTicks, msg.maxTicks);
                            if (PacketDragonFistCooldownSync.DEBUG) {
                                System.out.println("[HexColorText][DF CD] packet applied to overlay");
                            }
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Dragon Fist cooldown HUD packet failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Dragon Fist cooldown HUD scheduling failed: " + t);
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
