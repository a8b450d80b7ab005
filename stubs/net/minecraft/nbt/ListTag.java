// Stand-in for Minecraft 1.20.1's ListTag (SRG member names; a java.util.List of tags of one type).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    public byte getElementType() { return type; }

    @Override
    public byte getId() { return TAG_LIST; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }

    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add end tag");
        if (type == TAG_END || list.isEmpty()) type = tag.getId();
        else if (type != tag.getId())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    @Override
    public Tag get(int i) { return list.get(i); }

    @Override
    public int size() { return list.size(); }

    @Override
    public Tag set(int i, Tag tag) {
        // While the list holds at most one element, this takes the new tag's type without any
        // check, even for an end tag; Minecraft's ListTag.set throws UnsupportedOperationException
        // for an end tag or for a type other than the list's.
        if (list.size() > 1) check(tag); else type = tag.getId();
        return list.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        check(tag);
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public int m_128763_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof IntTag t ? t.getAsInt() : 0;
    }

    public double getDouble(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof DoubleTag t ? t.getAsDouble() : 0.0;
    }

    public String getString(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t.getId() == TAG_STRING ? t.getAsString() : t.toString();
    }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof ListTag t && list.equals(t.list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? "," : "").append(list.get(i));
        return sb.append(']').toString();
    }
}
