/*
 * Answers whether a block position lies inside a piece of a werewolf_village structure, reading
 * only chunks that are already present. It first checks the start stored in the position's own
 * chunk. Then it follows that chunk's references to the chunks that hold other starts and tests
 * each start's pieces. A missing structure registration or unloaded chunk gives false.
 */
package br.com.daltavia.api.feature.spawn;

import it.unimi.dsi.fastutil.longs.LongIterator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Tells whether a position lies inside a piece of a loaded {@code werewolf_village}.
 *
 * <p>Only already loaded chunks are read: the chunk holding the position and the chunks holding the
 * starts it references.
 */
public final class WerewolfVillageOwnership {
	public static final ResourceLocation VILLAGE =
			new ResourceLocation("daltavia_api", "werewolf_village");

	private WerewolfVillageOwnership() {
	}

	public static boolean contains(LevelReader level, BlockPos position) {
		Structure structure = level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(VILLAGE);
		if (structure == null) return false;
		ChunkAccess chunk = loaded(level, position.m_123341_() >> 4, position.m_123343_() >> 4);
		if (chunk == null) return false;
		// A village whose start sits in this very chunk is found without following references.
		if (contains(chunk.m_213652_(structure), position)) return true;
		// References name the chunks holding starts that reach into this chunk; each must itself
		// be loaded to count.
		LongIterator iterator = chunk.m_213649_(structure).iterator();
		while (iterator.hasNext()) {
			ChunkPos origin = new ChunkPos(iterator.nextLong());
			ChunkAccess startChunk = loaded(level, origin.f_45578_, origin.f_45579_);
			if (startChunk != null
					&& contains(startChunk.m_213652_(structure), position)) return true;
		}
		return false;
	}

	private static ChunkAccess loaded(LevelReader level, int x, int z) {
		// On the server only an already loaded chunk is returned. Elsewhere the false argument
		// asks for a chunk without loading or creating it.
		return level instanceof ServerLevel server
				? server.m_7726_().m_7131_(x, z)
				: level.m_6522_(x, z, ChunkStatus.f_62315_, false);
	}

	private static boolean contains(StructureStart start, BlockPos position) {
		// Null or invalid starts count as not containing; a position inside the overall box but
		// between pieces also gives false.
		return start != null && start.m_73603_() && start.m_73602_().stream()
				.anyMatch(piece -> piece.m_73547_().m_71051_(position));
	}
}
