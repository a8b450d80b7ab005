package br.com.daltavia.api.feature.spawn;

import br.com.daltavia.api.DaltaviaApi;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Clears faction totem blocks from the Human village structure nearest an arrival point.
 * neutralize asks findVillageStart for the matching structure start whose box centre is closest to
 * the arrival. It then scans the chunks under that box, widened by 16 blocks, for block entities.
 * For each block-entity position it hands the block below and the three above, as well as the
 * position itself, to removeTotemBlock, which swaps listed totem blocks for air and counts each
 * removal. Both the search and the scan read chunks the server already holds, and neutralize gives
 * up if a chunk in its scan area is not available.
 */
public final class HumanVillageNeutralizer {
    private static final ResourceLocation HUMAN_VILLAGE_ID =
            new ResourceLocation("daltavia_api", "human_epic_village");
    /**
     * Search radius in chunks around the arrival chunk, so findVillageStart checks a 13 by 13
     * square of 169 chunks.
     */
    private static final int VILLAGE_SEARCH_CHUNKS = 6;
    /**
     * Registry ids of the blocks that removeTotemBlock turns into air; any block whose id is not
     * in this set is left in place.
     */
    private static final Set<ResourceLocation> TOTEM_BLOCKS = Set.of(
            new ResourceLocation("vampirism", "totem_base"),
            new ResourceLocation("vampirism", "totem_top"),
            new ResourceLocation("vampirism", "totem_top_crafted"),
            new ResourceLocation("vampirism", "totem_top_vampirism_vampire"),
            new ResourceLocation("vampirism", "totem_top_vampirism_hunter"),
            new ResourceLocation("werewolves", "totem_top_werewolves_werewolf"),
            new ResourceLocation("vampirism", "totem_top_vampirism_vampire_crafted"),
            new ResourceLocation("vampirism", "totem_top_vampirism_hunter_crafted"),
            new ResourceLocation("werewolves", "totem_top_werewolves_werewolf_crafted")
    );

    private HumanVillageNeutralizer() {
    }

    /**
     * Returns false when no village start is found or when a chunk inside the widened box is not
     * available; in the second case, totems already removed from earlier chunks stay removed.
     * Returns true after a full scan even when nothing was removed.
     */
    public static boolean neutralize(ServerLevel level, BlockPos arrival) {
        StructureStart start = findVillageStart(level, arrival);
        if (!start.m_73603_()) {
            DaltaviaApi.LOGGER.warn("Could not resolve Human village around {} for faction cleanup", arrival);
            return false;
        }

        // Widens the village box by 16 blocks on each side so totems just outside the structure
        // pieces are reached too; the chunk bounds floor-divide block coordinates by 16, e.g.
        // block -1 falls in chunk -1.
        BoundingBox box = start.m_73601_().m_191961_(16);
        int minChunkX = SectionPos.m_123171_(box.m_162395_());
        int minChunkZ = SectionPos.m_123171_(box.m_162398_());
        int maxChunkX = SectionPos.m_123171_(box.m_162399_());
        int maxChunkZ = SectionPos.m_123171_(box.m_162401_());
        int neutralized = 0;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
                if (chunk == null) {
                    return false;
                }
                // Totems carry block entities; check each one and the blocks just around it vertically
                for (BlockPos base : List.copyOf(chunk.m_62954_().keySet())) {
                    // Positions come from a copy of the block-entity keys because setting a totem
                    // to air inside this loop can remove entries from the chunk's live map; block
                    // entities outside the widened box are skipped.
                    if (!box.m_71051_(base)) {
                        continue;
                    }
                    // Checks five positions, from one block below the block entity to three above
                    // it, and each must still lie inside the box; e.g. a block entity at y=64
                    // covers y=63 to 67.
                    for (int verticalOffset = -1; verticalOffset <= 3; verticalOffset++) {
                        BlockPos position = base.m_7918_(0, verticalOffset, 0);
                        if (box.m_71051_(position)) {
                            neutralized += removeTotemBlock(level, position);
                        }
                    }
                }
            }
        }
        DaltaviaApi.LOGGER.info("Human village at {} contains no faction totems; removed {} totem blocks", arrival, neutralized);
        return true;
    }

    /**
     * Measures each matching structure start found in held chunks once. The checked set skips a
     * start already seen in another chunk it covers. Returns the empty StructureStart constant,
     * which neutralize treats as not found, when nothing matches.
     */
    private static StructureStart findVillageStart(ServerLevel level, BlockPos arrival) {
        ChunkPos center = new ChunkPos(arrival);
        Set<StructureStart> checked = new HashSet<>();
        StructureStart nearest = StructureStart.f_73561_;
        long nearestDistance = Long.MAX_VALUE;
        for (int chunkX = center.f_45578_ - VILLAGE_SEARCH_CHUNKS; chunkX <= center.f_45578_ + VILLAGE_SEARCH_CHUNKS; chunkX++) {
            for (int chunkZ = center.f_45579_ - VILLAGE_SEARCH_CHUNKS; chunkZ <= center.f_45579_ + VILLAGE_SEARCH_CHUNKS; chunkZ++) {
                LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }
                for (StructureStart start : chunk.m_6633_().values()) {
                    if (!HUMAN_VILLAGE_ID.equals(level.m_9598_().m_175515_(Registries.f_256944_).m_7981_(start.m_226861_()))
                            || !start.m_73603_() || !checked.add(start)) {
                        continue;
                    }
                    BoundingBox box = start.m_73601_();
                    // Centre and distances are computed in long so coordinate sums and squared
                    // differences cannot overflow int; e.g. a box x 100..140, z 0..40 has centre
                    // (120, 20), and an arrival at (110, 50) gives 10² + 30² = 1000.
                    long centerX = ((long) box.m_162395_() + box.m_162399_()) / 2L;
                    long centerZ = ((long) box.m_162398_() + box.m_162401_()) / 2L;
                    long dx = centerX - arrival.m_123341_();
                    long dz = centerZ - arrival.m_123343_();
                    long distance = dx * dx + dz * dz;
                    // The strict comparison keeps the first start found when two are at equal
                    // distance.
                    if (distance < nearestDistance) {
                        nearest = start;
                        nearestDistance = distance;
                    }
                }
            }
        }
        return nearest.m_73603_() ? nearest : StructureStart.f_73561_;
    }

    /**
     * Returns 1 when the block here has an id in TOTEM_BLOCKS and is replaced by air with flag 3
     * (block update plus client sync), otherwise 0, so neutralize can sum removals.
     */
    private static int removeTotemBlock(ServerLevel level, BlockPos position) {
        ResourceLocation currentId = BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(position).m_60734_());
        if (!TOTEM_BLOCKS.contains(currentId)) {
            return 0;
        }
        level.m_7731_(position, Blocks.f_50016_.m_49966_(), 3);
        return 1;
    }
}
