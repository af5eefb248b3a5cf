// Stand-in for the host (Minecraft): the world's block renderer, handed to block rendering handlers.
package net.minecraft.client.renderer;

public class RenderBlocks {
}
