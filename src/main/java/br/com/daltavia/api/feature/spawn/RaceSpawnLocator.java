/*
 * Resolves a race's spawn position. It finds a structure from the profile's group tag, loads the
 * structure start nearest that hit, and scans the start's pieces for a standing spot that suits
 * the profile's environment. locate drives the chain: the level's structure search, then
 * findStructureStart, then findArrival, which orders pieces by distance and hands each bounding
 * box to findInsidePiece, with isSafe judging every candidate. Two groups skip the tag search and
 * go to their own locators. Each failing step logs a warning and returns an empty result.
 */
package br.com.daltavia.api.feature.spawn;

import br.com.daltavia.api.DaltaviaApi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class RaceSpawnLocator {
	/**
	 * Radius in chunks of the first structure search around SEARCH_ORIGIN; 256 chunks is 4096
	 * blocks.
	 */
	private static final int SEARCH_RADIUS_CHUNKS = 256;
	/**
	 * Number of square chunk rings around the hit checked for a structure start; 3 rings cover at
	 * most a 7 by 7 chunk area.
	 */
	private static final int START_SEARCH_RADIUS_CHUNKS = 3;
	private static final BlockPos SEARCH_ORIGIN = new BlockPos(0, 64, 0);

	private RaceSpawnLocator() {
	}

	public static Optional<BlockPos> locate(ServerLevel level, RaceSpawnProfile profile) {
		if ("human".equals(profile.structureGroup()))
			return HumanPlainsVillageLocator.request(level);
		if ("werewolf_village".equals(profile.structureGroup()))
			return WerewolfVillageLocator.request(level);
		// The tag id is built from the group, so group "troll" looks up
		// daltavia_api:race_spawn/troll; a group whose tag holds nothing yields no result.
		TagKey<Structure> structures = TagKey.m_203882_(Registries.f_256944_,
				new ResourceLocation("daltavia_api", "race_spawn/" + profile.structureGroup()));
		// A null result means no tagged structure lies within the radius. Otherwise the position
		// is only a hit near the structure, and the final spot comes from the structure's pieces
		// below.
		BlockPos located = level.m_215011_(structures, SEARCH_ORIGIN, SEARCH_RADIUS_CHUNKS, false);
		if (located == null) {
			DaltaviaApi.LOGGER.warn("No racial spawn structure found for group {}", profile.structureGroup());
			return Optional.empty();
		}
		Optional<StructureStart> structureStart = findStructureStart(level, located, structures);
		if (structureStart.isEmpty()) {
			DaltaviaApi.LOGGER.warn("Located structure group {} at {}, but could not load its structure start",
					profile.structureGroup(), located);
			return Optional.empty();
		}
		Optional<BlockPos> arrival = findArrival(level, located, structureStart.get(), structures,
				profile.environment());
		if (arrival.isEmpty()) {
			DaltaviaApi.LOGGER.warn("No safe position inside structure group {} at {}", profile.structureGroup(),
					located);
			return Optional.empty();
		}
		DaltaviaApi.LOGGER.info("Racial spawn group {} resolved inside structure at {}", profile.structureGroup(),
				arrival.get());
		return arrival;
	}

	private static Optional<StructureStart> findStructureStart(ServerLevel level, BlockPos located,
			TagKey<Structure> structures) {
		// Resolves the tag to a set of structures, used to filter the starts read from each chunk;
		// an empty tag ends the search at once.
		Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
		Set<Structure> accepted = new HashSet<>();
		for (Holder<Structure> holder : registry.m_206058_(structures))
			accepted.add(holder.m_203334_());
		if (accepted.isEmpty())
			return Optional.empty();

		ChunkPos center = new ChunkPos(located);
		List<StructureStart> starts = new ArrayList<>();
		// Scans rings outward from the hit's chunk and stops after the first ring that yields any
		// start, so a nearer ring always wins over a farther one.
		for (int radius = 0; radius <= START_SEARCH_RADIUS_CHUNKS; radius++) {
			for (int chunkX = center.f_45578_ - radius; chunkX <= center.f_45578_ + radius; chunkX++)
				for (int chunkZ = center.f_45579_ - radius; chunkZ <= center.f_45579_ + radius; chunkZ++) {
					// Past ring 0, chunks inside the square were covered by smaller rings, so only
					// the border is visited; ring 1 visits the 8 chunks around the center.
					if (radius > 0 && Math.abs(chunkX - center.f_45578_) != radius
							&& Math.abs(chunkZ - center.f_45579_) != radius)
						continue;
					ChunkPos chunkPos = new ChunkPos(chunkX, chunkZ);
					// Loads the chunk before its structure starts are read.
					level.m_6325_(chunkX, chunkZ);
					// Keeps a start of an accepted structure if it passes its own check, and keeps
					// it only once, since the same start can be reached from several chunks.
					for (StructureStart start : level.m_215010_().m_220477_(chunkPos, accepted::contains))
						if (start.m_73603_() && !starts.contains(start))
							starts.add(start);
				}
			if (!starts.isEmpty())
				break;
		}
		// Picks the start nearest the hit by squared distance; if no ring found any start, the
		// result is empty.
		return starts.stream()
				.min(Comparator.comparingLong((StructureStart start) -> distanceSquared(start.m_73601_().m_162394_(),
						located)));
	}

	static Optional<BlockPos> findArrival(ServerLevel level, BlockPos located, StructureStart start,
			TagKey<Structure> structures, RaceSpawnProfile.Environment environment) {
		// Delegates with a predicate that accepts every position.
		return findArrival(level, located, start, structures, environment, position -> true);
	}

	static Optional<BlockPos> findArrival(ServerLevel level, BlockPos located, StructureStart start,
			TagKey<Structure> structures, RaceSpawnProfile.Environment environment,
			Predicate<BlockPos> accepted) {
		List<StructurePiece> pieces = new ArrayList<>(start.m_73602_());
		// Pieces nearest the hit are tried first, and the first piece that gives a spot wins, even
		// if a farther piece has a better one.
		pieces.sort(Comparator.comparingLong((StructurePiece piece) -> distanceSquared(piece.m_73547_().m_162394_(),
				located)));
		for (StructurePiece piece : pieces) {
			Optional<BlockPos> candidate = findInsidePiece(level, start, structures, piece.m_73547_(), environment,
					accepted);
			if (candidate.isPresent())
				return candidate;
		}
		return Optional.empty();
	}

	private static Optional<BlockPos> findInsidePiece(ServerLevel level, StructureStart expectedStart,
			TagKey<Structure> structures, BoundingBox box, RaceSpawnProfile.Environment environment,
			Predicate<BlockPos> accepted) {
		// Clamps the scanned heights to both the piece and the level's bounds: one above the lower
		// bound so a floor block exists, and two below the upper bound so the head block fits. If
		// the piece lies outside, nothing is scanned.
		int minY = Math.max(level.m_141937_() + 1, box.m_162396_());
		int maxY = Math.min(level.m_151558_() - 2, box.m_162400_());
		if (minY > maxY)
			return Optional.empty();

		// Integer midpoint of the box; x from 10 to 15 gives center 12, and maxRadius is then 3,
		// so the last ring reaches x 15.
		int centerX = (box.m_162395_() + box.m_162399_()) / 2;
		int centerZ = (box.m_162398_() + box.m_162401_()) / 2;
		int maxRadius = Math.max(
				Math.max(centerX - box.m_162395_(), box.m_162399_() - centerX),
				Math.max(centerZ - box.m_162398_(), box.m_162401_() - centerZ));

		// Walks square rings outward from the center, clamped to the box, so spots near the middle
		// of the piece are tried first.
		for (int radius = 0; radius <= maxRadius; radius++) {
			int minX = Math.max(box.m_162395_(), centerX - radius);
			int maxX = Math.min(box.m_162399_(), centerX + radius);
			int minZ = Math.max(box.m_162398_(), centerZ - radius);
			int maxZ = Math.min(box.m_162401_(), centerZ + radius);
			for (int x = minX; x <= maxX; x++)
				for (int z = minZ; z <= maxZ; z++) {
					// Same border-only rule as in findStructureStart.
					if (radius > 0 && Math.abs(x - centerX) != radius && Math.abs(z - centerZ) != radius)
						continue;
					// Each column is scanned from the top down, so the highest safe spot in a
					// column is taken.
					for (int y = maxY; y >= minY; y--) {
						BlockPos candidate = new BlockPos(x, y, z);
						// The structure lookup at the spot must return the very start chosen, so a
						// spot that belongs to another structure of the tag is rejected.
						if (isSafe(level, candidate, environment) && accepted.test(candidate)
								&& level.m_215010_().m_220491_(candidate, structures) == expectedStart)
							return Optional.of(candidate);
					}
				}
		}
		// Surface and aquatic races may also arrive on top of the piece, just above its
		// bounding box; underground races must stay inside it.
		if (environment != RaceSpawnProfile.Environment.SURFACE
				&& environment != RaceSpawnProfile.Environment.AQUATIC
				|| box.m_162400_() + 1 >= level.m_151558_())
			return Optional.empty();
		// Uses the same ring order at a single height; here it is the floor block below the spot
		// that must belong to the expected start.
		int roofY = box.m_162400_() + 1;
		for (int radius = 0; radius <= maxRadius; radius++) {
			int minX = Math.max(box.m_162395_(), centerX - radius);
			int maxX = Math.min(box.m_162399_(), centerX + radius);
			int minZ = Math.max(box.m_162398_(), centerZ - radius);
			int maxZ = Math.min(box.m_162401_(), centerZ + radius);
			for (int x = minX; x <= maxX; x++)
				for (int z = minZ; z <= maxZ; z++) {
					if (radius > 0 && Math.abs(x - centerX) != radius && Math.abs(z - centerZ) != radius)
						continue;
					BlockPos candidate = new BlockPos(x, roofY, z);
					if (isSafe(level, candidate, environment) && accepted.test(candidate)
							&& level.m_215010_().m_220491_(candidate.m_7495_(), structures) == expectedStart)
						return Optional.of(candidate);
				}
		}
		return Optional.empty();
	}

	/**
	 * A spot is safe when the feet and head blocks have empty collision shapes and the floor has a
	 * sturdy top face. Aquatic races need water in both blocks; all others need no fluid there.
	 */
	static boolean isSafe(ServerLevel level, BlockPos feet, RaceSpawnProfile.Environment environment) {
		boolean feetClear = level.m_8055_(feet).m_60812_(level, feet).m_83281_();
		boolean headClear = level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_();
		BlockPos floor = feet.m_7495_();
		boolean sturdyFloor = level.m_8055_(floor).m_60783_(level, floor, Direction.UP);
		boolean validFluid = environment == RaceSpawnProfile.Environment.AQUATIC
				? level.m_6425_(feet).m_205070_(FluidTags.f_13131_)
						&& level.m_6425_(feet.m_7494_()).m_205070_(FluidTags.f_13131_)
				: level.m_6425_(feet).m_76178_() && level.m_6425_(feet.m_7494_()).m_76178_();
		return feetClear && headClear && sturdyFloor && validFluid;
	}

	/**
	 * Uses long arithmetic so large coordinate differences cannot overflow when squared; (1,2,3)
	 * and (4,6,3) give 9 + 16 + 0 = 25.
	 */
	private static long distanceSquared(BlockPos first, BlockPos second) {
		long x = (long) first.m_123341_() - second.m_123341_();
		long y = (long) first.m_123342_() - second.m_123342_();
		long z = (long) first.m_123343_() - second.m_123343_();
		return x * x + y * y + z * z;
	}
}
