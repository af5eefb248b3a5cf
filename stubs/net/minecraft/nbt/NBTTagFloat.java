// Stand-in for the host (Minecraft): a float NBT value.
package net.minecraft.nbt;

public class NBTTagFloat extends NBTBase.NBTPrimitive {
    private float data;

    public NBTTagFloat(float data) {
        this.data = data;
    }

    public byte func_74732_a() {
        return 5;
    }

    public NBTBase func_74737_b() {
        return new NBTTagFloat(data);
    }

    public Number number() {
        return Float.valueOf(data);
    }

    public String toString() {
        // This prints the bare number, without the "f" suffix Minecraft's float tag adds.
        return String.valueOf(data);
    }
}
