// Stand-in for the host (Minecraft): an int NBT value.
package net.minecraft.nbt;

public class NBTTagInt extends NBTBase.NBTPrimitive {
    private int data;

    public NBTTagInt(int data) {
        this.data = data;
    }

    public byte func_74732_a() {
        return 3;
    }

    public NBTBase func_74737_b() {
        return new NBTTagInt(data);
    }

    public Number number() {
        return Integer.valueOf(data);
    }

    public String toString() {
        return String.valueOf(data);
    }
}
