package com.example.examplemod.client;

import com.example.examplemod.client.gui.GuiHubMenu;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraftforge.client.ClientCommandHandler;

/**
 * Opens the HEX HUB when the player enters a world (not on a change of dimension), and registers the client command /hexhub that
 * opens it again.
 */
public class HexHubClientHooks {
    private static boolean openRequested;
    private boolean inWorld;

    public HexHubClientHooks() {
        ClientCommandHandler.instance.func_71560_a(new CommandHexHub());
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) {
            inWorld = false;
            return;
        }
        if (inWorld && !openRequested) return;
        inWorld = true;
        openRequested = false;
        mc.func_147108_a(new GuiHubMenu(mc.field_71439_g));
    }

    private static final class CommandHexHub extends CommandBase {
        public String func_71517_b() {
            return "hexhub";
        }

        public String func_71518_a(ICommandSender sender) {
            return "/hexhub";
        }

        public boolean func_71519_b(ICommandSender sender) {
            return true;
        }

        // Opened at the next tick: the chat screen that ran the command closes itself after it.
        public void func_71515_b(ICommandSender sender, String[] args) {
            openRequested = true;
        }
    }
}
