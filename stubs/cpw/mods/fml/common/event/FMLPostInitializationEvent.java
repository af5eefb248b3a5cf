// Stand-in for the host (FML): post-init.
package cpw.mods.fml.common.event;

public class FMLPostInitializationEvent extends FMLEvent {
}
