// Stand-in for the host (LaunchWrapper): loads game and mod classes from the classpath through the registered transformers.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class LaunchClassLoader extends URLClassLoader {
    /** Left to the parent loader and never transformed: the JDK, this loader, FML's relauncher, ASM, LWJGL. */
    private static final String[] EXCLUDED = {"java.", "javax.", "jdk.", "sun.", "net.minecraft.launchwrapper.",
            "cpw.mods.fml.relauncher.", "org.objectweb.asm.", "org.lwjgl."};
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();

    public LaunchClassLoader(URL[] sources, ClassLoader parent) {
        super(sources, parent);
    }

    /** Loads the transformer through this loader; it then runs on every class defined after it. */
    public void registerTransformer(String className) throws ReflectiveOperationException {
        transformers.add((IClassTransformer) loadClass(className).getDeclaredConstructor().newInstance());
        System.out.println("[LaunchWrapper] Registered transformer " + className);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : EXCLUDED) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException notOnClasspath) {
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        URL url = findResource(name.replace('.', '/') + ".class");
        // A class with no .class resource fails here before any transformer runs; LaunchWrapper
        // still passes null bytes through its transformers, which may generate the class.
        if (url == null) throw new ClassNotFoundException(name);
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
            bytes = out.toByteArray();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        for (IClassTransformer t : transformers) bytes = t.transform(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }
}
