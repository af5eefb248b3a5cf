/*
 * Carries a grapple action from the client to the server: start a hold, throw, or slam, with an
 * optional look vector. The handler takes the sending player from the server-handler context. It
 * then tries to run the work on the server's task queue, probing addScheduledTask and
 * func_152344_a with a Runnable, then addScheduledTask with a Callable. If none is found or
 * anything throws, the work runs immediately. handle maps the action byte to a static
 * HexGrappleController call and passes the look vector only when the packet carries one. No reply
 * is ever sent.
 */
package com.example.examplemod.network;

import com.example.examplemod.server.HexGrappleController;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.minecraft.entity.player.EntityPlayerMP;

public class PacketGrappleRequest implements IMessage {
    /**
     * While false, debug() prints nothing.
     */
    private static final boolean DEBUG = false;

    public static final byte ACTION_START = 0;
    public static final byte ACTION_RELEASE = 1;
    public static final byte ACTION_SMASH = 2;

    /**
     * The aliases share the same byte values, so ACTION_HOLD and ACTION_START are
     * indistinguishable on the wire.
     */
    public static final byte ACTION_HOLD = ACTION_START;
    public static final byte ACTION_THROW = ACTION_RELEASE;
    public static final byte ACTION_SLAM = ACTION_SMASH;

    private byte action;
    /**
     * hasLook decides whether the three doubles are written and whether handle calls the
     * controller overloads that take a look vector.
     */
    private boolean hasLook;
    private double lookX;
    private double lookY;
    private double lookZ;

    public PacketGrappleRequest() {
        // Gives a start action with no look until fromBytes overwrites the fields.
        this(ACTION_START);
    }

    public PacketGrappleRequest(byte action) {
        this.action = action;
        this.hasLook = false;
    }

    public PacketGrappleRequest(byte action, double lookX, double lookY, double lookZ) {
        this.action = action;
        this.hasLook = true;
        this.lookX = lookX;
        this.lookY = lookY;
        this.lookZ = lookZ;
    }

    public byte getAction() {
        return this.action;
    }

    public boolean hasLook() {
        return this.hasLook;
    }

    public double getLookX() {
        return this.lookX;
    }

    public double getLookY() {
        return this.lookY;
    }

    public double getLookZ() {
        return this.lookZ;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.action = buf.readByte();
        // Resets the look fields first, so missing optional bytes leave the defaults instead of
        // earlier values.
        this.hasLook = false;
        this.lookX = 0.0D;
        this.lookY = 0.0D;
        this.lookZ = 0.0D;

        // Short payloads are accepted: a lone action byte gives no look, and a true flag without
        // 24 more bytes leaves hasLook true with a 0, 0, 0 vector.
        if (buf.readableBytes() >= 1) {
            this.hasLook = buf.readBoolean();
        }
        if (this.hasLook && buf.readableBytes() >= 24) {
            this.lookX = buf.readDouble();
            this.lookY = buf.readDouble();
            this.lookZ = buf.readDouble();
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The layout is the action byte, the flag, then three doubles only when the flag is set,
        // so a payload is either 2 or 26 bytes.
        buf.writeByte(this.action);
        buf.writeBoolean(this.hasLook);
        if (this.hasLook) {
            buf.writeDouble(this.lookX);
            buf.writeDouble(this.lookY);
            buf.writeDouble(this.lookZ);
        }
    }

    public static class Handler implements IMessageHandler<PacketGrappleRequest, IMessage> {
        @Override
        public IMessage onMessage(final PacketGrappleRequest msg, MessageContext ctx) {
            // A null context or server handler gives a null player, and the packet is then
            // dropped.
            final EntityPlayerMP player = (ctx != null && ctx.getServerHandler() != null)
                    ? ctx.getServerHandler().field_147369_b
                    : null;

            if (player == null) {
                debug("dropped packet: player was null");
                return null;
            }

            sendDebugChat(player, "\u00a7ePacket recv\u00a77 -> \u00a7f" + actionName(msg.getAction()));
            debug("received packet action=" + actionName(msg.getAction()) + " for player=" + player.func_70005_c_());

            try {
                Object server = FMLCommonHandler.instance().getMinecraftServerInstance();
                if (server != null) {
                    Method m = null;

                    // The Runnable form is probed under two method names before the Callable form
                    // is tried.
                    try {
                        m = server.getClass().getMethod("addScheduledTask", Runnable.class);
                    } catch (Throwable ignored) {
                    }
                    if (m == null) {
                        try {
                            m = server.getClass().getMethod("func_152344_a", Runnable.class);
                        } catch (Throwable ignored) {
                        }
                    }
                    if (m != null) {
                        m.invoke(server, new Runnable() {
                            @Override
                            public void run() {
                                handle(player, msg);
                            }
                        });
                        // Returning here keeps handle from also running inline; the queued task
                        // runs it instead.
                        return null;
                    }

                    try {
                        m = server.getClass().getMethod("addScheduledTask", Callable.class);
                    } catch (Throwable ignored) {
                    }
                    if (m != null) {
                        m.invoke(server, new Callable<Object>() {
                            @Override
                            public Object call() {
                                handle(player, msg);
                                return null;
                            }
                        });
                        return null;
                    }
                }
            } catch (Throwable ignored) {
            }

            // Reached when there is no server instance, no scheduling method is found, or a lookup
            // or invoke threw; handle then runs on the current thread.
            handle(player, msg);
            return null;
        }

        private static void handle(EntityPlayerMP player, PacketGrappleRequest msg) {
            // A null msg counts as a start action, and any byte other than 1 or 2 also falls to
            // the start branch.
            byte action = msg == null ? ACTION_START : msg.getAction();
            debug("handling action=" + actionName(action) + " for player=" + (player == null ? "null" : player.func_70005_c_()));
            if (action == ACTION_RELEASE) {
                // Example: action 1 with look (0, 1, 0) calls tryThrowGrapple(player, 0, 1, 0),
                // while action 1 without a look calls the one-argument overload.
                if (msg != null && msg.hasLook()) {
                    HexGrappleController.tryThrowGrapple(player, msg.getLookX(), msg.getLookY(), msg.getLookZ());
                } else {
                    HexGrappleController.tryThrowGrapple(player);
                }
            } else if (action == ACTION_SMASH) {
                if (msg != null && msg.hasLook()) {
                    HexGrappleController.trySlamAttack(player, msg.getLookX(), msg.getLookY(), msg.getLookZ());
                } else {
                    HexGrappleController.trySlamAttack(player);
                }
            } else {
                HexGrappleController.tryStartGrappleHold(player);
            }
        }

        private static void debug(String msg) {
            if (PacketGrappleRequest.DEBUG) {
                System.out.println("[HexColorText][GrapplePacket] " + msg);
            }
        }

        private static void sendDebugChat(EntityPlayerMP player, String msg) {
        }

        /**
         * Used only for log text; unknown bytes print as "hold", which matches how handle treats
         * them.
         */
        private static String actionName(byte action) {
            if (action == ACTION_RELEASE) {
                return "throw";
            }
            if (action == ACTION_SMASH) {
                return "slam";
            }
            return "hold";
        }
    }
}
