// Stand-in for the host (Minecraft): a string NBT value.
package net.minecraft.nbt;

public class NBTTagString extends NBTBase {
    private String data;

    public NBTTagString(String data) {
        // Null becomes an empty string here, while Minecraft's string tag throws
        // IllegalArgumentException.
        this.data = data == null ? "" : data;
    }

    public byte func_74732_a() {
        return 8;
    }

    public NBTBase func_74737_b() {
        return new NBTTagString(data);
    }

    public String func_150285_a_() {
        return data;
    }

    public String toString() {
        return "\"" + data + "\"";
    }
}
