// Stand-in for the host (LaunchWrapper): re-enters a start point's main through the launch class loader.
package net.minecraft.launchwrapper;

import cpw.mods.fml.relauncher.CoreModManager;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

public class Launch {
    /**
     * Runs mainClass's main(args) inside a LaunchClassLoader that applies the loading plugins' transformers and
     * returns true; returns false when already inside one, so the start point goes on.
     */
    public static boolean relaunch(String mainClass, String[] args) throws Exception {
        // LaunchWrapper's own Launch has no relaunch; its main builds the loader.
        ClassLoader current = Thread.currentThread().getContextClassLoader();
        if (current instanceof LaunchClassLoader) return false;
        ClassLoader parent = Launch.class.getClassLoader();
        LaunchClassLoader loader = new LaunchClassLoader(sources(parent), parent);
        CoreModManager.registerTransformers(loader);
        Thread.currentThread().setContextClassLoader(loader);
        try {
            loader.loadClass(mainClass).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } finally {
            Thread.currentThread().setContextClassLoader(current);
        }
        return true;
    }

    private static URL[] sources(ClassLoader parent) throws Exception {
        if (parent instanceof URLClassLoader) return ((URLClassLoader) parent).getURLs();
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) urls[i] = new File(entries[i]).toURI().toURL();
        return urls;
    }
}
