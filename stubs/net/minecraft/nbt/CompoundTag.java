// Stand-in for Minecraft 1.20.1's CompoundTag (SRG member names; Minecraft's defaults for missing keys).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here for keySet, write and toString; Minecraft's CompoundTag is
     * backed by a HashMap, and its toString sorts the keys.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    public Set<String> m_128431_() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean m_128456_() { return tags.isEmpty(); }

    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public void m_128344_(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }

    public void putShort(String key, short value) { tags.put(key, ShortTag.valueOf(value)); }

    public void m_128405_(String key, int value) { tags.put(key, IntTag.valueOf(value)); }

    public void m_128356_(String key, long value) { tags.put(key, LongTag.valueOf(value)); }

    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }

    public void m_128379_(String key, boolean value) { tags.put(key, ByteTag.valueOf(value)); }

    public Tag m_128423_(String key) { return tags.get(key); }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        int id = getTagType(key);
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    private NumericTag numeric(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte getByte(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.getAsByte(); }

    public int m_128451_(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.getAsInt(); }

    public long m_128454_(String key) { NumericTag n = numeric(key); return n == null ? 0L : n.getAsLong(); }

    public double getDouble(String key) { NumericTag n = numeric(key); return n == null ? 0D : n.getAsDouble(); }

    public boolean m_128471_(String key) { return getByte(key) != 0; }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list) return list.isEmpty() || list.getElementType() == type ? list : new ListTag();
        return new ListTag();
    }

    public void m_128473_(String key) { tags.remove(key); }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
