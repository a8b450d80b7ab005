// Stand-in for Minecraft 1.20.1's BoundingBox (SRG member names; inclusive bounds).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.logging.LogUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import org.slf4j.Logger;

public class BoundingBox {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        if (maxX < minX || maxY < minY || maxZ < minZ)
            LOGGER.error("Invalid bounding box data, inverted bounds for: [{} {} {} {} {} {}]", minX, minY, minZ, maxX, maxY, maxZ);
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public int m_162395_() { return minX; }
    public int m_162396_() { return minY; }
    public int m_162398_() { return minZ; }
    public int m_162399_() { return maxX; }
    public int m_162400_() { return maxY; }
    public int m_162401_() { return maxZ; }

    public BlockPos m_162394_() {
        return new BlockPos(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2);
    }

    public BoundingBox m_191961_(int n) {
        return new BoundingBox(minX - n, minY - n, minZ - n, maxX + n, maxY + n, maxZ + n);
    }

    public BoundingBox moved(int dx, int dy, int dz) {
        return new BoundingBox(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public boolean m_71049_(BoundingBox o) {
        return maxX >= o.minX && minX <= o.maxX && maxZ >= o.minZ && minZ <= o.maxZ && maxY >= o.minY && minY <= o.maxY;
    }

    public boolean m_71051_(Vec3i p) {
        return p.m_123341_() >= minX && p.m_123341_() <= maxX && p.m_123343_() >= minZ && p.m_123343_() <= maxZ
                && p.m_123342_() >= minY && p.m_123342_() <= maxY;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof BoundingBox b && minX == b.minX && minY == b.minY && minZ == b.minZ
                && maxX == b.maxX && maxY == b.maxY && maxZ == b.maxZ;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }

    @Override
    public String toString() {
        return "BoundingBox{minX=" + minX + ", minY=" + minY + ", minZ=" + minZ + ", maxX=" + maxX + ", maxY=" + maxY + ", maxZ=" + maxZ + "}";
    }
}
