package com.example.examplemod.client;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.InputEvent;

import net.minecraft.client.settings.KeyBinding;

import org.lwjgl.input.Keyboard;

/**
 * Keys that turn the lore page shown on item tooltips.
 */
public final class LoreKeybinds {
    public static final KeyBinding KEY_PREV = new KeyBinding("Lore Page Back", Keyboard.KEY_LBRACKET, "HexColorText");
    public static final KeyBinding KEY_NEXT = new KeyBinding("Lore Page Forward", Keyboard.KEY_RBRACKET, "HexColorText");

    /** Page offset the keys turned; the pager wraps it to the item's page count. */
    static int page = 0;

    static void init() {
        ClientRegistry.registerKeyBinding(KEY_PREV);
        ClientRegistry.registerKeyBinding(KEY_NEXT);
        FMLCommonHandler.instance().bus().register(new LoreKeybinds());
    }

    @SubscribeEvent
    public void onKey(InputEvent.KeyInputEvent event) {
        if (!Keyboard.getEventKeyState()) return;
        int key = Keyboard.getEventKey();
        if (key == KEY_NEXT.func_151463_i()) page++;
        else if (key == KEY_PREV.func_151463_i()) page--;
    }
}
