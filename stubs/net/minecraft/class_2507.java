// Stand-in for Minecraft's NbtIo (class_2507): a compound written to a gzip stream and read back.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class class_2507 {
    public static void method_10634(class_2487 nbt, OutputStream stream) throws IOException {
        // Java object serialization inside gzip, not Minecraft's binary NBT format, so files
        // aren't interchangeable.
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(stream))) {
            out.writeObject(nbt);
        }
    }

    public static class_2487 method_10629(InputStream stream, class_2505 tracker) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(stream))) {
            return (class_2487) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
