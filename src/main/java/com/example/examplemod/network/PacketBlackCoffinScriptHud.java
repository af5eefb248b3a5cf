/*
 * Sends scripted charge-HUD instructions from the server to the client: either update the charge
 * state with a hold tick count and a third-form flag, or clear it with a flash flag. All four
 * fields are written for both actions in a fixed order, even though each action reads only some of
 * them. On the client the handler queues a task that loads the charge controller class by name and
 * calls clearScriptChargeState or applyScriptChargeState by reflection. Failures are printed and
 * swallowed, and no reply is sent.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketBlackCoffinScriptHud implements IMessage {
    /**
     * Only ACTION_CLEAR is tested in the handler, so any byte other than 1, not just 0, takes the
     * update branch.
     */
    public static final byte ACTION_UPDATE = 0;
    public static final byte ACTION_CLEAR = 1;

    public byte action;
    /**
     * holdTicks and thirdFormModifier are read only for an update, and flash only for a clear.
     */
    public int holdTicks;
    public boolean thirdFormModifier;
    public boolean flash;

    public PacketBlackCoffinScriptHud() {
    }

    public PacketBlackCoffinScriptHud(byte action, int holdTicks, boolean thirdFormModifier, boolean flash) {
        this.action = action;
        this.holdTicks = holdTicks;
        this.thirdFormModifier = thirdFormModifier;
        this.flash = flash;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The order must match toBytes: one byte, a four-byte int, then two one-byte booleans,
        // seven bytes in all.
        this.action = buf.readByte();
        this.holdTicks = buf.readInt();
        this.thirdFormModifier = buf.readBoolean();
        this.flash = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(this.action);
        buf.writeInt(this.holdTicks);
        buf.writeBoolean(this.thirdFormModifier);
        buf.writeBoolean(this.flash);
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinScriptHud, IMessage> {
        @Override
        public IMessage onMessage(final PacketBlackCoffinScriptHud msg, MessageContext ctx) {
            try {
                // A missing context or side, or a non-client side, drops the message; an exception
                // thrown by the check is also turned into a silent drop.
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
                            Class<?> controller = Class.forName("com.example.examplemod.client.blackcoffin.BlackCoffinChargeController");
                            // For example, action 1 with flash true calls
                            // clearScriptChargeState(true), while action 0 with holdTicks 40 and
                            // thirdFormModifier false calls applyScriptChargeState(40, false).
                            if (msg.action == PacketBlackCoffinScriptHud.ACTION_CLEAR) {
                                controller.getMethod("clearScriptChargeState", boolean.class).invoke(null, Boolean.valueOf(msg.flash));
                            } else {
                                controller.getMethod("applyScriptChargeState", int.class, boolean.class)
                                        .invoke(null, Integer.valueOf(msg.holdTicks), Boolean.valueOf(msg.thirdFormModifier));
                            }
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Black Coffin scripted HUD packet failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Black Coffin scripted HUD scheduling failed: " + t);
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
