// Stand-in for Minecraft 1.20.1's LevelReader (SRG member names).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    // getChunk: load = true creates/generates it, false may return null
    ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load);

    default ChunkAccess m_6325_(int x, int z) {
        return m_6522_(x, z, ChunkStatus.f_62326_, true);
    }

    int m_6924_(Heightmap.Types type, int x, int z); // getHeight: y above the top matching block

    Holder<Biome> m_204166_(BlockPos pos); // getBiome

    boolean m_5776_(); // isClientSide

    int m_5736_(); // getSeaLevel

    RegistryAccess m_9598_(); // registryAccess

    default boolean m_46859_(BlockPos pos) { // isEmptyBlock
        return m_8055_(pos).m_60795_();
    }
}
