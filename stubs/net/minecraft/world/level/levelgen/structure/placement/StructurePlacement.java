// Stand-in for Minecraft 1.20.1's StructurePlacement (base of the placements of a structure set).
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
    protected final int salt;

    protected StructurePlacement(int salt) { this.salt = salt; }
    public int salt() { return salt; }
}
