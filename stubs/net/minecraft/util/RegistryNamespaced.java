// Stand-in for the host (Minecraft): objects by namespaced name ("minecraft:stick").
package net.minecraft.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegistryNamespaced implements Iterable<Object> {
    private final Map<String, Object> byName = new LinkedHashMap<String, Object>();
    private final Map<Object, String> names = new HashMap<Object, String>();

    private static String full(String name) {
        return name.indexOf(':') < 0 ? "minecraft:" + name : name;
    }

    public Object func_82594_a(String name) {
        return byName.get(full(name));
    }

    public boolean func_148741_d(String name) {
        return byName.containsKey(full(name));
    }

    public void func_82595_a(String name, Object value) {
        byName.put(full(name), value);
        names.put(value, full(name));
    }

    public String func_148750_c(Object value) {
        return names.get(value);
    }

    /**
     * Yields every value in the order put; Minecraft's registry iterates its numeric id map
     * instead.
     */
    public Iterator<Object> iterator() {
        return byName.values().iterator();
    }
}
