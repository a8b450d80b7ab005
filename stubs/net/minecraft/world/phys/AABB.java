// Stand-in for Minecraft 1.20.1's AABB (SRG names where the map has them; only minY is in the map).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class AABB {
    public final double minX;
    public final double f_82289_;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos a, BlockPos b) {
        this(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
    }

    public boolean m_82393_(double x, double y, double z) {
        return x >= minX && x < maxX && y >= f_82289_ && y < maxY && z >= minZ && z < maxZ;
    }

    public AABB m_82400_(double v) { return new AABB(minX - v, f_82289_ - v, minZ - v, maxX + v, maxY + v, maxZ + v); }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && f_82289_ < o.maxY && maxY > o.f_82289_ && minZ < o.maxZ && maxZ > o.minZ;
    }

    @Override
    public String toString() { return "AABB[" + minX + ", " + f_82289_ + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
