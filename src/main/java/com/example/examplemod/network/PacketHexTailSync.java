/*
 * Sends one player's tail settings, keyed by a uuid string, from server to client, where Handler
 * forwards them to HexHairHooks.applyClientTailSync on the client thread. The wire order is uuid,
 * enabled, the four colors, forceArcosian, syncedRace, forcedRootName, then the overlay group
 * ending in gradientSteps. toBytes, fromBytes and the fourteen-parameter reflective signature all
 * follow that order. Strings are a 4-byte length followed by UTF-8 bytes. Unlike the hair packets,
 * a null overlayMode defaults to "solid".
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class PacketHexTailSync implements IMessage {

    /**
     * Shared charset for writeString and readString.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Never null after construction or decoding; it may be empty.
     */
    public String uuid;

    // Tail toggle
    public boolean enabled;

    // Tail colors
    public int color;
    public int color2;
    public int color3;
    public int color4;

    // Arcosian override
    public boolean forceArcosian;
    /**
     * Sent as a plain int between forceArcosian and forcedRootName, and stored as given with no
     * range check.
     */
    public int syncedRace;

    // Forced root name override
    public String forcedRootName;

    // Multi color override
    public String overlayMode;
    public String overlayAxis;
    /**
     * On the wire after overlayAxis and before splitPct, a different position from the hair sync
     * packet's multiSeed.
     */
    public int multiSeed;
    public int splitPct;
    public int gradientSteps;

    public PacketHexTailSync() {}

    public PacketHexTailSync(
        String uuid,
        boolean enabled,
        int color, int color2, int color3, int color4,
        boolean forceArcosian, int syncedRace, String forcedRootName,
        String overlayMode, String overlayAxis, int multiSeed, int splitPct, int gradientSteps
    ) {
        // Null strings become defaults: uuid and forcedRootName become "", overlayMode becomes
        // "solid" and overlayAxis "back". Ints and booleans are kept as passed.
        this.uuid = uuid == null ? "" : uuid;
        this.enabled = enabled;

        this.color = color;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;

        this.forceArcosian = forceArcosian;
        this.syncedRace = syncedRace;
        this.forcedRootName = forcedRootName == null ? "" : forcedRootName;

        this.overlayMode = overlayMode == null ? "solid" : overlayMode;
        this.overlayAxis = overlayAxis == null ? "back" : overlayAxis;
        this.multiSeed = multiSeed;
        this.splitPct = splitPct;
        this.gradientSteps = gradientSteps;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Must read in the same order toBytes writes. With an empty uuid and forcedRootName,
        // overlayMode "solid" and overlayAxis "back", a message is 59 bytes: 2 boolean bytes, 25
        // string bytes (four lengths plus 5 and 4 bytes of text) and eight ints.
        this.uuid = readString(buf);
        this.enabled = buf.readBoolean();

        this.color = buf.readInt();
        this.color2 = buf.readInt();
        this.color3 = buf.readInt();
        this.color4 = buf.readInt();

        this.forceArcosian = buf.readBoolean();
        this.syncedRace = buf.readInt();
        this.forcedRootName = readString(buf);

        // Decoded empty strings stay empty here, because the "solid" and "back" defaults apply
        // only in the constructor.
        this.overlayMode = readString(buf);
        this.overlayAxis = readString(buf);
        this.multiSeed = buf.readInt();
        this.splitPct = buf.readInt();
        this.gradientSteps = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        writeString(buf, this.uuid);
        buf.writeBoolean(this.enabled);

        buf.writeInt(this.color);
        buf.writeInt(this.color2);
        buf.writeInt(this.color3);
        buf.writeInt(this.color4);

        buf.writeBoolean(this.forceArcosian);
        buf.writeInt(this.syncedRace);
        writeString(buf, this.forcedRootName);

        writeString(buf, this.overlayMode);
        writeString(buf, this.overlayAxis);
        buf.writeInt(this.multiSeed);
        buf.writeInt(this.splitPct);
        buf.writeInt(this.gradientSteps);
    }

    private static void writeString(ByteBuf buf, String s) {
        // A null string writes the same single 0 length as "".
        byte[] b = (s == null ? "" : s).getBytes(UTF8);
        buf.writeInt(b.length);
        buf.writeBytes(b);
    }

    private static String readString(ByteBuf buf) {
        int len = buf.readInt();
        // Non-positive lengths give "" and consume only the length int.
        if (len <= 0) return "";
        // The count is checked against the bytes left, so a bad length throws
        // IndexOutOfBoundsException before the array is allocated.
        if (len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + len + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] b = new byte[len];
        buf.readBytes(b);
        return new String(b, UTF8);
    }

    public static class Handler implements IMessageHandler<PacketHexTailSync, IMessage> {

        @Override
        public IMessage onMessage(final PacketHexTailSync msg, MessageContext ctx) {
            // Only act on the client.
            try {
                // Messages seen outside the client side, or with no side, are dropped with no
                // reply.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            } catch (Throwable ignored) {
                return null;
            }

            try {
                // A null client ends handling without applying anything.
                final Object mc = getClientMinecraft();
                if (mc == null) return null;

                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses the same hook class as the hair sync. applyClientTailSync is
                            // found by its fourteen parameter types, so the argument list must
                            // keep this order.
                            Class<?> hooks = Class.forName("com.example.examplemod.client.HexHairHooks");
                            hooks.getMethod(
                                "applyClientTailSync",
                                String.class,
                                boolean.class,
                                int.class, int.class, int.class, int.class,
                                boolean.class, int.class, String.class,
                                String.class, String.class, int.class, int.class, int.class
                            ).invoke(null,
                                msg.uuid,
                                msg.enabled,
                                msg.color, msg.color2, msg.color3, msg.color4,
                                msg.forceArcosian, msg.syncedRace, msg.forcedRootName,
                                msg.overlayMode, msg.overlayAxis, msg.multiSeed, msg.splitPct, msg.gradientSteps
                            );
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Tail sync failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                // Failures before the task is queued end up here and are only logged.
                System.out.println("[HexColorText] Tail sync scheduling failed: " + t);
                t.printStackTrace();
            }
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class<?> mcCls = mc.getClass();
            // Prefer SRG name, fall back to MCP name so this works in dev/obfuscated envs.
            try {
                // Tries func_152344_a, then addScheduledTask, and as a last step runs the task on
                // the current thread.
                Method m = mcCls.getMethod("func_152344_a", Runnable.class);
                m.invoke(mc, task);
                return;
            } catch (Throwable ignored) {}
            try {
                Method m = mcCls.getMethod("addScheduledTask", Runnable.class);
                m.invoke(mc, task);
                return;
            } catch (Throwable ignored) {}

            // If scheduling fails, run directly (best-effort).
            task.run();
        }
    }
}
