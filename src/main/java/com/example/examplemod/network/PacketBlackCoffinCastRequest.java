/*
 * Carries a hold-to-cast input from client to server: an action code, the client's accumulated
 * hold ticks and a third-form flag. The handler finds the sending player, then uses reflection to
 * queue CommandBlackCoffin.handleHoldPacketAction on the server's scheduled-task method. It tries
 * a Runnable signature under two method names, then a Callable one. If no scheduler is found, or
 * if reflection throws, the action runs immediately on the calling thread instead.
 */
package com.example.examplemod.network;

import com.example.examplemod.command.CommandBlackCoffin;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.minecraft.entity.player.EntityPlayerMP;

public class PacketBlackCoffinCastRequest implements IMessage {

    /** 释放施放。 */
    public static final byte ACTION_RELEASE = 0;
    /** 开始 / 更新蓄力。 */
    public static final byte ACTION_BEGIN_OR_UPDATE = 1;
    /** 取消蓄力。 */
    public static final byte ACTION_CANCEL = 2;

    /**
     * One of the three ACTION_ constants; the byte is passed on unchecked, so the server receives
     * whatever value the client wrote.
     */
    public byte action;
    /** 客户端累计蓄力 tick。 */
    public int holdTicks;
    /**
     * Whether the third-form modifier was held; forwarded as it is.
     */
    public boolean thirdFormModifier;

    /**
     * No-arg constructor the receiving side uses to create the instance that fromBytes then fills.
     */
    public PacketBlackCoffinCastRequest() {}

    /** 2 参构造：等价于 {@code ACTION_RELEASE}。 */
    public PacketBlackCoffinCastRequest(int holdTicks, boolean thirdFormModifier) {
        this(ACTION_RELEASE, holdTicks, thirdFormModifier);
    }

    public PacketBlackCoffinCastRequest(byte action, int holdTicks, boolean thirdFormModifier) {
        this.action = action;
        this.holdTicks = holdTicks;
        this.thirdFormModifier = thirdFormModifier;
    }

    /**
     * Reads in exactly the order toBytes writes: a byte, an int and a boolean, 6 bytes in total.
     */
    @Override
    public void fromBytes(ByteBuf buf) {
        this.action = buf.readByte();
        this.holdTicks = buf.readInt();
        this.thirdFormModifier = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(action);
        buf.writeInt(holdTicks);
        buf.writeBoolean(thirdFormModifier);
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinCastRequest, IMessage> {
        /** 通过反射把处理派到服务端主线程（Runnable 优先，其次 Callable）。 */
        @Override
        public IMessage onMessage(final PacketBlackCoffinCastRequest msg, MessageContext ctx) {
            // Only server-bound packets have a server handler, whose field_147369_b gives the
            // sending player; if any step is null, handling ends with no reply.
            final EntityPlayerMP p = (ctx != null && ctx.getServerHandler() != null) ? ctx.getServerHandler().field_147369_b : null;
            if (p == null) return null;

            try {
                Object server = FMLCommonHandler.instance().getMinecraftServerInstance();
                if (server != null) {
                    Method m = null;
                    // Looks up a Runnable scheduler by the name addScheduledTask first, then by
                    // func_152344_a; each failed lookup is swallowed so the next option is tried.
                    try { m = server.getClass().getMethod("addScheduledTask", Runnable.class); } catch (Throwable ignored) {}
                    if (m == null) {
                        try { m = server.getClass().getMethod("func_152344_a", Runnable.class); } catch (Throwable ignored) {}
                    }
                    if (m != null) {
                        final Method mm = m;
                        mm.invoke(server, new Runnable() {
                            @Override
                            public void run() {
                                // Runs later on the thread the scheduler uses; p and msg are
                                // captured as finals.
                                CommandBlackCoffin.handleHoldPacketAction(p, msg.action, msg.holdTicks, msg.thirdFormModifier);
                            }
                        });
                        // Returns once the task is queued, so the direct call at the end does not
                        // also run the action.
                        return null;
                    }

                    // Reached only when neither Runnable form exists, so m is still null here;
                    // this tries a Callable overload of addScheduledTask.
                    try { m = server.getClass().getMethod("addScheduledTask", Callable.class); } catch (Throwable ignored) {}
                    if (m != null) {
                        final Method mm = m;
                        mm.invoke(server, new Callable<Object>() {
                            @Override
                            public Object call() {
                                CommandBlackCoffin.handleHoldPacketAction(p, msg.action, msg.holdTicks, msg.thirdFormModifier);
                                return null;
                            }
                        });
                        return null;
                    }
                }
            } catch (Throwable ignored) {}

            // 兜底：无法调度时在当前线程直接处理。
            CommandBlackCoffin.handleHoldPacketAction(p, msg.action, msg.holdTicks, msg.thirdFormModifier);
            // No reply packet is sent on any path.
            return null;
        }
    }
}
