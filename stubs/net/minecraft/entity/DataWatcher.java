// Stand-in for the host (Minecraft): an entity's watched values (ids 0-31), which the server sends to clients.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;

public class DataWatcher {
    private final Map<Integer, Object> values = new HashMap<Integer, Object>();

    public void func_75682_a(int id, Object value) {
        if (id < 0 || id > 31) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 31)");
        if (values.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        values.put(id, value);
    }

    public void func_75692_b(int id, Object value) {
        if (!values.containsKey(id)) throw new IllegalArgumentException("No data value with id " + id);
        values.put(id, value);
    }

    public byte func_75683_a(int id) {
        return (Byte) values.get(id);
    }

    public int func_75679_c(int id) {
        return (Integer) values.get(id);
    }

    public float func_111145_d(int id) {
        return (Float) values.get(id);
    }

    /** The client's copy takes the values the server's entity holds. */
    public void updateFrom(DataWatcher server) {
        values.putAll(server.values);
    }
}
