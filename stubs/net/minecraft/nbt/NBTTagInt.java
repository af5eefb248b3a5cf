// Stand-in for the host (Minecraft): a int NBT value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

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

    void write(DataOutput out) throws IOException {
        out.writeInt(data);
    }

    void read(DataInput in) throws IOException {
        data = in.readInt();
    }

    public String toString() {
        return String.valueOf(data);
    }
}
