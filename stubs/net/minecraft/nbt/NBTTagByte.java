// Stand-in for the host (Minecraft): a byte NBT value.
package net.minecraft.nbt;

public class NBTTagByte extends NBTBase.NBTPrimitive {
    private byte data;

    public NBTTagByte(byte data) {
        this.data = data;
    }

    public byte func_74732_a() {
        return 1;
    }

    public NBTBase func_74737_b() {
        return new NBTTagByte(data);
    }

    public Number number() {
        return Byte.valueOf(data);
    }

    /**
     * Gives just the number here, unlike Minecraft's byte tag, which prints 5 as 5b.
     */
    public String toString() {
        return String.valueOf(data);
    }
}
