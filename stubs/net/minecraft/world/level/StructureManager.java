// Stand-in for Minecraft 1.20.1's StructureManager (SRG member names): structure starts held by a level's chunks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final ServerLevel level;

    public StructureManager(ServerLevel level) { this.level = level; }
    private Registry<Structure> registry() { return level.m_9598_().m_175515_(Registries.f_256944_); }
    private ChunkAccess chunk(int x, int z) { return level.m_6522_(x, z, ChunkStatus.f_62315_, true); }

    // Valid starts referenced by the chunk, of the (registered) structures the predicate accepts
    public List<StructureStart> m_220477_(ChunkPos pos, Predicate<Structure> predicate) {
        Registry<Structure> registry = registry();
        ChunkAccess chunk = chunk(pos.f_45578_, pos.f_45579_);
        List<StructureStart> starts = new ArrayList<>();
        // Minecraft walks the chunk's own reference map and keeps repeated starts; this stub
        // visits only structures in the registry and drops duplicate starts.
        for (ResourceLocation id : registry.keySet()) {
            Structure structure = registry.m_7745_(id);
            if (structure == null || !predicate.test(structure)) continue;
            LongSet references = chunk.m_213649_(structure);
            if (references == null) continue;
            for (long reference : references) {
                ChunkPos startPos = new ChunkPos(reference);
                StructureStart start = chunk(startPos.f_45578_, startPos.f_45579_).m_213652_(structure);
                if (start != null && start.m_73603_() && !starts.contains(start)) starts.add(start);
            }
        }
        return starts;
    }

    public StructureStart m_220491_(BlockPos pos, TagKey<Structure> tag) {
        Registry<Structure> registry = registry();
        for (StructureStart start : m_220477_(new ChunkPos(pos), structure -> registry.isInTag(tag, structure))) {
            for (StructurePiece piece : start.m_73602_()) {
                if (piece.m_73547_().m_71051_(pos)) return start;
            }
        }
        return StructureStart.f_73561_;
    }

    // Stand-in for ServerLevel.findNearestMapStructure: nearest start (in a loaded chunk) of a structure in the
    // tag whose chunk is within radiusChunks of pos; answers the start chunk's corner at y 0, or null
    public BlockPos findNearest(TagKey<Structure> tag, BlockPos pos, int radiusChunks) {
        Registry<Structure> registry = registry();
        ChunkPos center = new ChunkPos(pos);
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        for (LevelChunk chunk : level.m_7726_().loadedChunks()) {
            for (StructureStart start : chunk.m_6633_().values()) {
                if (!start.m_73603_() || !registry.isInTag(tag, start.m_226861_())) continue;
                ChunkPos at = start.m_163625_();
                if (Math.abs(at.f_45578_ - center.f_45578_) > radiusChunks
                        || Math.abs(at.f_45579_ - center.f_45579_) > radiusChunks) continue;
                BlockPos located = new BlockPos(at.m_45604_(), 0, at.m_45605_());
                double dx = located.m_123341_() - pos.m_123341_();
                double dz = located.m_123343_() - pos.m_123343_();
                if (dx * dx + dz * dz < best) {
                    best = dx * dx + dz * dz;
                    nearest = located;
                }
            }
        }
        return nearest;
    }

    // Stand-in for tests: stores the start in its chunk and a reference to it in every chunk its box covers
    public void addStart(StructureStart start) {
        ChunkPos at = start.m_163625_();
        ChunkAccess home = chunk(at.f_45578_, at.f_45579_);
        home.setStartForStructure(start.m_226861_(), start);
        home.m_8092_(true);
        BoundingBox box = start.m_73601_();
        for (int x = box.m_162395_() >> 4; x <= box.m_162399_() >> 4; x++) {
            for (int z = box.m_162398_() >> 4; z <= box.m_162401_() >> 4; z++) {
                ChunkAccess chunk = chunk(x, z);
                chunk.addReferenceForStructure(start.m_226861_(), at.m_45588_());
                chunk.m_8092_(true);
            }
        }
        home.addReferenceForStructure(start.m_226861_(), at.m_45588_());
    }
}
