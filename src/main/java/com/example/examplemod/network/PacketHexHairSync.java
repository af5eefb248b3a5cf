/*
 * Carries one player's full hair state, keyed by a uuid string, from server to client. On the
 * client, Handler passes every field to HexHairHooks.applyClientSync on the client thread. toBytes
 * and fromBytes walk the fields in the same fixed order, which differs from the GUI-open packet:
 * animation fields come before overlay fields, and overrideCode is last. Strings use a 4-byte
 * length prefix followed by UTF-8 bytes. The decoded fields, their wire order and the
 * seventeen-parameter reflective signature in Handler must stay aligned. A mismatch either garbles
 * decoding or makes the hook lookup throw, which Handler only logs.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

/**
 * Hair snapshot sync for one player, applied on the client.
 */
public class PacketHexHairSync implements IMessage {

    /**
     * Used by both string helpers so encoding and decoding agree.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Kept as text on the wire. It is never null after construction or decoding, but it may be
     * empty.
     */
    public String uuid;
    public boolean enabled;
    public String mode;

    public int back;
    public int front;

    public int color;
    public int color2;
    public int color3;
    public int color4;

    public int multiSeed;

    public String animMode;
    public int animSpeedPct;

    public String overlayMode;
    public String overlayAxis;

    public int splitPct;
    public int gradientSteps;

    /**
     * Last field on the wire; it becomes an empty string when built with null.
     */
    public String overrideCode;

    public PacketHexHairSync() {}

    public PacketHexHairSync(
        String uuid,
        boolean enabled,
        String mode,
        int back,
        int front,
        int color,
        int color2,
        int color3,
        int color4,
        int multiSeed,
        String animMode,
        int animSpeedPct,
        String overlayMode,
        String overlayAxis,
        int splitPct,
        int gradientSteps,
        String overrideCode
    ) {
        // Nulls are replaced here: uuid and overrideCode by "", mode and animMode by "off",
        // overlayMode by "off" and overlayAxis by "back". The int fields are stored as given, with
        // no range check.
        this.uuid = uuid == null ? "" : uuid;
        this.enabled = enabled;
        this.mode = mode == null ? "off" : mode;
        this.back = back;
        this.front = front;
        this.color = color;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.multiSeed = multiSeed;
        this.animMode = animMode == null ? "off" : animMode;
        this.animSpeedPct = animSpeedPct;

        this.overlayMode = overlayMode == null ? "off" : overlayMode;
        this.overlayAxis = overlayAxis == null ? "back" : overlayAxis;
        this.splitPct = splitPct;
        this.gradientSteps = gradientSteps;

        this.overrideCode = overrideCode == null ? "" : overrideCode;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        uuid = readString(buf);
        enabled = buf.readBoolean();
        mode = readString(buf);
        back = buf.readInt();
        front = buf.readInt();
        color = buf.readInt();
        color2 = buf.readInt();
        color3 = buf.readInt();
        color4 = buf.readInt();
        multiSeed = buf.readInt();
        animMode = readString(buf);
        animSpeedPct = buf.readInt();

        overlayMode = readString(buf);
        overlayAxis = readString(buf);
        splitPct = buf.readInt();
        gradientSteps = buf.readInt();

        overrideCode = readString(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        writeString(buf, uuid);
        buf.writeBoolean(enabled);
        writeString(buf, mode);
        buf.writeInt(back);
        buf.writeInt(front);
        buf.writeInt(color);
        buf.writeInt(color2);
        buf.writeInt(color3);
        buf.writeInt(color4);
        buf.writeInt(multiSeed);
        writeString(buf, animMode);
        buf.writeInt(animSpeedPct);

        writeString(buf, overlayMode);
        writeString(buf, overlayAxis);
        buf.writeInt(splitPct);
        buf.writeInt(gradientSteps);

        writeString(buf, overrideCode);
    }

    private static void writeString(ByteBuf buf, String s) {
        // Null and "" both encode as a single 0 length with no bytes after it.
        byte[] data = (s == null ? "" : s).getBytes(UTF8);
        buf.writeInt(data.length);
        buf.writeBytes(data);
    }

    private static String readString(ByteBuf buf) {
        int len = buf.readInt();
        // Lengths of zero or below yield "" without reading further bytes, so a decoded field is
        // never null.
        if (len <= 0) return "";
        // An oversized length fails fast with an IndexOutOfBoundsException naming both counts,
        // before any byte array is allocated.
        if (len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + len + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] data = new byte[len];
        buf.readBytes(data);
        return new String(data, UTF8);
    }

    public static class Handler implements IMessageHandler<PacketHexHairSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketHexHairSync msg, MessageContext ctx) {
            // Only act on the client.
            try {
                // Server-side or missing contexts end here with no reply, and errors in the check
                // end handling the same way.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            } catch (Throwable ignored) {
                return null;
            }

            try {
                // Reached only on the client; a null client drops the sync silently.
                final Object mc = getClientMinecraft();
                if (mc == null) return null;

                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The hook class and its seventeen-parameter applyClientSync are
                            // resolved by name on every message. getMethod matches on parameter
                            // types alone, so the argument list must follow the field order
                            // exactly: a swapped pair of ints or strings would still resolve but
                            // pass the wrong values.
                            Class<?> hooks = Class.forName("com.example.examplemod.client.HexHairHooks");
                            hooks.getMethod(
                                "applyClientSync",
                                String.class,
                                boolean.class,
                                String.class,
                                int.class, int.class,
                                int.class, int.class, int.class, int.class,
                                int.class,
                                String.class, int.class,
                                String.class, String.class,
                                int.class, int.class,
                                String.class
                            ).invoke(null,
                                msg.uuid,
                                msg.enabled,
                                msg.mode,
                                msg.back, msg.front,
                                msg.color, msg.color2, msg.color3, msg.color4,
                                msg.multiSeed,
                                msg.animMode, msg.animSpeedPct,
                                msg.overlayMode, msg.overlayAxis,
                                msg.splitPct, msg.gradientSteps,
                                msg.overrideCode
                            );
                        } catch (Throwable t) {
                            // Lookup or invocation failures inside the scheduled task are printed
                            // with a stack trace and otherwise ignored.
                            System.out.println("[HexColorText] Hair sync failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                // Covers failure to obtain the client or to schedule the task.
                System.out.println("[HexColorText] Hair sync scheduling failed: " + t);
                t.printStackTrace();
            }
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            // Reaching FMLClientHandler through Class.forName means that class is only loaded when
            // a message arrives on this path.
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class<?> mcCls = mc.getClass();
            // Prefer SRG name, fall back to MCP name so this works in dev/obfuscated envs.
            try {
                // Tries func_152344_a first, then addScheduledTask. A failure in either, from the
                // lookup or the invoke, falls through to the next step.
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
