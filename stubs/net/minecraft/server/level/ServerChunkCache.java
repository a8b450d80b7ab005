// Stand-in for Minecraft 1.20.1's ServerChunkCache (SRG member names): chunks made on demand, never unloaded.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * Keeps every chunk ever requested in one map, creating and generating it in full on first load,
 * so there are no generation stages, no saving and no unloading.
 */
public class ServerChunkCache extends ChunkSource {
    // Stand-in: a ticket added with m_8387_
    public record Ticket(TicketType<?> type, ChunkPos pos, int radius, Object value) {
    }

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final List<Ticket> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, long seed) {
        this.level = level;
        this.generator = generator;
        this.randomState = new RandomState();
        Registry<StructureSet> sets = level.m_9598_().m_175515_(Registries.STRUCTURE_SET);
        this.generatorState = new ChunkGeneratorStructureState(seed, sets);
    }

    // Creates, generates (ChunkGenerator terrain) and announces (ChunkEvent.Load) chunks on first access
    @Override
    public LevelChunk chunkAt(int x, int z, boolean load) {
        long key = (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
        LevelChunk chunk;
        synchronized (chunks) {
            chunk = chunks.get(key);
            if (chunk != null || !load) return chunk;
            chunk = new LevelChunk(level, new ChunkPos(x, z));
            chunks.put(key, chunk);
        }
        generator.generateTerrain(chunk);
        // The new-chunk flag is always true, since nothing is read back from disk.
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, true));
        return chunk;
    }

    public LevelChunk m_7131_(int x, int z) { // getChunkNow: loaded chunk or null
        return chunkAt(x, z, false);
    }

    // getChunkFuture: completed at once on the server thread; from another thread it runs on the server's queue
    public CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> m_8431_(int x, int z,
            ChunkStatus status, boolean load) {
        // The status argument is ignored, so a chunk is always returned whole, whereas vanilla can
        // hand back a partly generated chunk.
        MinecraftServer server = level.m_7654_();
        if (!server.onServerThread()) return CompletableFuture.supplyAsync(() -> result(x, z, load), server);
        return CompletableFuture.completedFuture(result(x, z, load));
    }

    private Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure> result(int x, int z, boolean load) {
        LevelChunk chunk = chunkAt(x, z, load);
        if (chunk == null) return Either.right(ChunkHolder.ChunkLoadingFailure.UNLOADED);
        return Either.left(chunk);
    }

    // Stand-in: every loaded chunk
    public Collection<LevelChunk> loadedChunks() {
        synchronized (chunks) {
            return new ArrayList<>(chunks.values());
        }
    }

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int radius, T value) { // addRegionTicket
        synchronized (tickets) {
            // Tickets are only recorded; unlike vanilla, adding one loads no chunks and removing
            // one lets none unload.
            tickets.add(new Ticket(type, pos, radius, value));
        }
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int radius, T value) { // removeRegionTicket
        synchronized (tickets) {
            tickets.remove(new Ticket(type, pos, radius, value));
        }
    }

    // Stand-in: the tickets currently held
    public List<Ticket> tickets() {
        synchronized (tickets) {
            return new ArrayList<>(tickets);
        }
    }

    public ChunkGenerator m_8481_() { // getGenerator
        return generator;
    }

    public ChunkGeneratorStructureState m_255415_() { // getGeneratorState
        return generatorState;
    }

    public RandomState m_214994_() { // randomState
        return randomState;
    }

    @Override
    public LevelLightEngine m_7827_() {
        return lightEngine;
    }
}
