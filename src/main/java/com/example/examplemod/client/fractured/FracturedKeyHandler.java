package com.example.examplemod.client.fractured;

import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.network.PacketOrbSelect;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Fractured orb keys (the key part is named only) and the orb selection the HUDs read.
 */
public class FracturedKeyHandler {

    /**
     * The stack the player's HexSel* selection points at when it is of the kind ("light", "void", "darkfire",
     * "fractured"): the held item (host kind 0) or armour slot (1), or its socketed gem; else null.
     */
    public static ItemStack getSelectedHudStackOfKind(EntityPlayer player, String kind) {
        if (player == null || kind == null) return null;
        NBTTagCompound data = player.getEntityData();
        if (!kind.equalsIgnoreCase(data.func_74779_i(PacketOrbSelect.SEL_FAMILY))) return null;
        int hostKind = data.func_74762_e(PacketOrbSelect.SEL_HOST_KIND);
        int hostSlot = data.func_74762_e(PacketOrbSelect.SEL_HOST_SLOT);
        int socketIdx = data.func_74764_b(PacketOrbSelect.SEL_SOCKET_IDX) ? data.func_74762_e(PacketOrbSelect.SEL_SOCKET_IDX) : -1;

        ItemStack host = null;
        if (hostKind == 0) {
            host = player.func_71045_bC();
        } else if (hostKind == 1 && hostSlot >= 0 && hostSlot < player.field_71071_by.field_70460_b.length) {
            host = player.field_71071_by.field_70460_b[hostSlot];
        }
        if (host == null || socketIdx < 0) return host;
        return HexSocketAPI.getGemAt(host, socketIdx);
    }
}
