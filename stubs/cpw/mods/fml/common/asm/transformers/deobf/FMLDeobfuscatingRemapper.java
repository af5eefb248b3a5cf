// Stand-in for the host (FML): the game here is deobfuscated, so names and descriptors map to themselves.
package cpw.mods.fml.common.asm.transformers.deobf;

import org.objectweb.asm.commons.Remapper;

public class FMLDeobfuscatingRemapper extends Remapper {
    public static final FMLDeobfuscatingRemapper INSTANCE = new FMLDeobfuscatingRemapper();
}
