// Stand-in for the host (FML): finds the loading plugins (FMLCorePlugin in a manifest, or fml.coreMods.load) and registers their transformers.
package cpw.mods.fml.relauncher;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Manifest;
import net.minecraft.launchwrapper.LaunchClassLoader;

public class CoreModManager {
    /** Registers the transformers of every plugin, in ascending SortingIndex. */
    public static void registerTransformers(LaunchClassLoader loader) throws Exception {
        Set<String> names = new LinkedHashSet<String>();
        for (String n : System.getProperty("fml.coreMods.load", "").split(",")) {
            if (!n.trim().isEmpty()) names.add(n.trim());
        }
        for (Enumeration<URL> en = loader.findResources("META-INF/MANIFEST.MF"); en.hasMoreElements();) {
            try (InputStream in = en.nextElement().openStream()) {
                String n = new Manifest(in).getMainAttributes().getValue("FMLCorePlugin");
                if (n != null) names.add(n.trim());
            }
        }
        List<IFMLLoadingPlugin> plugins = new ArrayList<IFMLLoadingPlugin>();
        for (String n : names) {
            plugins.add((IFMLLoadingPlugin) Class.forName(n, true, loader).getDeclaredConstructor().newInstance());
            System.out.println("[FML] Found coremod plugin " + n);
        }
        plugins.sort((a, b) -> Integer.compare(sortingIndex(a), sortingIndex(b)));
        // Plugins are only built and their transformers registered; FML also calls injectData,
        // runs the setup class and applies TransformerExclusions, which this stub skips.
        for (IFMLLoadingPlugin p : plugins) {
            for (String t : p.getASMTransformerClass()) loader.registerTransformer(t);
        }
    }

    private static int sortingIndex(IFMLLoadingPlugin p) {
        IFMLLoadingPlugin.SortingIndex s = p.getClass().getAnnotation(IFMLLoadingPlugin.SortingIndex.class);
        return s == null ? 0 : s.value();
    }
}
