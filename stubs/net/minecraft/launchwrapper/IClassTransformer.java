// Stand-in for the host (LaunchWrapper): a transformer of class bytes, run on each class the launch class loader defines.
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
