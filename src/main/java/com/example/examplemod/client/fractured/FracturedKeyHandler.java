/*
 * Cycles the player's selected orb on a key press and turns the stored selection back into a stack
 * for HUDs. A press collects {family, hostKind, hostSlot, socketIdx} entries from the held item
 * and the four armour slots, with each host before its filled sockets. It steps one past the entry
 * whose host keys match the stored HexSel* values, writes that entry into the player's entity data
 * and sends it with PacketOrbSelect. orbFamily gives an index into FAMILIES, which turns ids into
 * names when a selection is stored and again when one is checked. The selection lives only in
 * those entity-data keys.
 */
package com.example.examplemod.client.fractured;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.achievement.OrbAchievementHandler;
import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.network.PacketOrbSelect;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.InputEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

import org.lwjgl.input.Keyboard;

/**
 * Fractured orb keys: "Select Orb" moves the orb selection (PacketOrbSelect) that the HUDs and orb effects read.
 */
public class FracturedKeyHandler {
    // Client only: the server reads the selection through this class too
    @SideOnly(Side.CLIENT)
    private static KeyBinding keySelectOrb;

    // PacketOrbSelect's family ids
    private static final String[] FAMILIES = {"NONE", "LIGHT", "VOID", "DARKFIRE", "FRACTURED"};

    @SideOnly(Side.CLIENT)
    public FracturedKeyHandler() {
        keySelectOrb = new KeyBinding("Select Orb", Keyboard.KEY_G, "HexColorText");
        ClientRegistry.registerKeyBinding(keySelectOrb);
    }

    @SideOnly(Side.CLIENT)
    @SubscribeEvent
    public void onKey(InputEvent.KeyInputEvent event) {
        // Acts on presses only; key releases and every other key are ignored.
        if (!Keyboard.getEventKeyState() || Keyboard.getEventKey() != keySelectOrb.func_151463_i()) return;
        Minecraft mc = Minecraft.func_71410_x();
        // No cycling while a GUI screen is open or before a client player exists.
        if (mc.field_71462_r != null || mc.field_71439_g == null) return;
        selectNextOrb(mc.field_71439_g);
    }

    /**
     * Selects the next orb carried: the held item, then armour slots 0-3; for each host the host itself, then its
     * socketed gems. After the last orb the selection is cleared.
     */
    private static void selectNextOrb(EntityPlayer player) {
        // The order entries are added here is the order a press cycles through.
        List<int[]> orbs = new ArrayList<int[]>(); // {family, hostKind, hostSlot, socketIdx}
        addOrbs(orbs, player.func_71045_bC(), 0, 0);
        // Armour hosts are kind 1 and keep their slot index, so a selection names the exact piece
        // it came from.
        for (int slot = 0; slot < 4; slot++) addOrbs(orbs, player.field_71071_by.field_70460_b[slot], 1, slot);

        NBTTagCompound data = player.getEntityData();
        int next = 0;
        // With no stored family, next stays 0 and the first press picks the first orb.
        if (data.func_74764_b(PacketOrbSelect.SEL_FAMILY)) {
            for (int i = 0; i < orbs.size(); i++) {
                int[] o = orbs.get(i);
                // Only host kind, slot and socket are compared, not family. If the stored orb is
                // no longer carried, nothing matches and the cycle restarts at entry 0.
                if (o[1] == data.func_74762_e(PacketOrbSelect.SEL_HOST_KIND) && o[2] == data.func_74762_e(PacketOrbSelect.SEL_HOST_SLOT)
                        && o[3] == data.func_74762_e(PacketOrbSelect.SEL_SOCKET_IDX)) {
                    next = i + 1;
                    break;
                }
            }
        }

        // Past the last entry, or with no orbs at all, a family-0 sentinel is used. Example: with
        // two orbs and entry 1 selected, next is 2, which equals the size, so the selection
        // clears; the press after that picks entry 0.
        int[] sel = next < orbs.size() ? orbs.get(next) : new int[] {0, 0, 0, -1};
        if (sel[0] == 0) {
            // With the family key gone, the next press starts again from the first orb, and
            // getSelectedHudStackOfKind reads an empty family and returns null.
            data.func_82580_o(PacketOrbSelect.SEL_FAMILY);
            data.func_82580_o(PacketOrbSelect.SEL_HOST_KIND);
            data.func_82580_o(PacketOrbSelect.SEL_HOST_SLOT);
            data.func_82580_o(PacketOrbSelect.SEL_SOCKET_IDX);
        } else {
            // The family is stored by name, for example 2 becomes "VOID", and read back by that
            // name.
            data.func_74778_a(PacketOrbSelect.SEL_FAMILY, FAMILIES[sel[0]]);
            data.func_74768_a(PacketOrbSelect.SEL_HOST_KIND, sel[1]);
            data.func_74768_a(PacketOrbSelect.SEL_HOST_SLOT, sel[2]);
            data.func_74768_a(PacketOrbSelect.SEL_SOCKET_IDX, sel[3]);
        }
        // Sent in both branches, so a clear reaches the server as family 0.
        PacketOrbSelect.sendToServer(sel[0], sel[1], sel[2], sel[3]);
    }

    private static void addOrbs(List<int[]> orbs, ItemStack host, int hostKind, int hostSlot) {
        if (host == null) return;
        int family = orbFamily(host);
        // Socket index -1 stands for the host item itself.
        if (family > 0) orbs.add(new int[] {family, hostKind, hostSlot, -1});
        // Only sockets 0 to filled-1 are visited; a null gem yields family 0 from orbFamily and is
        // skipped.
        for (int i = 0; i < HexSocketAPI.getSocketsFilled(host); i++) {
            family = orbFamily(HexSocketAPI.getGemAt(host, i));
            if (family > 0) orbs.add(new int[] {family, hostKind, hostSlot, i});
        }
    }

    /**
     * The item's orb family id (0 = no orb): from the hex_gem_icons metas OrbAchievementHandler names, or from the
     * HexVoidType / HexDarkFireType subtype tags.
     */
    public static int orbFamily(ItemStack stack) {
        if (stack == null) return 0;
        // Icon metas are checked first; an icon stack with any other meta falls through to the tag
        // checks.
        if (stack.func_77973_b() == ExampleMod.GEM_ICONS) {
            switch (stack.func_77960_j()) {
                case OrbAchievementHandler.META_FRACTURED_FLAT: case OrbAchievementHandler.META_FRACTURED_MULTI: return 4;
                case OrbAchievementHandler.META_LIGHT_FLAT: case OrbAchievementHandler.META_LIGHT_MULTI: return 1;
                case OrbAchievementHandler.META_VOID_FLAT: case OrbAchievementHandler.META_VOID_MULTI: return 2;
                case OrbAchievementHandler.META_PILL_DARKFIRE_FLAT: case OrbAchievementHandler.META_PILL_DARKFIRE_ANIM: return 3;
                default: break;
            }
        }
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) return 0;
        // HexVoidType is tested before HexDarkFireType, so a stack carrying both counts as void.
        if (tag.func_74764_b("HexVoidType")) return 2;
        return tag.func_74764_b("HexDarkFireType") ? 3 : 0;
    }

    /**
     * The stack the player's HexSel* selection points at when it is of the kind ("light", "void", "darkfire",
     * "fractured"): the held item (host kind 0) or armour slot (1), or its socketed gem; else null.
     */
    public static ItemStack getSelectedHudStackOfKind(EntityPlayer player, String kind) {
        if (player == null || kind == null) return null;
        NBTTagCompound data = player.getEntityData();
        // A missing family key reads as an empty string and matches none of the four kind names.
        if (!kind.equalsIgnoreCase(data.func_74779_i(PacketOrbSelect.SEL_FAMILY))) return null;
        int hostKind = data.func_74762_e(PacketOrbSelect.SEL_HOST_KIND);
        int hostSlot = data.func_74762_e(PacketOrbSelect.SEL_HOST_SLOT);
        // A missing socket key means the host itself, matching the -1 used when entries are built.
        int socketIdx = data.func_74764_b(PacketOrbSelect.SEL_SOCKET_IDX) ? data.func_74762_e(PacketOrbSelect.SEL_SOCKET_IDX) : -1;

        ItemStack host = null;
        if (hostKind == 0) {
            host = player.func_71045_bC();
        } else if (hostKind == 1 && hostSlot >= 0 && hostSlot < player.field_71071_by.field_70460_b.length) {
            host = player.field_71071_by.field_70460_b[hostSlot];
        }
        ItemStack stack = host == null || socketIdx < 0 ? host : HexSocketAPI.getGemAt(host, socketIdx);
        // The stack now in that place is checked again, so if a void gem in armour slot 2 was
        // swapped for a light orb, asking for "void" gives null rather than the new gem.
        return stack != null && kind.equalsIgnoreCase(FAMILIES[orbFamily(stack)]) ? stack : null;
    }
}
