// Stand-in for the host (Minecraft): a long NBT value.
package net.minecraft.nbt;

public class NBTTagLong extends NBTBase.NBTPrimitive {
    private long data;

    public NBTTagLong(long data) {
        this.data = data;
    }

    public byte func_74732_a() {
        return 4;
    }

    public NBTBase func_74737_b() {
        return new NBTTagLong(data);
    }

    public Number number() {
        return Long.valueOf(data);
    }

    public String toString() {
        // This prints the bare number, without the "L" suffix Minecraft's long tag adds.
        return String.valueOf(data);
    }
}
