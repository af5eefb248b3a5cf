// Stand-in for the host (Minecraft): a keyed NBT compound.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
    /**
     * A LinkedHashMap keeps keys in insertion order, where Minecraft's compound uses a HashMap
     * with no set order.
     */
    private final Map<String, NBTBase> map = new LinkedHashMap<String, NBTBase>();

    public byte func_74732_a() {
        return 10;
    }

    public boolean func_74764_b(String key) {
        return map.containsKey(key);
    }

    /** Type 99 matches any number. */
    public boolean func_150297_b(String key, int type) {
        NBTBase t = map.get(key);
        if (t == null) return false;
        return t.func_74732_a() == type || (type == 99 && t instanceof NBTPrimitive);
    }

    public void func_74782_a(String key, NBTBase tag) {
        map.put(key, tag);
    }

    public void func_82580_o(String key) {
        map.remove(key);
    }

    public boolean func_82582_d() {
        return map.isEmpty();
    }

    public void func_74774_a(String key, byte v) {
        map.put(key, new NBTTagByte(v));
    }

    public void func_74757_a(String key, boolean v) {
        func_74774_a(key, (byte) (v ? 1 : 0));
    }

    public void func_74768_a(String key, int v) {
        map.put(key, new NBTTagInt(v));
    }

    public void func_74772_a(String key, long v) {
        map.put(key, new NBTTagLong(v));
    }

    public void func_74776_a(String key, float v) {
        map.put(key, new NBTTagFloat(v));
    }

    public void func_74780_a(String key, double v) {
        map.put(key, new NBTTagDouble(v));
    }

    public void func_74778_a(String key, String v) {
        map.put(key, new NBTTagString(v));
    }

    private Number num(String key) {
        NBTBase t = map.get(key);
        return t instanceof NBTPrimitive ? ((NBTPrimitive) t).number() : Integer.valueOf(0);
    }

    public byte func_74771_c(String key) {
        return num(key).byteValue();
    }

    public boolean func_74767_n(String key) {
        return func_74771_c(key) != 0;
    }

    public int func_74762_e(String key) {
        return num(key).intValue();
    }

    public long func_74763_f(String key) {
        return num(key).longValue();
    }

    public float func_74760_g(String key) {
        return num(key).floatValue();
    }

    public double func_74769_h(String key) {
        return num(key).doubleValue();
    }

    public String func_74779_i(String key) {
        NBTBase t = map.get(key);
        return t instanceof NBTTagString ? ((NBTTagString) t).func_150285_a_() : "";
    }

    public NBTTagCompound func_74775_l(String key) {
        NBTBase t = map.get(key);
        return t instanceof NBTTagCompound ? (NBTTagCompound) t : new NBTTagCompound();
    }

    /** The list under the key when it holds that element type (or is empty), else a new empty list. */
    public NBTTagList func_150295_c(String key, int type) {
        NBTBase t = map.get(key);
        if (!(t instanceof NBTTagList)) return new NBTTagList();
        NBTTagList list = (NBTTagList) t;
        return list.func_74745_c() == 0 || list.elementType() == type ? list : new NBTTagList();
    }

    public NBTBase func_74737_b() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : map.entrySet()) copy.map.put(e.getKey(), e.getValue().func_74737_b());
        return copy;
    }

    public String toString() {
        // This prints as the map does, {key=value, ...}, while Minecraft's compound prints
        // key:value pairs.
        return map.toString();
    }
}
