// Stand-in for Minecraft 1.20.1's StructureStart (SRG member names): structure, chunk, pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart(null, new ChunkPos(0, 0), List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;
    private BoundingBox cachedBox;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    public Structure m_226861_() { return structure; }
    public ChunkPos m_163625_() { return chunkPos; }
    public List<StructurePiece> m_73602_() { return pieces; }
    public boolean m_73603_() { return !pieces.isEmpty(); }

    // Union of the pieces' boxes
    public BoundingBox m_73601_() {
        if (cachedBox == null) {
            if (pieces.isEmpty()) throw new IllegalStateException("Unable to calculate boundingbox without pieces");
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
            for (StructurePiece piece : pieces) {
                BoundingBox box = piece.m_73547_();
                minX = Math.min(minX, box.m_162395_());
                minY = Math.min(minY, box.m_162396_());
                minZ = Math.min(minZ, box.m_162398_());
                maxX = Math.max(maxX, box.m_162399_());
                maxY = Math.max(maxY, box.m_162400_());
                maxZ = Math.max(maxZ, box.m_162401_());
            }
            // Only the union of the piece boxes is cached; Minecraft also passes it through the
            // structure's adjustBoundingBox, which widens it by 12 when terrain adaptation is set.
            cachedBox = new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
        }
        return cachedBox;
    }
}
