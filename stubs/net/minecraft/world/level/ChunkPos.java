// Stand-in for Minecraft 1.20.1's ChunkPos (SRG member names).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public ChunkPos(long packed) { this((int) packed, (int) (packed >>> 32)); }
    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public long m_45588_() { return asLong(f_45578_, f_45579_); }
    public int m_45604_() { return f_45578_ << 4; }
    public int m_45605_() { return f_45579_ << 4; }
    public int m_45608_() { return (f_45578_ << 4) + 15; }
    public int m_45609_() { return (f_45579_ << 4) + 15; }
    public int m_151390_() { return (f_45578_ << 4) + 8; }
    public int m_151393_() { return (f_45579_ << 4) + 8; }
    public BlockPos m_151394_(int y) { return new BlockPos(m_151390_(), y, m_151393_()); }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof ChunkPos c && f_45578_ == c.f_45578_ && f_45579_ == c.f_45579_; }

    @Override
    public int hashCode() {
        int i = 1664525 * f_45578_ + 1013904223;
        int j = 1664525 * (f_45579_ ^ -559038737) + 1013904223;
        return i ^ j;
    }

    @Override
    public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
