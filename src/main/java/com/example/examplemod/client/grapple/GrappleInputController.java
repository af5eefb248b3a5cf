/*
 * Turns client key and mouse state into grapple requests for the server, checked once per client
 * tick in the END phase. Pressing the trigger combo sends action 0 (start), letting it go sends
 * action 1 (release) with the look vector, and a fresh press of R, middle or right button in the
 * window that follows sends action 2 (smash). The two latches and the counter carry this state
 * between ticks and are cleared whenever the tick guards bail out.
 */
package com.example.examplemod.client.grapple;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketGrappleRequest;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.Vec3;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public final class GrappleInputController {
    private static final boolean DEBUG = false;
    /**
     * Length of the smash window in client ticks, counted down once per tick after a release.
     */
    private static final int LOCAL_COMBO_WINDOW_TICKS = 14;

    private static boolean registered = false;

    private boolean triggerLatched = false;
    private boolean comboLatched = false;
    private int localComboTicks = 0;

    public static void register() {
        // Guards against a second instance on the event bus, which would handle every tick twice
        // and send duplicate packets.
        if (registered) return;
        registered = true;
        FMLCommonHandler.instance().bus().register(new GrappleInputController());
        debug("registered client grapple input controller");
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.func_71410_x();
        // Because this resets the latches, a hold cut off by field_71462_r becoming set sends no
        // release and leaves no smash window open.
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71462_r != null) {
            triggerLatched = false;
            comboLatched = false;
            localComboTicks = 0;
            return;
        }

        EntityPlayer self = mc.field_71439_g;
        if (self == null || self.field_70128_L) {
            triggerLatched = false;
            comboLatched = false;
            localComboTicks = 0;
            return;
        }

        boolean shiftDown = Keyboard.isKeyDown(42) || Keyboard.isKeyDown(54);
        boolean middleDown = Mouse.isButtonDown(2);
        boolean rightDown = Mouse.isButtonDown(1);
        boolean fallbackKeyDown = Keyboard.isKeyDown(19); // R

        boolean triggerDown = shiftDown && (middleDown || rightDown || fallbackKeyDown);
        // Shift only matters for the trigger; the combo ignores it, so Shift plus R counts toward
        // both.
        boolean comboDown = fallbackKeyDown || middleDown || rightDown;

        // Checked before the trigger so that, inside the window, a fresh Shift+R press is taken as
        // a smash and returns before it could start a new hold; for example, a release sets 14 and
        // a press three ticks later finds the counter at 11 and sends action 2.
        if (localComboTicks > 0) {
            localComboTicks--;
            if (comboDown && !comboLatched) {
                comboLatched = true;
                localComboTicks = 0;
                clientStatus(mc, "\u00A75Slam input detected\u00A77 (R / MMB / RMB)");
                send((byte) 2);
                return;
            }
            if (!comboDown) {
                comboLatched = false;
            }
        } else if (!comboDown) {
            comboLatched = false;
        }

        if (triggerDown && !triggerLatched) {
            triggerLatched = true;
            localComboTicks = 0;
            comboLatched = false;
            clientStatus(mc, "\u00A7bHold input detected\u00A77 (Shift+MMB / Shift+RMB / Shift+R)");
            send((byte) 0);
            return;
        }

        if (!triggerDown && triggerLatched) {
            triggerLatched = false;
            localComboTicks = LOCAL_COMBO_WINDOW_TICKS;
            // Copying comboDown means a button still held as Shift is let go must be released and
            // pressed again to count as a smash.
            comboLatched = comboDown;
            clientStatus(mc, "\u00A7dThrow input detected\u00A77 (then slam window)");
            send((byte) 1);
        }
    }

    private void send(byte action) {
        if (HexFracNet.CHANNEL == null) {
            debug("send skipped: HexFracNet.CHANNEL is null");
            return;
        }
        PacketGrappleRequest packet = new PacketGrappleRequest(action);
        // release carries the current look direction
        if (action == 1) {
            Minecraft mc = Minecraft.func_71410_x();
            EntityPlayer self = mc == null ? null : mc.field_71439_g;
            Vec3 look = self == null ? null : self.func_70040_Z();
            // Without a look vector the plain action-only packet is sent.
            if (look != null) {
                packet = new PacketGrappleRequest(action, look.field_72450_a, look.field_72448_b, look.field_72449_c);
            }
        }
        debug("sending grapple packet action=" + actionName(action));
        HexFracNet.CHANNEL.sendToServer(packet);
    }

    private static String actionName(byte action) {
        // Any value other than 1 or 2 is named start.
        if (action == 1) return "release";
        if (action == 2) return "smash";
        return "start";
    }

    private static void debug(String msg) {}

    private static void clientStatus(Minecraft mc, String msg) {}
}
