// Stand-in for Minecraft 1.20.1's ChunkAccess (SRG member names): sections, heightmaps, block entities, structures.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor heightAccessor;
    protected final LevelChunkSection[] sections;
    protected final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private final Map<Structure, LongSet> references = new HashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = pos;
        this.heightAccessor = heightAccessor;
        this.sections = new LevelChunkSection[heightAccessor.sectionCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
        // Every heightmap type exists from construction; in Minecraft a chunk's heightmap map
        // starts empty and types are added as chunk statuses need them.
        for (Heightmap.Types type : Heightmap.Types.values()) heightmaps.put(type, new Heightmap(this, type));
    }

    public ChunkPos m_7697_() { // getPos
        return chunkPos;
    }

    @Override
    public int m_141937_() { return heightAccessor.m_141937_(); }

    @Override
    public int m_151558_() { return heightAccessor.m_151558_(); }

    public LevelChunkSection m_183278_(int index) { // getSection
        return sections[index];
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        if (outsideBuildHeight(y)) return Blocks.f_50016_.m_49966_();
        return sections[m_151564_(y)].stateAt(pos.m_123341_(), y, pos.m_123343_());
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    // getHeight: y of the top block matching the heightmap at local x, z (min build height - 1 if none)
    public int m_5885_(Heightmap.Types type, int x, int z) {
        return heightmaps.get(type).firstFree(x & 15, z & 15) - 1;
    }

    // Stand-in: the chunk's heightmap of a type
    public Heightmap heightmap(Heightmap.Types type) { return heightmaps.get(type); }

    // Stand-in: writes a block (world coordinates inside this chunk) and updates the heightmaps
    public void putBlock(BlockPos pos, BlockState state) {
        int y = pos.m_123342_();
        if (outsideBuildHeight(y)) return;
        int x = pos.m_123341_() & 15, z = pos.m_123343_() & 15;
        sections[m_151564_(y)].m_62991_(x, y & 15, z, state, false);
        // All six types are updated here, including the two worldgen ones, which Minecraft's
        // LevelChunk.setBlockState leaves alone.
        for (Heightmap heightmap : heightmaps.values()) heightmap.blockChanged(x, y, z, state);
        unsaved = true;
    }

    public void m_8092_(boolean unsaved) { // setUnsaved
        this.unsaved = unsaved;
    }

    // Stand-in
    public boolean unsaved() { return unsaved; }

    // Structures

    public StructureStart m_213652_(Structure structure) { // getStartForStructure
        return starts.get(structure);
    }

    public LongSet m_213649_(Structure structure) { // getReferencesForStructure
        LongSet refs = references.get(structure);
        return refs == null ? LongSets.EMPTY_SET : refs;
    }

    public Map<Structure, StructureStart> m_6633_() { // getAllStarts
        return Collections.unmodifiableMap(starts);
    }

    // Stand-in
    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
        unsaved = true;
    }

    // Stand-in
    public void addReferenceForStructure(Structure structure, long chunkPosAsLong) {
        references.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(chunkPosAsLong);
        unsaved = true;
    }

    // Forge: the level owning the chunk (null if none)
    public LevelAccessor getWorldForge() { return null; }
}
