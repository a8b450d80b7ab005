// Stand-in for Minecraft 1.20.1's SectionPos (SRG member names).
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) { super(x, y, z); }

    public static int m_123171_(int blockCoord) { return blockCoord >> 4; }

    public static SectionPos m_123196_(ChunkPos chunk, int sectionY) {
        return new SectionPos(chunk.f_45578_, sectionY, chunk.f_45579_);
    }
}
