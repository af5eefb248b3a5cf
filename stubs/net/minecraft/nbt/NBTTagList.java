// Stand-in for the host (Minecraft): a list NBT value of one element type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private final List<NBTBase> tags = new ArrayList<NBTBase>();
    private byte type = 0;

    public byte func_74732_a() {
        return 9;
    }

    public byte elementType() {
        return type;
    }

    public void func_74742_a(NBTBase tag) {
        if (tags.isEmpty()) type = tag.func_74732_a();
        else if (type != tag.func_74732_a()) return;
        tags.add(tag);
    }

    public int func_74745_c() {
        return tags.size();
    }

    public String func_150307_f(int i) {
        NBTBase t = i >= 0 && i < tags.size() ? tags.get(i) : null;
        return t instanceof NBTTagString ? ((NBTTagString) t).func_150285_a_() : "";
    }

    public NBTTagCompound func_150305_b(int i) {
        NBTBase t = i >= 0 && i < tags.size() ? tags.get(i) : null;
        return t instanceof NBTTagCompound ? (NBTTagCompound) t : new NBTTagCompound();
    }

    public NBTBase func_74737_b() {
        NBTTagList copy = new NBTTagList();
        for (NBTBase t : tags) copy.func_74742_a(t.func_74737_b());
        return copy;
    }

    void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(tags.size());
        for (NBTBase t : tags) t.write(out);
    }

    void read(DataInput in) throws IOException {
        tags.clear();
        type = in.readByte();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            NBTBase t = NBTBase.create(type);
            t.read(in);
            tags.add(t);
        }
    }

    public String toString() {
        return tags.toString();
    }
}
