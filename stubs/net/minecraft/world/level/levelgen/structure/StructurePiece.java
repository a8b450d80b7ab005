// Stand-in for Minecraft 1.20.1's StructurePiece (SRG member names): a piece with a bounding box.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
    protected BoundingBox boundingBox;

    public StructurePiece(BoundingBox boundingBox) { this.boundingBox = boundingBox; }
    public BoundingBox m_73547_() { return boundingBox; }
}
