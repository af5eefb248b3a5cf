/*
 * Carries the full set of hair-color settings from the client and applies them to the sending
 * player on the server. The two constructors fill the fields, and toBytes and fromBytes move them
 * across in one fixed order. The Handler finds the server's task-scheduling method by reflection
 * so that apply runs on the main server thread. If no such method is found, apply runs directly
 * instead. apply either wipes everything through HexHairAPI.clear, or pushes each field through
 * its HexHairAPI setter and then syncs once.
 */
package com.example.examplemod.network;

import com.example.examplemod.api.HexHairAPI;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Hair settings edited in GuiHexHairColor (Client → Server).
 * Colors below 0 mean "unset".
 */
public class PacketHexHairColorApply implements IMessage {
    /**
     * When true, apply calls HexHairAPI.clear and ignores every other field.
     */
    public boolean clear;
    public boolean enabled;
    public boolean persist;
    /**
     * The full constructor never leaves mode, overlay, axis or anim null: a null falls back to
     * MODE_OFF, OVERLAY_OFF, AXIS_BACK or ANIM_OFF.
     */
    public String mode;
    /**
     * Any color below 0 makes apply clear that slot instead of setting it, so 0 and above are all
     * stored as real colors.
     */
    public int color1;
    public int color2;
    public int color3;
    public int color4;
    public String overlay;
    public String axis;
    /**
     * splitPct, steps and animSpeedPct are handed as they are to the HexHairAPI setters.
     */
    public int splitPct;
    public int steps;
    public String anim;
    public int animSpeedPct;
    /**
     * When true, apply asks HexHairAPI for a new multi-color seed; false keeps the current one.
     */
    public boolean rerollMultiSeed;

    /**
     * No-arg constructor for the network layer, which then fills the fields through fromBytes.
     */
    public PacketHexHairColorApply() {}

    /** Short form; the GUI uses (true, 0, false) for "Clear All". */
    public PacketHexHairColorApply(boolean clear, int color, boolean enabled) {
        // Only color1 is set; colors 2 to 4 are -1, so apply clears them. Mode is MODE_TWEAK when
        // enabled and MODE_OFF otherwise, and persist is always true. Example: (true, 0, false)
        // gives clear = true, so apply only runs HexHairAPI.clear.
        this(clear, enabled, true, enabled ? HexHairAPI.MODE_TWEAK : HexHairAPI.MODE_OFF,
                color, -1, -1, -1, HexHairAPI.OVERLAY_OFF, HexHairAPI.AXIS_BACK, 50, 6, HexHairAPI.ANIM_OFF, 100, false);
    }

    public PacketHexHairColorApply(boolean clear, boolean enabled, boolean persist, String mode,
                                   int c1, int c2, int c3, int c4,
                                   String overlay, String axis, int splitPct, int steps,
                                   String anim, int animSpeedPct, boolean rerollMultiSeed) {
        this.clear = clear;
        this.enabled = enabled;
        this.persist = persist;
        // Null strings are replaced here and again in toBytes, so every text slot in the stream
        // always holds a string.
        this.mode = mode == null ? HexHairAPI.MODE_OFF : mode;
        this.color1 = c1;
        this.color2 = c2;
        this.color3 = c3;
        this.color4 = c4;
        this.overlay = overlay == null ? HexHairAPI.OVERLAY_OFF : overlay;
        this.axis = axis == null ? HexHairAPI.AXIS_BACK : axis;
        this.splitPct = splitPct;
        this.steps = steps;
        this.anim = anim == null ? HexHairAPI.ANIM_OFF : anim;
        this.animSpeedPct = animSpeedPct;
        this.rerollMultiSeed = rerollMultiSeed;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Reads in exactly the order toBytes writes: three booleans, mode, four ints, overlay,
        // axis, two ints, anim, one int and a boolean. Changing only one side shifts every later
        // field.
        clear = buf.readBoolean();
        enabled = buf.readBoolean();
        persist = buf.readBoolean();
        mode = ByteBufUtils.readUTF8String(buf);
        color1 = buf.readInt();
        color2 = buf.readInt();
        color3 = buf.readInt();
        color4 = buf.readInt();
        overlay = ByteBufUtils.readUTF8String(buf);
        axis = ByteBufUtils.readUTF8String(buf);
        splitPct = buf.readInt();
        steps = buf.readInt();
        anim = ByteBufUtils.readUTF8String(buf);
        animSpeedPct = buf.readInt();
        rerollMultiSeed = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(clear);
        buf.writeBoolean(enabled);
        buf.writeBoolean(persist);
        ByteBufUtils.writeUTF8String(buf, mode == null ? HexHairAPI.MODE_OFF : mode);
        buf.writeInt(color1);
        buf.writeInt(color2);
        buf.writeInt(color3);
        buf.writeInt(color4);
        ByteBufUtils.writeUTF8String(buf, overlay == null ? HexHairAPI.OVERLAY_OFF : overlay);
        ByteBufUtils.writeUTF8String(buf, axis == null ? HexHairAPI.AXIS_BACK : axis);
        buf.writeInt(splitPct);
        buf.writeInt(steps);
        ByteBufUtils.writeUTF8String(buf, anim == null ? HexHairAPI.ANIM_OFF : anim);
        buf.writeInt(animSpeedPct);
        buf.writeBoolean(rerollMultiSeed);
    }

    public static class Handler implements IMessageHandler<PacketHexHairColorApply, IMessage> {
        /** Same reflective server-thread scheduling as PacketBlackCoffinCastRequest. */
        @Override
        public IMessage onMessage(final PacketHexHairColorApply msg, MessageContext ctx) {
            // The sender is the player bound to this server connection. Without a context or a
            // handler, the message is dropped.
            final EntityPlayerMP p = (ctx != null && ctx.getServerHandler() != null) ? ctx.getServerHandler().field_147369_b : null;
            if (p == null || msg == null) return null;

            try {
                Object server = FMLCommonHandler.instance().getMinecraftServerInstance();
                if (server != null) {
                    Method m = null;
                    // Looks up the Runnable scheduler under its readable name first, then under
                    // func_152344_a. Lookup failures are swallowed so that the next form can be
                    // tried.
                    try { m = server.getClass().getMethod("addScheduledTask", Runnable.class); } catch (Throwable ignored) {}
                    if (m == null) {
                        try { m = server.getClass().getMethod("func_152344_a", Runnable.class); } catch (Throwable ignored) {}
                    }
                    if (m != null) {
                        final Method mm = m;
                        mm.invoke(server, new Runnable() {
                            @Override
                            public void run() {
                                apply(p, msg);
                            }
                        });
                        return null;
                    }

                    // Last form tried: addScheduledTask taking a Callable. Each branch returns
                    // right after scheduling, so apply runs only once, on the server thread.
                    try { m = server.getClass().getMethod("addScheduledTask", Callable.class); } catch (Throwable ignored) {}
                    if (m != null) {
                        final Method mm = m;
                        mm.invoke(server, new Callable<Object>() {
                            @Override
                            public Object call() {
                                apply(p, msg);
                                return null;
                            }
                        });
                        return null;
                    }
                }
            } catch (Throwable ignored) {}

            // 兜底：无法调度时在当前线程直接处理。
            apply(p, msg);
            return null;
        }

        private static void apply(EntityPlayerMP p, PacketHexHairColorApply msg) {
            if (p == null || msg == null) return;
            // Clear returns early, so none of the setters or the closing enabled check run after
            // it.
            if (msg.clear) {
                HexHairAPI.clear(p); // clear() syncs itself
                return;
            }

            HexHairAPI.setEnabled(p, msg.enabled);
            HexHairAPI.setPersist(p, msg.persist);
            HexHairAPI.setMode(p, msg.mode);

            // Each of the four slots is handled on its own, so a message can set color1 while
            // clearing colors 2 to 4.
            if (msg.color1 < 0) HexHairAPI.clearColor(p); else HexHairAPI.setColor(p, msg.color1);
            if (msg.color2 < 0) HexHairAPI.clearColor2(p); else HexHairAPI.setColor2(p, msg.color2);
            if (msg.color3 < 0) HexHairAPI.clearColor3(p); else HexHairAPI.setColor3(p, msg.color3);
            if (msg.color4 < 0) HexHairAPI.clearColor4(p); else HexHairAPI.setColor4(p, msg.color4);

            HexHairAPI.setOverlayMode(p, msg.overlay);
            HexHairAPI.setOverlayAxis(p, msg.axis);
            HexHairAPI.setSplitPercent(p, msg.splitPct);
            HexHairAPI.setGradientSteps(p, msg.steps);
            HexHairAPI.setAnimMode(p, msg.anim);
            HexHairAPI.setAnimSpeedPercent(p, msg.animSpeedPct);
            if (msg.rerollMultiSeed) HexHairAPI.rerollMultiSeed(p);

            // The setters above switch hair back on (tweak); restore a chosen "off".
            if (!msg.enabled || HexHairAPI.MODE_OFF.equals(HexHairAPI.normalizeMode(msg.mode))) {
                // Runs when the player turned hair off, or when the mode normalizes to MODE_OFF.
                // For example, enabled = true with a mode that normalizes to off still ends
                // disabled.
                HexHairAPI.setEnabled(p, false);
            }

            // sync is called once, after the enabled fix-up, so the state sent out already
            // includes it.
            HexHairAPI.sync(p);
        }
    }
}
