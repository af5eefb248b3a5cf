// Stand-in for the host (FML): the event a mod's config screen posts on the FML bus when its config changed; the
// mod has no config screen, so nothing posts it.
package cpw.mods.fml.client.event;

import cpw.mods.fml.common.eventhandler.Event;

public class ConfigChangedEvent extends Event {
    public String modID;

    public static class OnConfigChangedEvent extends ConfigChangedEvent {
    }
}
