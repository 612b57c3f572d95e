package melnevex.lib;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the full name of a TrueType or OpenType font from its "name" table; null when the file
 * is no such font or has no readable name.
 */
public class FontNameResolver {

    private static final int TAG_NAME = 0x6E616D65; // "name"
    private static final int NAME_FULL = 4;
    private static final int NAME_FAMILY = 1;

    public String resolve(String fontPath) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(fontPath, "r");
            int version = file.readInt();
            if (version != 0x00010000 && version != 0x4F54544F) { // TrueType or "OTTO"
                return null;
            }
            int tableCount = file.readUnsignedShort();
            file.skipBytes(6);
            for (int i = 0; i < tableCount; i++) {
                int tag = file.readInt();
                file.skipBytes(4);
                long offset = file.readInt() & 0xFFFFFFFFL;
                file.skipBytes(4);
                if (tag == TAG_NAME) {
                    String full = readName(file, offset, NAME_FULL);
                    return full != null ? full : readName(file, offset, NAME_FAMILY);
                }
            }
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String readName(RandomAccessFile file, long tableOffset, int wantedId) throws IOException {
        file.seek(tableOffset + 2);
        int count = file.readUnsignedShort();
        long storage = tableOffset + file.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            file.seek(tableOffset + 6 + i * 12L);
            int platform = file.readUnsignedShort();
            file.skipBytes(4);
            int nameId = file.readUnsignedShort();
            int length = file.readUnsignedShort();
            int offset = file.readUnsignedShort();
            if (nameId != wantedId || length == 0) {
                continue;
            }
            byte[] bytes = new byte[length];
            file.seek(storage + offset);
            file.readFully(bytes);
            // Windows and Unicode names are UTF-16BE; Macintosh names are single-byte.
            return platform == 1 ? new String(bytes, "ISO-8859-1") : new String(bytes, "UTF-16BE");
        }
        return null;
    }
}
