// Stand-in for the host (Minecraft): a long NBT value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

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

    void write(DataOutput out) throws IOException {
        out.writeLong(data);
    }

    void read(DataInput in) throws IOException {
        data = in.readLong();
    }

    public String toString() {
        return String.valueOf(data);
    }
}
