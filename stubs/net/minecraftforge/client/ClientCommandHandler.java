// Stand-in for the host (Forge): commands run on the client; a typed "/" line is tried here before the server.
package net.minecraftforge.client;

import net.minecraft.command.ICommandSender;
import net.minecraft.command.CommandHandler;

public class ClientCommandHandler extends CommandHandler {
    public static final ClientCommandHandler instance = new ClientCommandHandler();

    /** Runs the line when it names a client command: 1 when it ran, 0 when it failed, -1 when it is not one. */
    public int executeCommand(ICommandSender sender, String line) {
        String name = line.trim().substring(line.trim().startsWith("/") ? 1 : 0).split(" ")[0];
        if (!func_71555_a().containsKey(name)) return -1;
        return func_71556_a(sender, line);
    }
}
