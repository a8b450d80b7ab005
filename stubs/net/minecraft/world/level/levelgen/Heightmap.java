// Stand-in for Minecraft 1.20.1's Heightmap (SRG member names): first free y per column of a chunk.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    private final int[] data = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(data, chunk.m_141937_());
    }

    // Stand-in: y above the top matching block at local x, z (min build height if none)
    public int firstFree(int x, int z) { return data[x + z * 16]; }

    // Stand-in: follows a block write at local x, z (Minecraft's Heightmap.update)
    public void blockChanged(int x, int y, int z, BlockState state) {
        int first = firstFree(x, z);
        if (y <= first - 2) return;
        if (type.matches(state)) {
            if (y >= first) data[x + z * 16] = y + 1;
        } else if (first - 1 == y) {
            data[x + z * 16] = scanDown(x, y - 1, z);
        }
    }

    // Top matching block at or below fromY; all-air sections are skipped (no type matches air)
    private int scanDown(int x, int fromY, int z) {
        for (int y = fromY; y >= chunk.m_141937_(); y--) {
            LevelChunkSection section = chunk.m_183278_(chunk.m_151564_(y));
            if (section.m_188008_()) {
                y = (y & ~15);
                continue;
            }
            if (type.matches(section.stateAt(x, y & 15, z))) return y + 1;
        }
        return chunk.m_141937_();
    }

    // primeHeightmaps: recomputes the types from the chunk's current blocks
    public static void m_64256_(ChunkAccess chunk, Set<Types> types) {
        for (Types type : types) {
            Heightmap heightmap = chunk.heightmap(type);
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    heightmap.data[x + z * 16] = heightmap.scanDown(x, chunk.m_151558_() - 1, z);
                }
            }
        }
    }

    public enum Types {
        WORLD_SURFACE_WG,
        WORLD_SURFACE,
        OCEAN_FLOOR_WG,
        OCEAN_FLOOR,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES;

        // Stand-in: the type's block predicate
        public boolean matches(BlockState state) {
            switch (this) {
                case WORLD_SURFACE_WG:
                case WORLD_SURFACE:
                    return !state.m_60795_();
                case OCEAN_FLOOR_WG:
                case OCEAN_FLOOR:
                    return state.m_280555_();
                case MOTION_BLOCKING:
                    return state.m_280555_() || !state.m_60819_().m_76178_();
                default:
                    return (state.m_280555_() || !state.m_60819_().m_76178_()) && !isLeaves(state);
            }
        }

        private static final Map<Block, Boolean> LEAVES = new ConcurrentHashMap<>();

        private static boolean isLeaves(BlockState state) {
            Boolean leaves = LEAVES.get(state.m_60734_());
            if (leaves != null) return leaves;
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
            if (id == null) return false;
            leaves = id.m_135815_().endsWith("leaves");
            LEAVES.put(state.m_60734_(), leaves);
            return leaves;
        }
    }
}
