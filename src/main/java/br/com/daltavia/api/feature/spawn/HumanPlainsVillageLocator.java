/*
 * Picks, once per world, a plains village of one structure type near world spawn as the Human
 * spawn, and caches its arrival point in saved data. request hands back the cached point or starts
 * a background Job. onServerTick advances that job each tick until it finishes or throws, then
 * blocks new attempts for 24000 ticks of game time. The Job is a phase machine over candidate
 * village chunks sorted nearest first. It tries them first with a 32-block plains margin and then
 * with none, and onServerStopped drops it.
 */
package br.com.daltavia.api.feature.spawn;

import br.com.daltavia.api.DaltaviaApi;
import br.com.daltavia.api.feature.world.AsyncChunkBatch;
import br.com.daltavia.api.feature.world.StructureChunkCandidates;
import br.com.daltavia.api.feature.world.TickWorkBudget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class HumanPlainsVillageLocator {
    private static final ResourceLocation VILLAGE =
            new ResourceLocation("daltavia_api", "human_epic_village");
    private static final ResourceLocation SPAWN_KEY =
            new ResourceLocation("daltavia_api", "human");
    private static final TagKey<Structure> VILLAGE_TAG =
            TagKey.m_203882_(Registries.f_256944_,
                    new ResourceLocation("daltavia_api", "race_spawn/human"));

    /**
     * Only one search exists at a time; it stays non-null from request until the tick handler or a
     * server stop closes it.
     */
    private static Job job;
    /**
     * Game time before which request will not start a new job; it is set 24000 ticks after a job
     * ends and reset to 0 when the server stops.
     */
    private static long retryAt;

    private HumanPlainsVillageLocator() {
    }

    /**
     * Never waits: without a cached point it returns empty, possibly after starting a job, so
     * callers must ask again later to see the result.
     */
    public static Optional<BlockPos> request(final ServerLevel level) {
        final Optional<RaceSpawnSavedData.SpawnPoint> cached =
                RaceSpawnSavedData.get(level.m_7654_()).get(SPAWN_KEY);
        if (cached.isPresent()) {
            return Optional.of(cached.get().position());
        }

        if (job == null && level.m_46467_() >= retryAt) {
            job = new Job(level);
            DaltaviaApi.LOGGER.info("Preparing an Epic Structures Human plains village without faction totems");
        }
        return Optional.empty();
    }

    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || job == null) {
            return;
        }

        // False means the job still has work; true means it stored a spawn or ran out of
        // candidates.
        try {
            if (!job.tick()) {
                return;
            }
        } catch (Exception exception) {
            DaltaviaApi.LOGGER.error("Could not select a Human plains village", exception);
        }
        // For example, a job ending at game time 100000 blocks new jobs until 124000.
        retryAt = job.level.m_46467_() + 24000L;
        job.close();
        job = null;
    }

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event) {
        if (job != null) {
            job.close();
        }
        job = null;
        retryAt = 0L;
    }

    /**
     * Asks the generator's biome source for the biome at block x and z converted through QuartPos,
     * at a height 16 above the level's m_5736_ value. It accepts either of two biome keys.
     */
    private static boolean isPlains(final ServerLevel level, final int x, final int z) {
        final Holder<Biome> biome = level.m_7726_().m_8481_().m_62218_().m_203407_(
                QuartPos.m_175400_(x), QuartPos.m_175400_(level.m_5736_() + 16),
                QuartPos.m_175400_(z), level.m_7726_().m_214994_().m_224579_());
        return biome.m_203565_(Biomes.f_48202_) || biome.m_203565_(Biomes.f_48176_);
    }

    private static final class Job implements AutoCloseable {
        private final ServerLevel level;
        /**
         * Chunks where the village could start, without duplicates, nearest to world spawn first.
         */
        private final List<ChunkPos> candidates;
        private AsyncChunkBatch chunks;
        /**
         * The village start found in phase 2; phases 3 and 4 reuse it for sampling and chunk
         * loading.
         */
        private StructureStart start;
        private BoundingBox checkBox;
        private int sampleX;
        private int sampleZ;
        private int candidateIndex;
        private int phase;
        private int ticks;
        /**
         * Plains margin per pass: 32 blocks first, then 0 once every candidate has failed at 32.
         */
        private final int[] buffers = {32, 0};
        private int pass;

        Job(final ServerLevel level) {
            this.level = level;
            final Set<ChunkPos> possible = new HashSet<>();
            final ChunkPos spawn = new ChunkPos(level.m_220360_());
            final ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
            for (final Holder<StructureSet> holder : state.m_255252_()) {
                final StructureSet set = holder.m_203334_();
                final boolean includesVillage = set.f_210003_().stream()
                        .anyMatch(entry -> entry.f_210026_().m_203373_(VILLAGE));
                // Only sets that can place the village and use random-spread placement are used,
                // because only those give a grid of cells to enumerate.
                if (!includesVillage
                        || !(set.f_210004_() instanceof final RandomSpreadStructurePlacement spread)) {
                    continue;
                }

                // The spawn chunk plus or minus 1024 is divided by the placement's m_205003_ value
                // and floored, and multiplying back gives one cell corner per step. With a step of
                // 34 and spawn chunk x 0, floorDiv(-1024, 34) is -31 and floorDiv(1024, 34) is 30,
                // giving 62 cells per axis.
                final int minX = Math.floorDiv(spawn.f_45578_ - 1024, spread.m_205003_());
                final int maxX = Math.floorDiv(spawn.f_45578_ + 1024, spread.m_205003_());
                final int minZ = Math.floorDiv(spawn.f_45579_ - 1024, spread.m_205003_());
                final int maxZ = Math.floorDiv(spawn.f_45579_ + 1024, spread.m_205003_());
                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        // Each cell yields the one chunk the placement computes from the seed
                        // state and that cell corner; the set merges repeats.
                        possible.add(spread.m_227008_(state.m_254887_(),
                                x * spread.m_205003_(), z * spread.m_205003_()));
                    }
                }
            }
            this.candidates = new ArrayList<>(possible);
            // The squared distance is computed in long so that large coordinates cannot overflow
            // int.
            this.candidates.sort(Comparator.comparingLong(pos -> {
                final long dx = (long) pos.f_45578_ - spawn.f_45578_;
                final long dz = (long) pos.f_45579_ - spawn.f_45579_;
                return dx * dx + dz * dz;
            }));
        }

        /**
         * Returns true when the search is over, with a stored spawn or with no candidate left, and
         * false to be called again next tick.
         */
        boolean tick() {
            this.ticks++;
            // Every 200 calls, online players whose race resolves to origins:human get a progress
            // message.
            if (this.ticks % 200 == 0) {
                level.m_7654_().m_6846_().m_11314_().stream()
                        .filter(player -> OriginRaceResolver.findRace(player)
                                .map(id -> id.toString().equals("origins:human")).orElse(false))
                        .forEach(player -> player.m_5661_(
                                Component.m_237115_("message.daltavia_api.spawn.human_search"), true));
            }
            // After 36000 calls the job gives up by throwing; the tick handler logs the error and
            // schedules a retry.
            if (this.ticks > 36000) {
                throw new IllegalStateException("Human village search timed out");
            }

            final TickWorkBudget budget = new TickWorkBudget(128, 2000000L);
            // Phases: 0 picks a plains candidate, 1 samples biomes around it, 2 loads its
            // structure starts, 3 samples biomes around the village, 4 loads the village chunks.
            while (budget.take()) {
                switch (this.phase) {
                    case 0 -> {
                        // After the last candidate, the next pass starts again from the nearest
                        // one with the next buffer; after the last buffer the search ends with no
                        // spawn stored.
                        if (this.candidateIndex >= this.candidates.size()) {
                            if (++this.pass >= buffers.length) {
                                DaltaviaApi.LOGGER.warn("No dedicated Human plains village was available within the search region");
                                return true;
                            }
                            this.candidateIndex = 0;
                            DaltaviaApi.LOGGER.info("Retrying Human village search with a {}-block plains buffer",
                                    buffers[this.pass]);
                            continue;
                        }
                        final ChunkPos candidate = this.candidates.get(this.candidateIndex);
                        final int x = candidate.m_151390_();
                        final int z = candidate.m_151393_();
                        if (!isPlains(this.level, x, z)) {
                            this.candidateIndex++;
                            continue;
                        }
                        final int buffer = buffers[this.pass];
                        // With buffer 32 the box spans 32 blocks each way around the candidate's x
                        // and z; with buffer 0 it is that single point.
                        startSamples(new BoundingBox(x - buffer, 0, z - buffer, x + buffer, 0, z + buffer));
                        this.phase = 1;
                    }
                    case 1, 3 -> {
                        // One non-plains sample rejects the candidate. Samples step 32 blocks
                        // along z, then z resets and x steps, and each step is clamped so the far
                        // edges are always sampled. A box 64 blocks wide gives 3 by 3 = 9 samples.
                        if (!isPlains(this.level, this.sampleX, this.sampleZ)) {
                            reject();
                        } else if (this.sampleZ != this.checkBox.m_162401_()) {
                            this.sampleZ = Math.min(this.checkBox.m_162401_(), this.sampleZ + 32);
                        } else {
                            this.sampleZ = this.checkBox.m_162398_();
                            if (this.sampleX != this.checkBox.m_162399_()) {
                                this.sampleX = Math.min(this.checkBox.m_162399_(), this.sampleX + 32);
                            } else if (this.phase == 1) {
                                this.chunks = new AsyncChunkBatch(this.level, ChunkStatus.f_62315_,
                                        List.of(this.candidates.get(this.candidateIndex)));
                                this.phase = 2;
                            } else {
                                this.chunks = new AsyncChunkBatch(this.level, ChunkStatus.f_62326_,
                                        StructureChunkCandidates.rectangle(this.start.m_73601_().m_191961_(16)));
                                this.phase = 4;
                            }
                        }
                    }
                    case 2 -> {
                        // The callback keeps the first valid start whose structure id equals
                        // VILLAGE, or else null; a false result from tick means the batch is not
                        // done.
                        if (!this.chunks.tick(chunk -> this.start = chunk.m_6633_().values().stream()
                                .filter(StructureStart::m_73603_)
                                .filter(value -> VILLAGE.equals(this.level.m_9598_()
                                        .m_175515_(Registries.f_256944_).m_7981_(value.m_226861_())))
                                .findFirst().orElse(null))) {
                            return false;
                        }
                        this.chunks.close();
                        this.chunks = null;
                        if (this.start == null) {
                            reject();
                        } else if (this.buffers[this.pass] == 0) {
                            this.chunks = new AsyncChunkBatch(this.level, ChunkStatus.f_62326_,
                                    StructureChunkCandidates.rectangle(this.start.m_73601_().m_191961_(16)));
                            this.phase = 4;
                        } else {
                            // Otherwise, the village bounds grown by the margin must also be
                            // plains.
                            startSamples(this.start.m_73601_().m_191961_(this.buffers[this.pass]));
                            this.phase = 3;
                        }
                    }
                    case 4 -> {
                        if (!this.chunks.tick(chunk -> {
                        })) {
                            return false;
                        }
                        final BlockPos located = this.candidates.get(this.candidateIndex)
                                .m_151394_(this.level.m_5736_());
                        final Optional<BlockPos> arrival = RaceSpawnLocator.findArrival(this.level, located,
                                this.start, VILLAGE_TAG, RaceSpawnProfile.Environment.SURFACE);
                        if (arrival.isEmpty()) {
                            reject();
                            continue;
                        }
                        final RaceSpawnSavedData data = RaceSpawnSavedData.get(this.level.m_7654_());
                        // The point is stored before neutralize runs, so it stays cached even when
                        // neutralize returns false; only a true result sets the neutralized flag.
                        data.put(SPAWN_KEY, new RaceSpawnSavedData.SpawnPoint(
                                Level.f_46428_, arrival.get()));
                        if (HumanVillageNeutralizer.neutralize(this.level, arrival.get())) {
                            data.markHumanVillageNeutralized();
                        }
                        DaltaviaApi.LOGGER.info("Human village selected at {} with a {}-block plains buffer (32-block sampling)",
                                arrival.get(), buffers[pass]);
                        return true;
                    }
                    default -> throw new IllegalStateException("Unknown Human village search phase " + this.phase);
                }
            }
            return false;
        }

        private void startSamples(final BoundingBox box) {
            this.checkBox = box;
            this.sampleX = box.m_162395_();
            this.sampleZ = box.m_162398_();
        }

        /**
         * Drops this candidate's batch and start, and moves to the next candidate within the same
         * pass.
         */
        private void reject() {
            if (this.chunks != null) {
                this.chunks.close();
            }
            this.chunks = null;
            this.start = null;
            this.phase = 0;
            this.candidateIndex++;
        }

        @Override
        public void close() {
            if (this.chunks != null) {
                this.chunks.close();
            }
        }
    }
}
