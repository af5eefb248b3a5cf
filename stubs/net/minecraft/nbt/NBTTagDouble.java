// Stand-in for the host (Minecraft): a double NBT value.
package net.minecraft.nbt;

public class NBTTagDouble extends NBTBase.NBTPrimitive {
    private double data;

    public NBTTagDouble(double data) {
        this.data = data;
    }

    public byte func_74732_a() {
        return 6;
    }

    public NBTBase func_74737_b() {
        return new NBTTagDouble(data);
    }

    public Number number() {
        return Double.valueOf(data);
    }

    public String toString() {
        // This prints the bare number, without the "d" suffix Minecraft's double tag adds.
        return String.valueOf(data);
    }
}
