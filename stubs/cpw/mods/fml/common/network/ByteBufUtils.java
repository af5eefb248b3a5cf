// Stand-in for the host (FML): strings in a ByteBuf.
package cpw.mods.fml.common.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public class ByteBufUtils {
    public static void writeUTF8String(ByteBuf buf, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // Four-byte length prefix; FML writes a varint.
        buf.writeInt(b.length);
        buf.writeBytes(b);
    }

    public static String readUTF8String(ByteBuf buf) {
        byte[] b = new byte[buf.readInt()];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
