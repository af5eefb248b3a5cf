// Stand-in for the host (FML): strings and NBT tags in a ByteBuf.
package cpw.mods.fml.common.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.NBTTagCompound;

public class ByteBufUtils {
    public static void writeUTF8String(ByteBuf buf, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(b.length);
        buf.writeBytes(b);
    }

    public static String readUTF8String(ByteBuf buf) {
        byte[] b = new byte[buf.readInt()];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public static void writeTag(ByteBuf buf, NBTTagCompound tag) {
        buf.writeBoolean(tag != null);
        if (tag == null) return;
        try {
            tag.writeTo(new DataOutputStream(new ByteBufOutputStream(buf)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static NBTTagCompound readTag(ByteBuf buf) {
        if (!buf.readBoolean()) return null;
        try {
            return NBTTagCompound.readFrom(new DataInputStream(new ByteBufInputStream(buf)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
