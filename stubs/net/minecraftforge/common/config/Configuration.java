// Stand-in for the host (Forge): a config file of categories holding typed keys, read and written as text.
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration {
    public static final String CATEGORY_GENERAL = "general";

    private final File file;
    // category -> key -> {type, value, comment}
    private final Map<String, Map<String, String[]>> categories = new LinkedHashMap<String, Map<String, String[]>>();
    private boolean changed;

    /**
     * Unlike Forge, whose constructor already loads the file, nothing is read until load() is
     * called.
     */
    public Configuration(File file) {
        this.file = file;
    }

    /** Reads "category {", "T:key=value" and "}" lines; "#" lines are comments. */
    public void load() {
        categories.clear();
        // A missing file only leaves the config empty, whereas Forge creates the file.
        if (!file.exists()) return;
        try {
            String cat = null;
            for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.endsWith("{")) {
                    cat = line.substring(0, line.length() - 1).trim();
                } else if (line.equals("}")) {
                    cat = null;
                } else if (cat != null && line.length() > 2 && line.charAt(1) == ':' && line.indexOf('=') > 0) {
                    int eq = line.indexOf('=');
                    category(cat).put(line.substring(2, eq), new String[] {line.substring(0, 1), line.substring(eq + 1), null});
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + file, e);
        }
    }

    public boolean getBoolean(String name, String category, boolean def, String comment) {
        String v = value(name, category, "B", String.valueOf(def), comment);
        if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) return Boolean.parseBoolean(v);
        reset(name, category, String.valueOf(def));
        return def;
    }

    public int getInt(String name, String category, int def, int min, int max, String comment) {
        String v = value(name, category, "I", String.valueOf(def), comment + " [range: " + min + " ~ " + max + ", default: " + def + "]");
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(v.trim())));
        } catch (NumberFormatException e) {
            reset(name, category, String.valueOf(def));
            return def;
        }
    }

    public String getString(String name, String category, String def, String comment) {
        return value(name, category, "S", def, comment + " [default: " + def + "]");
    }

    public boolean hasChanged() {
        return changed;
    }

    public void save() {
        StringBuilder sb = new StringBuilder("# Configuration file\n");
        for (Map.Entry<String, Map<String, String[]>> c : categories.entrySet()) {
            sb.append('\n').append(c.getKey()).append(" {\n");
            for (Map.Entry<String, String[]> e : c.getValue().entrySet()) {
                String[] p = e.getValue();
                if (p[2] != null) sb.append("    # ").append(p[2]).append('\n');
                sb.append("    ").append(p[0]).append(':').append(e.getKey()).append('=').append(p[1]).append("\n\n");
            }
            sb.append("}\n");
        }
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            changed = false;
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
    }

    private Map<String, String[]> category(String name) {
        Map<String, String[]> c = categories.get(name);
        if (c == null) {
            c = new LinkedHashMap<String, String[]>();
            categories.put(name, c);
        }
        return c;
    }

    private String value(String name, String category, String type, String def, String comment) {
        String[] p = category(category).get(name);
        if (p == null) {
            p = new String[] {type, def, comment};
            category(category).put(name, p);
            changed = true;
        } else if (p[2] == null || !p[2].equals(comment)) {
            p[2] = comment;
        }
        return p[1];
    }

    private void reset(String name, String category, String def) {
        category(category).get(name)[1] = def;
        changed = true;
    }
}
