// Stand-in for the host (Minecraft): a double NBT value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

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

    void write(DataOutput out) throws IOException {
        out.writeDouble(data);
    }

    void read(DataInput in) throws IOException {
        data = in.readDouble();
    }

    public String toString() {
        return String.valueOf(data);
    }
}
