// Stand-in for Minecraft 1.20.1's BlockPos (SRG member names).
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.world.level.block.Rotation;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    private static final long X_MASK = (1L << 26) - 1, Z_MASK = (1L << 26) - 1, Y_MASK = (1L << 12) - 1;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public BlockPos(Vec3i v) { this(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

    public static long asLong(int x, int y, int z) {
        return ((long) x & X_MASK) << 38 | ((long) y & Y_MASK) | ((long) z & Z_MASK) << 12;
    }

    public long m_121878_() { return asLong(x, y, z); }

    public static BlockPos m_122022_(long l) {
        return new BlockPos((int) (l >> 38), (int) (l << 52 >> 52), (int) (l << 26 >> 38));
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? m_7949_() : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos m_121955_(Vec3i v) { return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

    public BlockPos m_121996_(Vec3i v) { return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_()); }

    public BlockPos m_175288_(int newY) { return new BlockPos(x, newY, z); }

    public BlockPos m_7494_() { return m_6630_(1); }

    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }

    public BlockPos m_7495_() { return m_6630_(-1); }

    public BlockPos below(int n) { return m_6630_(-n); }

    public BlockPos relative(Direction d) { return m_5484_(d, 1); }

    public BlockPos m_5484_(Direction d, int n) {
        return m_7918_(d.m_122429_() * n, d.getStepY() * n, d.m_122431_() * n);
    }

    public BlockPos m_7954_(Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
            default -> this;
        };
    }

    public BlockPos m_7949_() { return this; }

    /** All positions in the inclusive box, x fastest, then y, then z; yields one reused mutable pos. */
    public static Iterable<BlockPos> betweenClosed(int x1, int y1, int z1, int x2, int y2, int z2) {
        int sx = x2 - x1 + 1, sy = y2 - y1 + 1, sz = z2 - z1 + 1;
        long total = (long) sx * sy * sz;
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private long index;

            // A box with any span zero or negative yields nothing here, and the count is kept as a
            // long; Minecraft's version counts in int and stops only when its index equals the
            // product of the spans, so such boxes are not always empty there.
            public boolean hasNext() { return index < total && sx > 0 && sy > 0 && sz > 0; }

            public BlockPos next() {
                if (!hasNext()) throw new NoSuchElementException();
                int i = (int) (index % sx), j = (int) (index / sx % sy), k = (int) (index / sx / sy);
                index++;
                return cursor.set(x1 + i, y1 + j, z1 + k);
            }
        };
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z),
                Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }

    public static Stream<BlockPos> m_121886_(int x1, int y1, int z1, int x2, int y2, int z2) {
        return StreamSupport.stream(betweenClosed(x1, y1, z1, x2, y2, z2).spliterator(), false);
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos set(Vec3i v) { return set(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

        public MutableBlockPos move(Direction d) { return set(x + d.m_122429_(), y + d.getStepY(), z + d.m_122431_()); }

        @Override
        public BlockPos m_7949_() { return new BlockPos(x, y, z); }

        @Override
        public BlockPos m_7954_(Rotation rotation) { return super.m_7954_(rotation).m_7949_(); }
    }
}
