// Stand-in for the host (Minecraft): an NBT value with a type id and a copy.
package net.minecraft.nbt;

public abstract class NBTBase {
    public abstract byte func_74732_a();

    public abstract NBTBase func_74737_b();

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && o.toString().equals(toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /** Numeric tags; getters of the compound read any of them. */
    public abstract static class NBTPrimitive extends NBTBase {
        public abstract Number number();
    }
}
