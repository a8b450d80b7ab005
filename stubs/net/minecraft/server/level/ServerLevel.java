// Stand-in for Minecraft 1.20.1's ServerLevel (SRG member names): a dimension of the stand-in server.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Gives each dimension its own chunk cache and data folder, while seed, registries, game rules and
 * templates come from the owning server.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator) {
        super(dimension, false, RandomSource.m_216335_(server.seed() ^ dimension.m_135782_().hashCode()));
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator, server.seed());
        this.dataStorage = new DimensionDataStorage(storageFolder(server.gameDir(), dimension).resolve("data"));
        this.structureManager = new StructureManager(this);
    }

    // Minecraft's layout: the overworld in world/, others in world/dimensions/<ns>/<path>/
    private static Path storageFolder(Path gameDir, ResourceKey<Level> dimension) {
        Path world = gameDir.resolve("world");
        // Nether and End also go under dimensions/minecraft/, unlike vanilla, which stores them in
        // DIM-1 and DIM1.
        if (dimension.equals(Level.f_46428_)) return world;
        return world.resolve("dimensions").resolve(dimension.m_135782_().m_135827_())
                .resolve(dimension.m_135782_().m_135815_());
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public DimensionDataStorage m_8895_() { // getDataStorage
        return dataStorage;
    }

    public StructureManager m_215010_() { // structureManager
        return structureManager;
    }

    public StructureTemplateManager m_215082_() { // getStructureManager (templates, server-wide)
        return server.structureTemplateManager();
    }

    public long m_7328_() { // getSeed
        return server.seed();
    }

    @Override
    public RegistryAccess m_9598_() {
        return server.registryAccess();
    }

    @Override
    public GameRules m_46469_() {
        return server.gameRules();
    }

    // getBiome: the generator's biome source at quart coordinates
    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        // Reads the biome source directly at the quart position, without the seeded fuzzy offset
        // vanilla's biome manager applies.
        return chunkSource.m_8481_().m_62218_().m_203407_(pos.m_123341_() >> 2, pos.m_123342_() >> 2,
                pos.m_123343_() >> 2, chunkSource.m_214994_().m_224579_());
    }

    @Override
    public List<ServerPlayer> m_6907_() { // players
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    // findNearestMapStructure: nearest start of a tagged structure held by loaded chunks, or null
    public BlockPos m_215011_(TagKey<Structure> tag, BlockPos pos, int radiusChunks, boolean skipExplored) {
        // skipExplored is ignored, and unlike vanilla no unloaded chunk is searched.
        return structureManager.findNearest(tag, pos, radiusChunks);
    }

    // Stand-in: one server tick of this level: time, then every non-player entity's tick()
    public void tick() {
        tickTime();
        for (Entity entity : allEntities()) {
            if (!(entity instanceof ServerPlayer) && !entity.isRemoved()) entity.tick();
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }
}
