// Stand-in for Minecraft 1.20.1's StringTag (SRG member names).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private static final StringTag EMPTY = new StringTag("");
    private final String data;

    private StringTag(String data) { this.data = data; }

    public static StringTag m_129297_(String data) { return data.isEmpty() ? EMPTY : new StringTag(data); }

    @Override
    public byte getId() { return TAG_STRING; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeUTF(data); }

    @Override
    public StringTag m_6426_() { return this; }

    @Override
    public String getAsString() { return data; }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof StringTag s && data.equals(s.data); }

    @Override
    public int hashCode() { return data.hashCode(); }

    @Override
    public String toString() { return quote(data); }

    /**
     * Always uses double quotes; Minecraft prints a"b as 'a"b', where this prints "a\"b".
     */
    static String quote(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
}
