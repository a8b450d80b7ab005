// Stand-in for Minecraft 1.20.1's ByteArrayTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    @Override
    public byte getId() { return TAG_BYTE_ARRAY; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    @Override
    public ByteArrayTag m_6426_() { return new ByteArrayTag(data.clone()); }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    /**
     * Prints [B;1, 2] with spaces and no suffixes, where Minecraft prints [B;1B,2B].
     */
    @Override
    public String toString() { return "[B;" + Arrays.toString(data).substring(1); }
}
