// Stand-in for the host (FML): a lifecycle event.
package cpw.mods.fml.common.event;

public class FMLEvent {
}
