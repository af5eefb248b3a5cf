// Stand-in for the host (Forge): the event posted before a first-person overlay (fire on a burning player); this
// stand-in draws no such overlay, so nothing posts it.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Cancelable;
import cpw.mods.fml.common.eventhandler.Event;

@Cancelable
public class RenderBlockOverlayEvent extends Event {
    public enum OverlayType { FIRE }

    public OverlayType overlayType;
}
