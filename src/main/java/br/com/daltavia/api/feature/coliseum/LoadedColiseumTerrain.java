/*
 * Scans chunks that were already loaded when the object was built for ocean-surface columns near a
 * position, and answers OceanCoastSearch terrain queries from that same chunk set. The set is
 * fixed at construction; scanTick must be called repeatedly until it returns true, after which
 * candidates holds at most one column per chunk, nearest first. Queries on a chunk outside the
 * set, or one unloaded since, treat it as unavailable.
 */
package br.com.daltavia.api.feature.coliseum;

import br.com.daltavia.api.feature.world.TickWorkBudget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

final class LoadedColiseumTerrain implements OceanCoastSearch.Terrain {
	private final ServerLevel level;
    private final BlockPos player;
    private final Iterator<ChunkPos> scanChunks;
    private ChunkPos scanChunk;
    private BlockPos nearestWater;
    private int scanColumn;
    private boolean scanComplete;
    private final Set<ChunkPos> snapshot = new HashSet<>();
    private final List<BlockPos> candidates = new ArrayList<>();
	private final TagKey<Biome> oceanTag = TagKey.m_203882_(Registries.f_256952_,
			new ResourceLocation("forge", "is_water/ocean"));
	private final TagKey<Biome> frozenTag = TagKey.m_203882_(Registries.f_256952_,
			new ResourceLocation("daltavia_api", "coliseum/frozen_oceans"));

	LoadedColiseumTerrain(ServerLevel level, BlockPos origin) {
		this.level = level;
        this.player = origin.m_7949_();
        // The radius in chunks is the player-list value plus two, capped at 64; only chunks
        // returned non-null at this moment are recorded, so chunks loaded later are ignored.
        int radius = Math.min(64, level.m_7654_().m_6846_().m_11312_() + 2);
        int chunkX = origin.m_123341_() >> 4;
        int chunkZ = origin.m_123343_() >> 4;
        for (int x = chunkX - radius; x <= chunkX + radius; x++) {
            for (int z = chunkZ - radius; z <= chunkZ + radius; z++) {
                if (level.m_7726_().m_7131_(x, z) != null) snapshot.add(new ChunkPos(x, z));
            }
        }
        // The iteration order comes from a HashSet and is unspecified; the final sort makes the
        // result independent of it.
        scanChunks = new ArrayList<>(snapshot).iterator();
    }

    static long distanceSquared(BlockPos position, BlockPos origin) {
        return ColiseumWaterCandidates.distanceSquared(position, origin);
    }

    boolean scanTick() {
        if (scanComplete) return true;
        // Each take of the budget processes one column, so the 2048 figure matches eight whole
        // chunks.
        var budget = new TickWorkBudget(2048, 2000000L);
        while (budget.take()) {
            if (scanChunk == null) {
                if (!scanChunks.hasNext()) {
                    // Sorting by horizontal distance, then x, then z happens once, after the last
                    // chunk is finished.
                    candidates.sort(Comparator.comparingLong((BlockPos position) -> distanceSquared(position, player))
                            .thenComparingInt(Vec3i::m_123341_)
                            .thenComparingInt(Vec3i::m_123343_));
                    scanComplete = true;
                    return true;
                }
                scanChunk = scanChunks.next();
                nearestWater = null;
                scanColumn = 0;
            }
            // scanColumn walks the chunk's 256 columns, its quotient by 16 as the x offset and
            // remainder as the z offset; 37 gives x+2, z+5.
            var column = new BlockPos(scanChunk.f_45578_ * 16 + scanColumn / 16, 0, scanChunk.f_45579_ * 16 + scanColumn % 16);
            nearestWater = ColiseumWaterCandidates.choose(nearestWater, column, player,
                            ocean(column.m_123341_(), column.m_123343_()) == 1);
            if (++scanColumn == 256) {
                // A chunk with no surface-water column adds nothing.
                if (nearestWater != null) candidates.add(nearestWater);
                scanChunk = null;
            }
        }
        return false;
    }

    /**
     * Returns a copy; before the scan completes it is partial and unsorted.
     */
    List<BlockPos> candidates() { return List.copyOf(candidates); }

    boolean contains(ChunkPos position) {
        return snapshot.contains(position) && level.m_7726_().m_7131_(position.f_45578_, position.f_45579_) != null;
    }

    @Override public boolean available(int x, int z) {
        return chunk(x, z) != null;
    }

    private LevelChunk chunk(int x, int z) {
        ChunkPos pos = new ChunkPos(x >> 4, z >> 4);
        // A chunk outside the snapshot reads as missing even if it is loaded now.
        return snapshot.contains(pos)
                ? level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_) : null;
    }

    @Override public int floor(int x, int z) {
        var chunk = chunk(x, z);
        if (chunk == null) return Integer.MIN_VALUE;
        int surface = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15);
        // Fluid at the surface height makes the column report one less than level.m_141937_()
        // instead of a floor, so water columns are told apart from solid ground.
        if (!chunk.m_6425_(new BlockPos(x, surface, z)).m_76178_()) return level.m_141937_() - 1;
        return chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR, x & 15, z & 15) + 1;
    }

    @Override public int waterLevel(int x, int z, int fallback) {
        var chunk = chunk(x, z);
        if (chunk == null) return fallback;
        return chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15) + 1;
    }

    @Override public int ocean(int x, int z) {
        var chunk = chunk(x, z);
        // 2 marks an unavailable chunk, 1 a column whose top fluid matches the checked fluid tag,
        // 0 anything else; the scan counts only 1 as surface water.
        if (chunk == null) return 2;
        var position = new BlockPos(x, waterLevel(x, z, level.m_5736_()) - 1, z);
        var fluid = chunk.m_6425_(position);
        return fluid.m_205070_(FluidTags.f_13131_) ? 1 : 0;
    }

}
