// Stand-in for the host (Minecraft): the client's sound system; the stand-in plays no sound.
package net.minecraft.client.audio;

public class SoundHandler {
}
