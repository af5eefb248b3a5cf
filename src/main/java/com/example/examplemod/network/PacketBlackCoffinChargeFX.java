/*
 * Server-to-client packet that asks the client renderer to start a charge or discharge effect for
 * a caster at an aim point. Constructors that omit the mode use MODE_CHARGE, and those that omit
 * the style use STYLE_NORMAL. On receipt, the handler fetches the client Minecraft object through
 * FMLClientHandler by reflection and queues a task on it. That task calls BlackCoffinRenderer's
 * static addDischargeInstance or addChargeInstance by name. Errors at either stage are printed and
 * swallowed, so they never leave onMessage as exceptions.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;

/**
 * 蓄力/放能粒子包（Server → Client）。
 *
 * <p>客户端 Handler 通过反射调用
 * {@code BlackCoffinRenderer.addChargeInstance / addDischargeInstance}。</p>
 *
 * <ul>
 * <li>{@code mode == MODE_CHARGE}：蓄力阶段，调用 {@code addChargeInstance}。</li>
 * <li>{@code mode == MODE_DISCHARGE}：放能阶段，调用 {@code addDischargeInstance}。</li>
 * </ul>
 */
public class PacketBlackCoffinChargeFX implements IMessage {

    /** 进入蓄力阶段。 */
    public static final byte MODE_CHARGE    = 0;
    /** 进入放能阶段。 */
    public static final byte MODE_DISCHARGE = 1;

    /** 普通基础蓄力视觉强度。 */
    public static final byte STYLE_NORMAL   = 0;

    /** 吟唱蓄力视觉强度。 */
    public static final byte STYLE_CHANT    = 1;

    /** 第三形态蓄力视觉强度。 */
    public static final byte STYLE_THIRDFORM = 2;

    /** 0=charge，1=discharge。 */
    public byte   mode;
    /**
     * Entity id of the caster, passed to the renderer unchanged.
     */
    public int    casterEntityId;
    /**
     * Aim point in world coordinates, sent as full doubles.
     */
    public double aimX, aimY, aimZ;
    /**
     * Tick count, forwarded to the renderer in both modes.
     */
    public int    castTicks;
    /** 仅 MODE_CHARGE 有效；MODE_DISCHARGE 忽略。 */
    public byte chargeStyle;

    /**
     * Needed so the receiving side can create an instance before fromBytes fills it.
     */
    public PacketBlackCoffinChargeFX() {}

    public PacketBlackCoffinChargeFX(int casterEntityId,
                                     double aimX, double aimY, double aimZ,
                                     int castTicks) {
        // Charge effect in the normal style.
        this(MODE_CHARGE, casterEntityId, aimX, aimY, aimZ, castTicks, STYLE_NORMAL);
    }

    public PacketBlackCoffinChargeFX(int casterEntityId,
                                     double aimX, double aimY, double aimZ,
                                     int castTicks, byte chargeStyle) {
        this(MODE_CHARGE, casterEntityId, aimX, aimY, aimZ, castTicks, chargeStyle);
    }

    public PacketBlackCoffinChargeFX(byte mode, int casterEntityId,
                                     double aimX, double aimY, double aimZ,
                                     int castTicks) {
        // Mode is given and the style defaults to STYLE_NORMAL; for MODE_DISCHARGE the handler
        // never reads the style.
        this(mode, casterEntityId, aimX, aimY, aimZ, castTicks, STYLE_NORMAL);
    }

    public PacketBlackCoffinChargeFX(byte mode, int casterEntityId,
                                     double aimX, double aimY, double aimZ,
                                     int castTicks, byte chargeStyle) {
        this.mode = mode;
        this.casterEntityId = casterEntityId;
        this.aimX = aimX;
        this.aimY = aimY;
        this.aimZ = aimZ;
        this.castTicks = castTicks;
        this.chargeStyle = chargeStyle;
    }

    /**
     * Wire layout is mode byte, int id, three doubles, int ticks and style byte: 1+4+24+4+1 = 34
     * bytes. fromBytes must read in this same order.
     */
    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(mode);
        buf.writeInt(casterEntityId);
        buf.writeDouble(aimX);
        buf.writeDouble(aimY);
        buf.writeDouble(aimZ);
        buf.writeInt(castTicks);
        buf.writeByte(chargeStyle);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        mode = buf.readByte();
        casterEntityId = buf.readInt();
        aimX = buf.readDouble();
        aimY = buf.readDouble();
        aimZ = buf.readDouble();
        castTicks = buf.readInt();
        chargeStyle = buf.readByte();
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinChargeFX, IMessage> {

        @Override
        public IMessage onMessage(final PacketBlackCoffinChargeFX msg, MessageContext ctx) {
            // Drops the packet unless this handler runs on the client; a missing context is
            // treated the same way.
            if (ctx == null || ctx.side != Side.CLIENT) return null;

            try {
                final Object mc = getClientMinecraft();
                if (mc == null) return null;

                runOnClientThread(mc, new Runnable() {
                    @Override public void run() {
                        try {
                            // Loaded by name at run time, so this class holds no compile-time link
                            // to the client-only renderer.
                            Class<?> renderer = Class.forName("com.example.examplemod.client.fxrender.BlackCoffinRenderer");
                            // Only MODE_DISCHARGE selects the discharge call; any other byte, such
                            // as 0 or an unexpected 5, goes to the charge branch.
                            if (msg.mode == MODE_DISCHARGE) {
                                renderer.getMethod("addDischargeInstance",
                                        int.class, double.class, double.class, double.class, int.class)
                                        .invoke(null, msg.casterEntityId, msg.aimX, msg.aimY, msg.aimZ, msg.castTicks);
                            } else {
                                // The charge call takes one extra byte parameter, the style. The
                                // getMethod signature must match the renderer exactly, or the
                                // lookup throws and the catch below prints the error.
                                renderer.getMethod("addChargeInstance",
                                        int.class, double.class, double.class, double.class, int.class, byte.class)
                                        .invoke(null, msg.casterEntityId, msg.aimX, msg.aimY, msg.aimZ, msg.castTicks, msg.chargeStyle);
                            }
                        } catch (Throwable t) {
                            System.out.println("[BlackCoffinChargeFX] client FX failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[BlackCoffinChargeFX] scheduling failed: " + t);
                t.printStackTrace();
            }

            return null;
        }

        /**
         * Reaches FMLClientHandler by name; if the class is absent this throws, and onMessage
         * catches it.
         */
        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a first, then addScheduledTask; if both the lookup and the call fail
         * for each, the task runs at once on the current thread.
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
                // Last resort: runs the task on the calling thread.
                task.run();
            }
        }
    }
}
