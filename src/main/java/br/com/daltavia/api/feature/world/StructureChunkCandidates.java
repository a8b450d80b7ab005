/*
 * Collects the chunk positions inside a block box that could hold structure starts. A structure
 * set whose placement is a RandomSpreadStructurePlacement with a positive m_205003_() contributes
 * at most one computed start per grid cell overlapping the box's chunk range, and only if that
 * start lies in range. Any other set contributes every chunk of the box. Results from all sets
 * merge into one set in insertion order, without duplicates.
 */
package br.com.daltavia.api.feature.world;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

/** Lists chunks inside a box that may hold structure starts, using vanilla structure placement rules. */
public final class StructureChunkCandidates {
    private StructureChunkCandidates() {}

    public static Set<ChunkPos> within(ServerLevel level, BoundingBox box) {
        // The box bounds become an inclusive chunk range through SectionPos.m_123171_. Both loops
        // and the filter below use this range.
        int minX = SectionPos.m_123171_(box.m_162395_());
        int maxX = SectionPos.m_123171_(box.m_162399_());
        int minZ = SectionPos.m_123171_(box.m_162398_());
        int maxZ = SectionPos.m_123171_(box.m_162401_());
        Set<ChunkPos> chunks = new LinkedHashSet<>();

        ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
        for (Holder<StructureSet> holder : state.m_255252_()) {
            StructureSet set = holder.m_203334_();
            if (set.f_210004_() instanceof RandomSpreadStructurePlacement spread
                    && spread.m_205003_() > 0) {
                // floorDiv rounds negative values down. With a step of 32 and chunk x from -5 to
                // 40, cells -1, 0 and 1 are visited, at origins -32, 0 and 32. Plain division
                // would give 0 for -5 and skip cell -1.
                for (int gridX = Math.floorDiv(minX, spread.m_205003_());
                        gridX <= Math.floorDiv(maxX, spread.m_205003_()); gridX++) {
                    for (int gridZ = Math.floorDiv(minZ, spread.m_205003_());
                            gridZ <= Math.floorDiv(maxZ, spread.m_205003_()); gridZ++) {
                        // The start is computed from state.m_254887_() and the cell origin and can
                        // land outside the box, so it is filtered before being added.
                        ChunkPos start = spread.m_227008_(
                                state.m_254887_(),
                                gridX * spread.m_205003_(),
                                gridZ * spread.m_205003_());
                        if (start.f_45578_ >= minX && start.f_45578_ <= maxX
                                && start.f_45579_ >= minZ && start.f_45579_ <= maxZ) {
                            chunks.add(start);
                        }
                    }
                }
            } else {
                // Sets of any other placement type cannot be narrowed here, so the whole rectangle
                // is added. The set absorbs repeats when several such sets exist.
                chunks.addAll(rectangle(box));
            }
        }
        return chunks;
    }

    /**
     * Example: x bounds that map to chunks 0..1 and z bounds that map to chunk 0 give two
     * positions. Both ends are inclusive.
     */
    public static Set<ChunkPos> rectangle(BoundingBox box) {
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        for (int x = SectionPos.m_123171_(box.m_162395_());
                x <= SectionPos.m_123171_(box.m_162399_()); x++) {
            for (int z = SectionPos.m_123171_(box.m_162398_());
                    z <= SectionPos.m_123171_(box.m_162401_()); z++) {
                chunks.add(new ChunkPos(x, z));
            }
        }
        return chunks;
    }
}
