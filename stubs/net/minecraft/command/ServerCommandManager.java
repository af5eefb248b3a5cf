// Stand-in for the host (Minecraft): the server's commands, with vanilla's /give and /summon.
package net.minecraft.command;

import net.minecraft.command.server.CommandSummon;

public class ServerCommandManager extends CommandHandler {
    public ServerCommandManager() {
        func_71560_a(new CommandGive());
        func_71560_a(new CommandSummon());
    }
}
