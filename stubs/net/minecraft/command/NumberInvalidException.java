// Stand-in for the host (Minecraft): a command argument that is not a valid number.
package net.minecraft.command;

public class NumberInvalidException extends CommandException {
    public NumberInvalidException(String message, Object... args) {
        super(args.length == 0 ? message : String.format(message, args));
    }
}
