// Stand-in for the host (FML): input events on the FML bus.
package cpw.mods.fml.common.gameevent;

import cpw.mods.fml.common.eventhandler.Event;

public class InputEvent extends Event {
    /** Posted for each keyboard event the client reads. */
    public static class KeyInputEvent extends InputEvent {
    }
}
