/*
 * Drives the search for the Werewolves spawn village from the server tick. Two kinds of Job share
 * one slot: request() starts a search job that publishes its result to RaceSpawnSavedData. Chunk
 * loads queue freshly generated villages, whose jobs only set up the totem and publish nothing.
 * While a request job exists the generated queue is not ticked, and request() starts no job while
 * a generation job runs, so at most one Job advances at a time. Each Job steps through phases:
 * find a start, load its chunks, place or find the totem, wait for capture, then finish.
 */
package br.com.daltavia.api.feature.spawn;

import br.com.daltavia.api.DaltaviaApi;
import br.com.daltavia.api.feature.world.AsyncChunkBatch;
import br.com.daltavia.api.feature.world.StructureChunkCandidates;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.blocks.TotemTopBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Finds and prepares the Werewolves village used as the racial spawn point.
 *
 * <p>A cached village is reused while it is still ready. Otherwise candidate villages near the origin
 * are loaded one at a time; a missing totem is placed, the totem is forced to the Werewolf faction, and
 * the village is only reported once its totem is captured and a safe surface arrival lies inside the
 * village area.
 */
public final class WerewolfVillageLocator {
	private static final ResourceLocation VILLAGE =
			new ResourceLocation("daltavia_api", "werewolf_village");
	/**
	 * Passed to every RaceSpawnLocator.findArrival call in this file as its structure tag
	 * argument.
	 */
	private static final TagKey<Structure> TAG = TagKey.m_203882_(Registries.f_256944_,
			new ResourceLocation("daltavia_api", "race_spawn/werewolf_village"));
	/**
	 * Job started by request(); cleared in onServerTick once tick() returns true or throws.
	 */
	private static Job job;
	/**
	 * Job for the head of generatedVillages; it publishes nothing.
	 */
	private static Job generationJob;
	private static final ArrayDeque<GeneratedVillage> generatedVillages = new ArrayDeque<>();
	/**
	 * Keys of queued or running villages, so a start seen again on a later chunk load is not
	 * queued twice; capped at 128 entries.
	 */
	private static final Set<String> queuedVillages = new HashSet<>();
	/**
	 * Key of the village generationJob works on, removed from queuedVillages when that job ends.
	 */
	private static String activeVillage;
	/**
	 * Game time before which request() will not start a new job; set 200 ticks after each request
	 * job ends.
	 */
	private static long retryAt;
	/**
	 * Ticket that holds the totem chunk during capture; tickets are ordered by the position's long
	 * value.
	 */
	private static final TicketType<BlockPos> CAPTURE_TICKET = TicketType.m_9462_(
			"daltavia_werewolf_capture", Comparator.comparingLong(BlockPos::m_121878_));

	private WerewolfVillageLocator() {
	}

	private record GeneratedVillage(ServerLevel level, StructureStart start, String key) {
	}

	@SubscribeEvent
	public static void onChunkLoaded(ChunkEvent.Load event) {
		// Only overworld chunks count, and only while both the vampirism and werewolves mods are
		// loaded.
		if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)
				|| !level.m_46472_().equals(Level.f_46428_) || !ModList.get().isLoaded("werewolves")
				|| !ModList.get().isLoaded("vampirism")) return;
		// Runs on the server thread; the dimension and start chunk key keeps each village queued once.
		level.m_7654_().execute(() -> {
			for (StructureStart start : chunk.m_6633_().values()) {
				if (start.m_73603_() && VILLAGE.equals(level.m_9598_()
						.m_175515_(Registries.f_256944_).m_7981_(start.m_226861_()))) {
					// Dimension id plus the start chunk's packed position identifies one village
					// across the several chunks that reference it.
					String key = level.m_46472_().m_135782_() + ":" + start.m_163625_().m_45588_();
					// Once 128 keys are held, new villages are dropped and not remembered; add
					// returning false skips duplicates.
					if (queuedVillages.size() < 128 && queuedVillages.add(key)) {
						generatedVillages.addLast(new GeneratedVillage(level, start, key));
					}
				}
			}
		});
	}

	/**
	 * Non-blocking: returns the cached arrival only while isReady still holds, otherwise possibly
	 * starts a job and returns empty, so callers must poll again later.
	 */
	public static Optional<BlockPos> request(ServerLevel level) {
		if (!ModList.get().isLoaded("vampirism") || !ModList.get().isLoaded("werewolves")) return Optional.empty();
		RaceSpawnSavedData data = RaceSpawnSavedData.get(level.m_7654_());
		Optional<RaceSpawnSavedData.SpawnPoint> cached = data.get(VILLAGE);
		if (cached.isPresent() && isReady(level, cached.get().position())) return Optional.of(cached.get().position());
		// Waiting for generationJob keeps a single Job active; retryAt spaces out failed searches.
		if (job == null && generationJob == null && level.m_46467_() >= retryAt) {
			// The old position is passed so the job first looks for the same village around it.
			job = new Job(level, cached.map(RaceSpawnSavedData.SpawnPoint::position));
		}
		return Optional.empty();
	}

	/**
	 * Reads only chunks that are already loaded, so it never loads terrain; any unloaded chunk or
	 * missing piece gives false.
	 */
	public static boolean isReady(ServerLevel level, BlockPos arrival) {
		if (!ModList.get().isLoaded("vampirism") || !ModList.get().isLoaded("werewolves")) return false;
		// Shifting by 4 turns block coordinates into chunk coordinates, rounding toward negative
		// infinity: x = -17 gives chunk -2.
		LevelChunk chunk = level.m_7726_().m_7131_(arrival.m_123341_() >> 4, arrival.m_123343_() >> 4);
		if (chunk == null) return false;
		StructureStart start = findLoadedStart(level, arrival);
		// The arrival, or the block under it, must sit inside one of the village's pieces and not
		// only inside its overall box.
		if (!start.m_73603_() || !RaceSpawnLocator.isSafe(level, arrival, RaceSpawnProfile.Environment.SURFACE)
				|| start.m_73602_().stream().noneMatch(
						piece -> piece.m_73547_().m_71051_(arrival) || piece.m_73547_().m_71051_(arrival.m_7495_())))
			return false;
		// The totem must be intact and captured, and the arrival's block centre must lie in the
		// totem's village area.
		return findTotem(level, start).filter(totem -> completeTotem(level, totem) && captured(totem)
				&& totem.getVillageArea().m_82393_(arrival.m_123341_() + 0.5, arrival.m_123342_(), arrival.m_123343_() + 0.5)).isPresent();
	}

	/**
	 * Maps absent factions to null ids; WerewolfVillagePolicy then requires the Werewolf faction
	 * as controller and no faction capturing.
	 */
	private static boolean captured(TotemBlockEntity totem) {
		IFaction<?> owner = totem.getControllingFaction();
		IFaction<?> capturing = totem.getCapturingFaction();
		return WerewolfVillagePolicy.isCaptured(owner == null ? null : owner.getID(), capturing == null ? null : capturing.getID());
	}

	/**
	 * The block entity at the totem's position must be this same instance on a TotemTopBlock, with
	 * vampirism:totem_base directly below.
	 */
	private static boolean completeTotem(ServerLevel level, TotemBlockEntity totem) {
		BlockPos top = totem.m_58899_();
		return level.m_7702_(top) == totem && level.m_8055_(top).m_60734_() instanceof TotemTopBlock
				&& new ResourceLocation("vampirism", "totem_base").equals(ForgeRegistries.BLOCKS.getKey(
						level.m_8055_(top.m_7495_()).m_60734_()));
	}

	/**
	 * Scans a 13 by 13 chunk square, 6 chunks each way of the arrival's chunk, and skips chunks
	 * that are not loaded. It returns the first valid village start whose box holds the arrival or
	 * the block below it.
	 */
	private static StructureStart findLoadedStart(ServerLevel level, BlockPos arrival) {
		ChunkPos center = new ChunkPos(arrival);
		for (int x = center.f_45578_ - 6; x <= center.f_45578_ + 6; x++) for (int z = center.f_45579_ - 6; z <= center.f_45579_ + 6; z++) {
			LevelChunk chunk = level.m_7726_().m_7131_(x, z);
			if (chunk == null) continue;
			for (StructureStart start : chunk.m_6633_().values()) {
				if (start.m_73603_() && VILLAGE.equals(level.m_9598_()
						.m_175515_(Registries.f_256944_).m_7981_(start.m_226861_()))
						&& (start.m_73601_().m_71051_(arrival) || start.m_73601_().m_71051_(arrival.m_7495_()))) return start;
			}
		}
		// No match returns this placeholder start, which fails the validity check in isReady.
		return StructureStart.f_73561_;
	}

	/**
	 * Walks every chunk that the start's box touches, converting block bounds to chunk
	 * coordinates. It returns the first totem block entity found that lies inside both the box and
	 * a piece; unloaded chunks are skipped.
	 */
	private static Optional<TotemBlockEntity> findTotem(ServerLevel level, StructureStart start) {
		BoundingBox box = start.m_73601_();
		for (int x = SectionPos.m_123171_(box.m_162395_()); x <= SectionPos.m_123171_(box.m_162399_()); x++)
			for (int z = SectionPos.m_123171_(box.m_162398_()); z <= SectionPos.m_123171_(box.m_162401_()); z++) {
				LevelChunk chunk = level.m_7726_().m_7131_(x, z);
				if (chunk == null) continue;
				for (Map.Entry<BlockPos, BlockEntity> entry : chunk.m_62954_().entrySet()) {
					if (box.m_71051_(entry.getKey()) && start.m_73602_().stream()
							.anyMatch(piece -> piece.m_73547_().m_71051_(entry.getKey()))
							&& entry.getValue() instanceof TotemBlockEntity totem) return Optional.of(totem);
				}
			}
		return Optional.empty();
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Acts once per tick, at END.
		if (event.phase != TickEvent.Phase.END) return;
		if (job == null) {
			tickGeneratedVillages();
			return;
		}
		try {
			// Keeps going while tick() returns false; a thrown exception is logged and ends the
			// job the same way as success.
			if (!job.tick()) return;
		} catch (Exception exception) {
			DaltaviaApi.LOGGER.error("Could not prepare the Werewolves racial village", exception);
		}
		// Set after success as well; a later request() only needs a new job once the cached spot
		// stops being ready.
		retryAt = job.level.m_46467_() + 200L;
		// Close releases the capture ticket and any chunk batch still held.
		job.close();
		job = null;
	}

	private static void tickGeneratedVillages() {
		// Villages are prepared first in, first out, one at a time.
		if (generationJob == null && !generatedVillages.isEmpty()) {
			GeneratedVillage next = generatedVillages.removeFirst();
			activeVillage = next.key();
			generationJob = new Job(next.level(), next.start());
		}
		if (generationJob == null) return;
		try {
			if (!generationJob.tick()) return;
		} catch (Exception exception) {
			DaltaviaApi.LOGGER.error("Could not initialize generated Werewolves village {}", activeVillage, exception);
		}
		generationJob.close();
		generationJob = null;
		// Dropping the key lets the same village be queued again if its chunk loads later.
		queuedVillages.remove(activeVillage);
		activeVillage = null;
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		if (job != null) job.close();
		if (generationJob != null) generationJob.close();
		generationJob = null;
		generatedVillages.clear();
		queuedVillages.clear();
		activeVillage = null;
		job = null;
		retryAt = 0L;
	}

	/**
	 * Phase -1 rechecks the previous spot, 0 and 1 try search candidates in order, 2 loads the
	 * village and readies the totem. Phase 3 waits for capture and 4 lingers before finishing.
	 * Fields are touched only from the server tick.
	 */
	private static final class Job implements AutoCloseable {
		private final ServerLevel level;
		private final List<ChunkPos> candidates;
		private final Optional<BlockPos> previous;
		private AsyncChunkBatch chunks;
		private StructureStart start;
		private TotemBlockEntity totem;
		private BlockPos arrival;
		private int index;
		private int phase;
		private int captureTicks;
		private int ticks;
		private int readyTicks;
		private BlockPos captureTicket;
		private boolean publishDestination = true;

		/**
		 * Empty candidates make any reject() finish the job: phase 0 then finds index 0 not below
		 * size 0.
		 */
		Job(ServerLevel level, StructureStart generatedStart) {
			this.level = level;
			this.previous = Optional.empty();
			this.candidates = List.of();
			this.start = generatedStart;
			this.publishDestination = false;
			loadVillage();
		}

		Job(ServerLevel level, Optional<BlockPos> previous) {
			this.level = level;
			this.previous = previous;
			Set<ChunkPos> possible = new HashSet<>();
			ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
			for (Holder<StructureSet> holder : state.m_255252_()) {
				StructureSet set = holder.m_203334_();
				if (set.f_210003_().stream().anyMatch(entry -> entry.f_210026_().m_203373_(VILLAGE))
						&& set.f_210004_() instanceof RandomSpreadStructurePlacement spread) {
					// For each axis the loop covers multiples of the spacing within ±256 chunk
					// coordinates: with spacing 32, x runs from -8 to 8, giving 17 by 17 = 289
					// placement queries per set. The set removes duplicate chunks.
					for (int x = Math.floorDiv(-256, spread.m_205003_()); x <= Math.floorDiv(256, spread.m_205003_()); x++)
						for (int z = Math.floorDiv(-256, spread.m_205003_()); z <= Math.floorDiv(256, spread.m_205003_()); z++)
							possible.add(spread.m_227008_(state.m_254887_(), x * spread.m_205003_(),
									z * spread.m_205003_()));
				}
			}
			this.candidates = new ArrayList<>(possible);
			// Sorted by squared chunk distance from chunk 0,0, in long to avoid int overflow:
			// chunk (3,4) scores 25 and comes before (0,6) at 36.
			this.candidates.sort(Comparator.comparingLong(pos -> (long) pos.f_45578_ * pos.f_45578_ + (long) pos.f_45579_ * pos.f_45579_));
			if (previous.isPresent()) {
				BlockPos old = previous.get();
				// Loads chunks 96 blocks each way of the old arrival before the ordinary candidate
				// search.
				this.chunks = new AsyncChunkBatch(level, ChunkStatus.f_62315_,
						StructureChunkCandidates.rectangle(new BoundingBox(old.m_123341_() - 96, 0, old.m_123343_() - 96,
								old.m_123341_() + 96, 0, old.m_123343_() + 96)), 2);
				this.phase = -1;
			}
		}

		boolean tick() {
			// The limit is 20 * 60 * 30 = 36000 calls, thirty minutes at 20 ticks per second; the
			// exception ends the job in the tick handler.
			if (++ticks > 20 * 60 * 30) throw new IllegalStateException("Werewolves village preparation timed out");
			switch (phase) {
				case -1 -> {
					// If several valid starts contain the old spot, the last one seen wins.
					if (!chunks.tick(chunk -> {
						for (StructureStart candidate : chunk.m_6633_().values())
							if (candidate.m_73603_() && VILLAGE.equals(level.m_9598_()
									.m_175515_(Registries.f_256944_).m_7981_(candidate.m_226861_()))
									&& (candidate.m_73601_().m_71051_(previous.orElseThrow())
									|| candidate.m_73601_().m_71051_(previous.orElseThrow().m_7495_())))
								start = candidate;
					})) return false;
					chunks.close();
					chunks = null;
					if (start == null || !start.m_73603_()) phase = 0;
					else loadVillage();
				}
				case 0 -> {
					// All candidates used up: the job ends without a result.
					if (index >= candidates.size()) return true;
					chunks = new AsyncChunkBatch(level, ChunkStatus.f_62315_, List.of(candidates.get(index)));
					phase = 1;
				}
				case 1 -> {
					// Takes the first valid village start stored in this chunk, or null.
					if (!chunks.tick(chunk -> start = chunk.m_6633_().values().stream()
							.filter(value -> value.m_73603_() && VILLAGE.equals(level.m_9598_()
									.m_175515_(Registries.f_256944_).m_7981_(value.m_226861_()))).findFirst().orElse(null)))
						return false;
					chunks.close();
					chunks = null;
					if (start == null) reject();
					else loadVillage();
				}
				case 2 -> {
					if (!chunks.tick(chunk -> {})) return false;
					// Checks first that the village has some safe surface arrival at all.
					arrival = RaceSpawnLocator.findArrival(level, start.m_73601_().m_162394_(), start,
							TAG, RaceSpawnProfile.Environment.SURFACE).orElse(null);
					if (arrival == null) {
						reject();
						return false;
					}
					totem = findTotem(level, start).orElse(null);
					if (totem == null) {
						// Without a totem, looks for a spot in the village where the candidate and
						// the block above pass the level check. Both must also sit in the same
						// piece, so the two totem blocks fit.
						arrival = RaceSpawnLocator.findArrival(level, start.m_73601_().m_162394_(), start,
								TAG, RaceSpawnProfile.Environment.SURFACE,
								candidate -> level.m_46859_(candidate) && level.m_46859_(candidate.m_7494_())
										&& start.m_73602_().stream().anyMatch(piece -> piece.m_73547_().m_71051_(candidate)
										&& piece.m_73547_().m_71051_(candidate.m_7494_()))).orElse(null);
						if (arrival == null) {
							reject();
							return false;
						}
						Block base = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("vampirism", "totem_base"));
						Block top = ForgeRegistries.BLOCKS.getValue(
								new ResourceLocation("werewolves", "totem_top_werewolves_werewolf"));
						if (base == null || top == null) {
							reject();
							return false;
						}
						// Base goes in first and the top above it, both with flag 3; the top must
						// then create a TotemBlockEntity or the job fails.
						level.m_7731_(arrival, base.m_49966_(), 3);
						level.m_7731_(arrival.m_7494_(), top.m_49966_(), 3);
						if (!(level.m_7702_(arrival.m_7494_()) instanceof TotemBlockEntity created)) {
							throw new IllegalStateException(
									"Werewolves village totem did not create its native block entity");
						}
						totem = created;
					}
					totem.updateTileStatus();
					IFaction<?> faction = VampirismAPI.factionRegistry().getFactionByID(WerewolfVillagePolicy.FACTION);
					if (faction == null) throw new IllegalStateException("Werewolves faction is not registered");
					// Forcing is skipped when the totem is already captured.
					if (!captured(totem)) totem.setForcedFaction(faction);
					captureTicket = totem.m_58899_().m_7949_();
					// Keeps the totem's chunk ticket held until releaseCaptureTicket, so capture
					// can progress.
					level.m_7726_().m_8387_(CAPTURE_TICKET, new ChunkPos(captureTicket), 2, captureTicket);
					captureTicks = 0;
					phase = 3;
				}
				case 3 -> {
					// Allows 200 calls for capture before giving up on this village.
					if (++captureTicks > 200) {
						reject();
						return false;
					}
					if (!captured(totem)) {
						// Re-forces the faction at calls 40, 80 and 120 while not yet captured.
						if (captureTicks <= 120 && captureTicks % 40 == 0)
							totem.setForcedFaction(VampirismAPI.factionRegistry()
									.getFactionByID(WerewolfVillagePolicy.FACTION));
						return false;
					}
					// After capture the arrival is searched again, limited to the totem's village
					// area, and must pass the full isReady check.
					arrival = RaceSpawnLocator.findArrival(level, totem.m_58899_(), start, TAG,
							RaceSpawnProfile.Environment.SURFACE,
							candidate -> totem.getVillageArea().m_82393_(candidate.m_123341_() + 0.5, candidate.m_123342_(),
									candidate.m_123343_() + 0.5)).orElse(null);
					if (arrival == null || !isReady(level, arrival)) reject();
					else {
						// Only request jobs store the destination; generation jobs only prepare
						// the village.
						if (publishDestination) {
							RaceSpawnSavedData.get(level.m_7654_()).put(VILLAGE,
									new RaceSpawnSavedData.SpawnPoint(Level.f_46428_, arrival));
						}
						DaltaviaApi.LOGGER.info("Werewolves racial village captured by {} at {}",
								WerewolfVillagePolicy.FACTION, arrival);
						phase = 4;
						readyTicks = 0;
					}
				}
				case 4 -> {
					// Keeps the job, and with it the capture ticket, alive for another 100 calls
					// before reporting done.
					return ++readyTicks >= 100;
				} default -> throw new IllegalStateException("Unknown Werewolves village preparation phase " + phase);
			}
			return false;
		}

		private void loadVillage() {
			// Loads every chunk of the village box grown by 16 blocks; phase 2 starts only once
			// this batch finishes.
			chunks = new AsyncChunkBatch(level, ChunkStatus.f_62326_,
					StructureChunkCandidates.rectangle(start.m_73601_().m_191961_(16)));
			phase = 2;
		}

		/**
		 * Drops all per-village state and moves to the next candidate in phase 0.
		 */
		private void reject() {
			releaseCaptureTicket();
			if (chunks != null) chunks.close();
			chunks = null;
			start = null;
			totem = null;
			index++;
			phase = 0;
		}

		@Override
		public void close() {
			releaseCaptureTicket();
			if (chunks != null) chunks.close();
		}

		/**
		 * Removes exactly the ticket that was added, with the same chunk, level 2 and position;
		 * the null check makes repeated calls harmless.
		 */
		private void releaseCaptureTicket() {
			if (captureTicket != null) {
				level.m_7726_().m_8438_(CAPTURE_TICKET, new ChunkPos(captureTicket), 2, captureTicket);
				captureTicket = null;
			}
		}
	}
}
