// Stand-in for Minecraft 1.20.1's ChunkGenerator (SRG member names) with an optional terrain a run/test sets.
package net.minecraft.world.level.chunk;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    /**
     * Minecraft's generators each report their own sea level through getSeaLevel; this stub uses
     * one fixed value for all.
     */
    public static final int SEA_LEVEL = 63;
    private static final int MIN_Y = -64;

    private final BiomeSource biomeSource;
    private IntBinaryOperator surfaceHeight;

    public ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    // Stand-in: stone up to surfaceHeight(x, z) (inclusive), water above it below sea level
    public void setTerrain(IntBinaryOperator surfaceHeight, Holder<Biome> oceanBiome) {
        this.surfaceHeight = surfaceHeight;
        biomeSource.setOcean(surfaceHeight, oceanBiome);
    }

    public BiomeSource m_62218_() { return biomeSource; }

    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        // Without a terrain the base height is the minimum build y; Minecraft's generators derive
        // it from their own terrain.
        if (surfaceHeight == null) return level.m_141937_();
        int floor = surfaceHeight.applyAsInt(x, z) + 1;
        if (type == Heightmap.Types.OCEAN_FLOOR_WG || type == Heightmap.Types.OCEAN_FLOOR) return floor;
        return Math.max(floor, SEA_LEVEL);
    }

    // Stand-in, called by ServerChunkCache when it creates a chunk
    public void generateTerrain(ChunkAccess chunk) {
        if (surfaceHeight == null) return;
        ChunkPos pos = chunk.m_7697_();
        BlockState stone = Blocks.f_50069_.m_49966_();
        BlockState water = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", "water")).m_49966_();
        for (int x = pos.m_45604_(); x <= pos.m_45608_(); x++) {
            for (int z = pos.m_45605_(); z <= pos.m_45609_(); z++) {
                int surface = surfaceHeight.applyAsInt(x, z);
                for (int y = MIN_Y; y <= Math.min(surface, 319); y++) chunk.putBlock(new BlockPos(x, y, z), stone);
                for (int y = Math.max(surface + 1, MIN_Y); y < SEA_LEVEL; y++) chunk.putBlock(new BlockPos(x, y, z), water);
            }
        }
    }
}
