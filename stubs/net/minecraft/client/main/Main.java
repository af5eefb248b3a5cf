// Stand-in for the host (Minecraft): the client start. One player (name from the first argument) on the
// integrated server in this process; stdin lines are typed into chat; the loop runs until the window closes or
// the input ends.
package net.minecraft.client.main;

import java.io.File;
import net.minecraft.client.Minecraft;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.server.MinecraftServer;
import org.lwjgl.opengl.Display;

public class Main {
    /** Starts the client and lets the player join; the caller runs the loop. */
    public static Minecraft start(String name, File gameDir) throws Exception {
        Minecraft mc = new Minecraft(gameDir);
        mc.startGame(name);
        System.out.println("[Client] " + name + " joined the game");
        return mc;
    }

    public static void main(String[] args) throws Exception {
        if (Launch.relaunch(Main.class.getName(), args)) return;
        final Minecraft mc = start(args.length > 0 ? args[0] : "Player", new File(System.getProperty("standin.gameDir", "run")));
        boolean[] eof = MinecraftServer.readConsole(mc.typed, "Client console");
        while (!Display.isCloseRequested() && !(eof[0] && mc.typed.isEmpty())) mc.runGameLoop();
        Display.destroy();
        System.out.println("[Client] Stopping");
        System.exit(0);
    }
}
