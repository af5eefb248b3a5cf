// Stand-in for the host (Minecraft): a command used the wrong way; the message is its usage.
package net.minecraft.command;

public class WrongUsageException extends CommandException {
    public WrongUsageException(String usage) {
        super("Usage: " + usage);
    }
}
