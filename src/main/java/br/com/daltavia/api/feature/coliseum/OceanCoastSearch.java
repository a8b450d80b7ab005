/*
 * Searches outward from an origin for an ocean spot where a coliseum can sit and its bridge can
 * reach dry land, spreading the work over repeated tick calls. tick runs a small state machine. It
 * picks a candidate on concentric rings or from a manual list, then walks a line from the bridge
 * start until the floor rises to sea level. It then flood-fills a grid of land cells behind that
 * shore and finally checks a five-wide landing strip. Terrain queries go through per-column caches
 * and count toward a probe limit that ends the search, and cursor reports where a later search
 * should resume.
 */
package br.com.daltavia.api.feature.coliseum;

import br.com.daltavia.api.feature.world.TickWorkBudget;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Locates a natural ocean entry and derives the structure anchor from it.
 *
 * <p>Land behind a shore sample is explored as a bounded breadth-first search over grid cells.
 */
public final class OceanCoastSearch {

	/**
	 * Cap on uncached terrain and biome queries for ring searches; once reached, sample returns
	 * fallback readings and tick stops looping.
	 */
	public static final int MAX_PROBES = 32768;
	/**
	 * Farthest step, in blocks from the bridge start, at which phase 1 still looks for a shore
	 * before trying another direction.
	 */
	public static final int MAX_BRIDGE_DISTANCE = 511;

	/** Radial distance between concentric candidate rings. */
	public static final int RING_STEP = 128;

	/** Candidates on every ring. */
	public static final int POINTS_PER_RING = 16;

	/**
	 * Probe order for ring candidates; probeDirection indexes this array, and reaching its length
	 * moves on to the next candidate.
	 */
	private static final Direction[] DIRECTIONS = {
			Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };

	/**
	 * Column queries the search depends on. The level-backed implementation's ocean returns 0 for
	 * non-ocean, 1 for ocean and 2 for frozen ocean, and tick accepts a candidate only on 1.
	 */
	public interface Terrain {
		int floor(int x, int z);
		int ocean(int x, int z);
		default boolean available(int x, int z) {
			return true;
		}

		/**
		 * Water surface height at a column, or {@code fallback} when no other source exists.
		 */
		default int waterLevel(int x, int z, int fallback) {
			return fallback;
		}
	}

	public record Site(
			BlockPos anchor,
			Rotation rotation,
			Direction direction,
			BlockPos mainland,
			BoundingBox box) {
	}

	/**
	 * Position on the concentric ring frontier: ring radius and angle index on that ring.
	 */
	public record Cursor(int radius, int angle) {
	}

	private final long seed;
	private final BlockPos searchOrigin;
	private int seaLevel;
	private final List<BlockPos> manualCandidates;
	private final Direction fixedDirection;
	private int candidateIndex;
	private final ColiseumTemplateLayout layout;
	private final Terrain terrain;
	/**
	 * Per-column caches keyed by packed x and z; a hit costs no probe.
	 */
	private final Map<Long, Integer> floors = new HashMap<>();
	private final Map<Long, Integer> biomes = new HashMap<>();
	/**
	 * Count of uncached queries, compared against MAX_PROBES.
	 */
	private int probes;

	// 0 candidate, 1 shore probe, 2 land exploration, 3 landing check.
	private int phase;
	private boolean abandoned;
	private int radius;
	private int angleIndex;
	private BlockPos center;
	private BlockPos bridgeStart;
	private Direction direction;
	private int probeDirection;
	private int probeDistance;
	private BlockPos shore;
	/**
	 * Breadth-first state for phase 2: queued edges between grid cells, the cells reached so far,
	 * and undirected edge keys already queued so each pair is enqueued once.
	 */
	private final ArrayDeque<LandEdge> edges = new ArrayDeque<>();
	private final Set<Integer> land = new HashSet<>();
	private final Set<Long> checkedEdges = new HashSet<>();
	private LandEdge edge;
	private int edgeOffset;
	/**
	 * Extent of the reached land in blocks: depth behind the shore and the lateral span, reset
	 * whenever a new shore is found.
	 */
	private int deepest;
	private int minimumWidth;
	private int maximumWidth;
	private BlockPos anchor;
	private Rotation rotation;

	/**
	 * Land grid of 16-block cells, up to 256 blocks deep and 128 to either side, giving 17 rows of
	 * 17 cells.
	 */
	private static final int GRID = 16;
	private static final int DEPTH = 256;
	private static final int HALF_WIDTH = 128;
	private static final int MIN_LAND_CELLS = 128;

	/**
	 * Starts at the world origin from the cursor stored in the server's saved data.
	 */
	OceanCoastSearch(ServerLevel level, ColiseumTemplateLayout layout) {
		this(level, layout, BlockPos.f_121853_,
				ColiseumStructureSavedData.get(level.m_7654_()).searchCursor());
	}

	OceanCoastSearch(ServerLevel level, ColiseumTemplateLayout layout,
			BlockPos origin, Cursor start) {
		this(level.m_7328_(), level.m_5736_(), layout, new Terrain() {
			private final TagKey<Biome> frozen = TagKey.m_203882_(
					Registries.f_256952_,
					new ResourceLocation("daltavia_api", "coliseum/frozen_oceans"));
			private final TagKey<Biome> forgeOcean = TagKey.m_203882_(
					Registries.f_256952_,
					new ResourceLocation("forge", "is_water/ocean"));

			@Override
			public int floor(int x, int z) {
				return level.m_7726_().m_8481_().m_214096_(
						x, z, Heightmap.Types.OCEAN_FLOOR_WG,
						level, level.m_7726_().m_214994_());
			}

			@Override
			public int ocean(int x, int z) {
				Holder<Biome> biome =
						level.m_7726_().m_8481_().m_62218_().m_203407_(
								QuartPos.m_175400_(x),
								QuartPos.m_175400_(level.m_5736_()),
								QuartPos.m_175400_(z),
								level.m_7726_().m_214994_().m_224579_());
				// Biomes without the vanilla or forge ocean tag give 0; ocean biomes give 2 when
				// tagged frozen or named like one, else 1.
				if (!biome.m_203656_(BiomeTags.f_207603_) && !biome.m_203656_(forgeOcean)) return 0;
				String id = biome.m_203543_()
						.map(key -> key.m_135782_().toString()).orElse("");
				return !biome.m_203656_(frozen) && !OceanCoastSearch.namedFrozenOcean(id) ? 1 : 2;
			}
		}, start, origin);
	}

	public OceanCoastSearch(long seed, int seaLevel, ColiseumTemplateLayout layout,
			Terrain terrain, Cursor start) {
		this(seed, seaLevel, layout, terrain, start, BlockPos.f_121853_);
	}

	public OceanCoastSearch(long seed, int seaLevel, ColiseumTemplateLayout layout,
			Terrain terrain, Cursor start, BlockPos searchOrigin) {
		this(seed, seaLevel, layout, terrain, start, searchOrigin, null, null);
	}

	public OceanCoastSearch(long seed, int seaLevel, ColiseumTemplateLayout layout,
			Terrain terrain, Cursor start,
			BlockPos searchOrigin, List<BlockPos> manualCentres, Direction manualDirection) {
		// A manual list needs a horizontal facing, because with fixedDirection set nextDirection
		// never rotates through DIRECTIONS.
		if (manualCentres != null
				&& (manualDirection == null || manualDirection.m_122434_().m_122478_())) {
			throw new IllegalArgumentException(
					"Loaded manual search requires a captured horizontal facing");
		}
		// Manual centres are tried nearest to the search origin first, with x then z breaking ties
		// so the order is stable.
		this.manualCandidates = manualCentres == null ? null : manualCentres.stream()
				.sorted(Comparator.<BlockPos>comparingLong(position -> LoadedColiseumTerrain.distanceSquared(
						position, searchOrigin))
						.thenComparingInt(Vec3i::m_123341_)
						.thenComparingInt(Vec3i::m_123343_))
				.toList();
		this.fixedDirection = manualDirection;
		this.searchOrigin = searchOrigin.m_7949_();
		this.seed = seed;
		this.seaLevel = seaLevel;
		this.layout = layout;
		this.terrain = terrain;
		// Out-of-range cursors are normalised: a negative radius becomes the origin and the angle
		// wraps, so angle 17 resumes at 1.
		this.radius = Math.max(0, start.radius());
		this.angleIndex = Math.floorMod(start.angle(), POINTS_PER_RING);
	}

	/**
	 * Name fallback for frozen oceans that lack the tag.
	 */
	public static boolean namedFrozenOcean(String id) {
		return id.contains("frozen") || id.contains("icy_ocean") || id.contains("iceberg");
	}

	/**
	 * Resumes the state machine for one budgeted slice, returning a site once one passes every
	 * check, or null when the budget runs out, probes are exhausted or nothing is found yet.
	 */
	public Site tick() {
		TickWorkBudget budget = new TickWorkBudget(24, 2_000_000L);
		while (budget.take() && !exhausted()) {
			if (phase == 0) {
				// The ring is rotated by seed mod 360 degrees and split into 16 steps of 22.5
				// degrees; with seed 90, radius 128 and angle 0 the centre lies 128 blocks along
				// +z from the origin.
				double angle = Math.floorMod(seed, 360L) * Math.PI / 180.0
						+ angleIndex * Math.PI * 2.0 / POINTS_PER_RING;
				center = new BlockPos(
						searchOrigin.m_123341_() + (int) Math.round(Math.cos(angle) * radius),
						seaLevel,
						searchOrigin.m_123343_() + (int) Math.round(Math.sin(angle) * radius));
				if (manualCandidates != null) {
					// Manual centres use their own water level, which also replaces seaLevel for
					// every later sample and anchor.
					center = manualCandidates.get(candidateIndex).m_175288_(seaLevel);
					seaLevel = terrain.waterLevel(center.m_123341_(), center.m_123343_(), seaLevel);
					center = center.m_175288_(seaLevel);
				}
				if (ocean(center) != 1) advance();
				else {
					probeDirection = 0;
					prepareDirection();
					// A manual candidate skips the shore and land checks and is returned with no
					// mainland position.
					if (manualCandidates != null) return site(null);
					phase = 1;
				}
			} else if (phase == 1) {
				BlockPos sample = bridgeStart.m_5484_(direction, probeDistance);
				if (!terrain.available(sample.m_123341_(), sample.m_123343_())) {
					nextDirection();
				} else {
					boolean water = floor(sample) < seaLevel;
					// Once exhausted, floor answers with a water fallback, so stop rather than
					// treat it as a real reading.
					if (exhausted()) return null;
					if (!water) {
						shore = sample;
						// A new shore restarts the flood fill from the cell directly at the shore.
						edges.clear(); land.clear(); checkedEdges.clear();
						edge = null; maximumWidth = 0; minimumWidth = 0; deepest = 0;
						addLand(cell(0, 0));
						phase = 2;
					} else if (probeDistance == MAX_BRIDGE_DISTANCE) {
						nextDirection();
					} else probeDistance++;
				}
			} else if (phase == 2) {
				// Keep exploring until at least 128 cells are land, some cell reaches the full
				// 256-block depth and the lateral span is at least 192 blocks; an empty queue
				// before that rejects this direction.
				if (land.size() < MIN_LAND_CELLS || deepest != DEPTH
						|| maximumWidth - minimumWidth < 192) {
					if (edge == null) {
						edge = edges.poll();
						edgeOffset = 1;
					}
					if (edge == null) nextDirection();
					else if (land.contains(edge.to())) edge = null;
					else {
						BlockPos target = landPosition(edge.to());
						BlockPos from = landPosition(edge.from());
						// Walks the 16 blocks from the source cell toward the target, one block
						// per offset; any water or unavailable column drops this edge, though the
						// target can still be reached through another neighbour.
						BlockPos sample = from.m_7918_(
								(target.m_123341_() - from.m_123341_()) * edgeOffset / GRID,
								0,
								(target.m_123343_() - from.m_123343_()) * edgeOffset / GRID);
						if (!terrain.available(sample.m_123341_(), sample.m_123343_())
								|| floor(sample) < seaLevel) edge = null;
						else if (edgeOffset++ == GRID && !exhausted()) {
							addLand(edge.to());
							edge = null;
						}
					}
				} else {
					// The landing strip runs from the shore distance to the end of the bridge
					// pieces plus the shore landing.
					landingDistance = probeDistance;
					landingWidth = -2;
					landingEnd = ColiseumBridgeGeometry.pieceCount(probeDistance)
							* ColiseumBridgeGeometry.LENGTH + ColiseumShoreLanding.LENGTH;
					phase = 3;
				}
			} else if (landingDistance > landingEnd) {
				return site(shore);
			} else {
				// Scans lateral offsets -2 to 2 before stepping forward; any wet or unavailable
				// column rejects the direction.
				BlockPos sample = bridgeStart.m_5484_(direction, landingDistance)
						.m_5484_(direction.m_122427_(), landingWidth);
				if (!terrain.available(sample.m_123341_(), sample.m_123343_())
						|| floor(sample) < seaLevel) nextDirection();
				else if (++landingWidth > 2) {
					landingWidth = -2;
					landingDistance++;
				}
			}
		}
		return null;
	}

	/**
	 * Tries the next of the four directions for the same centre, or moves to the next candidate
	 * after the last one or whenever the direction is fixed.
	 */
	private void nextDirection() {
		if (fixedDirection != null || ++probeDirection == DIRECTIONS.length) {
			advance(); phase = 0;
		} else {
			prepareDirection();
			phase = 1;
		}
	}

	/**
	 * Packs a row (depth) and a column (width -8 to 8) into one index with stride 17; cell(0,0) is
	 * 8 and cell(1,-8) is 17.
	 */
	private static int cell(int depth, int width) {
		return depth * (HALF_WIDTH / GRID * 2 + 1) + width + HALF_WIDTH / GRID;
	}

	/**
	 * Inverse of cell: index 26 is row 1, width 1, so 16 blocks ahead of the shore and 16 to the
	 * side.
	 */
	private BlockPos landPosition(int cell) {
		return shore.m_5484_(direction, cell / (HALF_WIDTH / GRID * 2 + 1) * GRID)
				.m_5484_(direction.m_122427_(),
						(cell % (HALF_WIDTH / GRID * 2 + 1) - HALF_WIDTH / GRID) * GRID);
	}

	/**
	 * Records a reached cell, widens the extents and queues edges to in-grid neighbours that are
	 * not yet land.
	 */
	private void addLand(int value) {
		land.add(value);
		int depth = value / (HALF_WIDTH / GRID * 2 + 1);
		int width = value % (HALF_WIDTH / GRID * 2 + 1) - HALF_WIDTH / GRID;
		deepest = Math.max(deepest, depth * GRID);
		minimumWidth = Math.min(minimumWidth, width * GRID);
		maximumWidth = Math.max(maximumWidth, width * GRID);
		if (depth > 0) addEdge(value, cell(depth - 1, width));
		if (depth < DEPTH / GRID) addEdge(value, cell(depth + 1, width));
		if (width > -HALF_WIDTH / GRID) addEdge(value, cell(depth, width - 1));
		if (width < HALF_WIDTH / GRID) addEdge(value, cell(depth, width + 1));
	}

	private void addEdge(int from, int to) {
		// Orders the pair so both directions of an edge share one key.
		long key = ((long) Math.min(from, to) << 32) | Math.max(from, to);
		if (!land.contains(to) && checkedEdges.add(key)) edges.add(new LandEdge(from, to));
	}

	private record LandEdge(int from, int to) {
	}

	/**
	 * Centres the rotated layout box on the candidate, then starts the bridge probe from the
	 * layout's magnet point moved bridgeExit blocks outward at sea level.
	 */
	private void prepareDirection() {
		direction = fixedDirection != null ? fixedDirection : DIRECTIONS[probeDirection];
		rotation = layout.facing(direction);
		BoundingBox box = layout.box(BlockPos.f_121853_, rotation);
		anchor = new BlockPos(
				center.m_123341_() - (box.m_162395_() + box.m_162399_()) / 2,
				layout.anchorY(seaLevel),
				center.m_123343_() - (box.m_162398_() + box.m_162401_()) / 2);
		bridgeStart = layout.magnetAt(anchor, rotation)
				.m_5484_(direction, layout.bridgeExit()).m_175288_(seaLevel);
		probeDistance = 0;
	}

	private Site site(BlockPos shore) {
		return new Site(anchor, rotation, direction, shore, layout.box(anchor, rotation));
	}

	private int landingDistance;
	private int landingWidth;
	private int landingEnd;

	/**
	 * Moves to the next manual entry or the next ring slot; the origin is a single slot, so radius
	 * 0 jumps to the first ring.
	 */
	private void advance() {
		if (manualCandidates != null) {
			candidateIndex++;
			return;
		}
		if (radius == 0) {
			radius = RING_STEP;
			angleIndex = 0;
		} else if (++angleIndex == POINTS_PER_RING) {
			radius += RING_STEP;
			angleIndex = 0;
		}
	}

	/**
	 * Discards the returned site and resumes with the next direction or candidate on the following
	 * tick.
	 */
	public void rejectSite() { nextDirection(); }

	/**
	 * Single-direction check that returns the first dry column within MAX_BRIDGE_DISTANCE if the
	 * five-wide strip up to the landing end is also dry, otherwise null. It reads terrain
	 * directly, without the caches or the probe limit, and does no land flood fill.
	 */
	public static BlockPos findSimpleShore(
			Terrain terrain, BlockPos start, Direction direction, int seaLevel) {
		for (int d = 0; d <= MAX_BRIDGE_DISTANCE; d++) {
			BlockPos sample = start.m_5484_(direction, d);
			if (!terrain.available(sample.m_123341_(), sample.m_123343_())) return null;
			if (terrain.floor(sample.m_123341_(), sample.m_123343_()) < seaLevel) continue;
			int end = ColiseumBridgeGeometry.pieceCount(d)
					* ColiseumBridgeGeometry.LENGTH + ColiseumShoreLanding.LENGTH;
			for (int forward = d; forward <= end; forward++) {
				for (int lateral = -2;
						lateral <= 2; lateral++) {
					BlockPos edge = start.m_5484_(direction, forward)
							.m_5484_(direction.m_122427_(), lateral);
					if (!terrain.available(edge.m_123341_(), edge.m_123343_())
							|| terrain.floor(edge.m_123341_(), edge.m_123343_()) < seaLevel) return null;
				}
			}
			return sample;
		}
		return null;
	}

	/**
	 * A search stopped mid-candidate resumes at the following ring slot, so radius 256 at angle 15
	 * yields radius 384, angle 0; otherwise the current slot is kept.
	 */
	public Cursor cursor() {
		return (exhausted() || abandoned) && phase != 0
				? radius == 0 ? new Cursor(RING_STEP, 0)
				: angleIndex == POINTS_PER_RING - 1
				? new Cursor(radius + RING_STEP, 0)
				: new Cursor(radius, angleIndex + 1) : new Cursor(radius, angleIndex);
	}

	public void abandonCandidate() { abandoned = true; }

	public boolean exhausted() {
		return manualCandidates == null ? probes >= MAX_PROBES
				: candidateIndex >= manualCandidates.size();
	}
	public int probes() { return probes; }

	private int floor(BlockPos pos) { return sample(floors, pos, false); }

	private int ocean(BlockPos pos) { return sample(biomes, pos, true); }

	/**
	 * Shared cache lookup; each miss counts one probe.
	 */
	private int sample(Map<Long, Integer> cache, BlockPos pos, boolean biome) {
		// x fills the high 32 bits and z, masked to unsigned, fills the low 32.
		long key = ((long) pos.m_123341_()) << 32 ^ pos.m_123343_() & 0xffff_ffffL;
		Integer value = cache.get(key);
		if (value != null) return value;
		// Past the limit, a miss answers frozen ocean or water below sea level, both of which make
		// tick reject the column or stop.
		if (exhausted()) return biome ? 2 : seaLevel - 1;
		probes++;
		value = biome ? terrain.ocean(pos.m_123341_(), pos.m_123343_())
				: terrain.floor(pos.m_123341_(), pos.m_123343_());
		cache.put(key, value);
		return value;
	}
}
