// Stand-in for Minecraft 1.20.1's BiomeSource (SRG member names): default biome, boxes set by a run/test, oceans.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class BiomeSource {
    private record Area(BoundingBox box, Holder<Biome> biome) {
    }

    private final Holder<Biome> defaultBiome;
    private final List<Area> areas = new ArrayList<>();
    private IntBinaryOperator surfaceHeight;
    private Holder<Biome> oceanBiome;

    public BiomeSource(Holder<Biome> defaultBiome) { this.defaultBiome = defaultBiome; }

    // Stand-in: the biome inside a box (later boxes win)
    public void setBiome(BoundingBox box, Holder<Biome> biome) { areas.add(new Area(box, biome)); }

    // Stand-in, called by ChunkGenerator.setTerrain: ocean biome where the floor is under sea level
    public void setOcean(IntBinaryOperator surfaceHeight, Holder<Biome> oceanBiome) {
        this.surfaceHeight = surfaceHeight;
        this.oceanBiome = oceanBiome;
    }

    // Quart coordinates (block >> 2)
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        // The sampler is ignored here, while Minecraft's multi-noise biome source picks biomes
        // from it.
        BlockPos pos = new BlockPos(quartX << 2, quartY << 2, quartZ << 2);
        for (int i = areas.size() - 1; i >= 0; i--) {
            if (areas.get(i).box().m_71051_(pos)) return areas.get(i).biome();
        }
        if (surfaceHeight != null && oceanBiome != null
                && surfaceHeight.applyAsInt(pos.m_123341_(), pos.m_123343_()) + 1 < ChunkGenerator.SEA_LEVEL) {
            return oceanBiome;
        }
        return defaultBiome;
    }
}
