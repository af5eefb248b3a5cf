// Stand-in for the host (FML): init.
package cpw.mods.fml.common.event;

public class FMLInitializationEvent extends FMLEvent {
}
