// Stand-in for the host (Minecraft): a command failure whose message is shown to the sender in red.
package net.minecraft.command;

public class CommandException extends RuntimeException {
    public CommandException(String message) {
        super(message);
    }
}
