// Stand-in for Minecraft 1.20.1's RandomSpreadStructurePlacement (SRG member names), vanilla region formula.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

import net.minecraft.world.level.ChunkPos;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;

    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
        super(salt);
        if (separation >= spacing) throw new IllegalArgumentException("Spacing has to be larger than separation");
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
    }

    public int m_205003_() { return spacing; }
    public int separation() { return separation; }

    public ChunkPos m_227008_(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        // WorldgenRandom.setLargeFeatureWithSalt over a legacy (java.util.Random) LCG
        Random random = new Random(regionX * 341873128712L + regionZ * 132897987541L + seed + salt);
        int limit = spacing - separation;
        int offsetX = spreadType.evaluate(random, limit);
        int offsetZ = spreadType.evaluate(random, limit);
        return new ChunkPos(regionX * spacing + offsetX, regionZ * spacing + offsetZ);
    }
}
