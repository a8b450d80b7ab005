/*
 * Persists cached racial spawn points keyed by resource location, plus a revision counter for the
 * Human village neutralization, in the server's saved data storage. load upgrades old saves.
 * SpawnCacheMigration first strips stale entries from a copy of the tag. Revision checks then drop
 * or keep entries and mark the data dirty so the upgrade is written back. m_7176_ writes
 * everything with the current revisions. put and markHumanVillageNeutralized also mark the data
 * dirty.
 */
package br.com.daltavia.api.feature.spawn;

import br.com.daltavia.api.DaltaviaApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class RaceSpawnSavedData extends SavedData {
	public record SpawnPoint(ResourceKey<Level> dimension, BlockPos position) {
	}

	private static final String DATA_NAME = "daltavia_race_spawns";
	/**
	 * Saves written by m_7176_ always carry this value, so the revision checks in load only act on
	 * older saves.
	 */
	private static final int CURRENT_MAPPING_REVISION = 8;
	/**
	 * A stored Human revision below this makes needsHumanVillageNeutralization return true until
	 * markHumanVillageNeutralized is called.
	 */
	private static final int CURRENT_HUMAN_NEUTRAL_REVISION = 2;

	private final Map<ResourceLocation, SpawnPoint> spawns = new HashMap<>();
	private int humanNeutralRevision;

	public static RaceSpawnSavedData get(MinecraftServer server) {
		// Loads existing data through load, or creates an empty instance, under DATA_NAME.
		return server.m_129783_().m_8895_().m_164861_(RaceSpawnSavedData::load, RaceSpawnSavedData::new, DATA_NAME);
	}

	public static RaceSpawnSavedData load(CompoundTag root) {
		RaceSpawnSavedData data = new RaceSpawnSavedData();
		// Read before migrating; a missing key reads as 0, so a save without it counts as older
		// than every revision check.
		int savedRevision = root.m_128451_("mapping_revision");
		// Each migration returns a copy, so the tag is reassigned. The Human migration also resets
		// human_neutral_revision to 0 for saves before revision 7, which makes neutralization run
		// again.
		root = SpawnCacheMigration.forDedicatedHumanVillage(root);
		root = SpawnCacheMigration.forAquaticLibrary(root);
		data.humanNeutralRevision = root.m_128451_("human_neutral_revision");
		// Caches saved before revision 3 are discarded entirely.
		if (savedRevision < 3) {
			DaltaviaApi.LOGGER.info("Resetting racial spawn cache for mapping revision {} (saved revision {})",
					CURRENT_MAPPING_REVISION, savedRevision);
			return data;
		}
		CompoundTag entries = root.m_128469_("spawns");
		for (String raceKey : entries.m_128431_()) {
			ResourceLocation raceId = ResourceLocation.m_135820_(raceKey);
			CompoundTag entry = entries.m_128469_(raceKey);
			ResourceLocation dimensionId = ResourceLocation.m_135820_(entry.m_128461_("dimension"));
			// Entries whose key or dimension fail to parse, or that lack a position, are skipped
			// instead of failing the whole load.
			if (raceId == null || dimensionId == null || !entry.m_128441_("position"))
				continue;
			ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, dimensionId);
			// Position is the packed long written by m_7176_.
			data.spawns.put(raceId, new SpawnPoint(dimension, BlockPos.m_122022_(entry.m_128454_("position"))));
		}
		// Before revision 4 only the Troll spawn is discarded; other entries are kept.
		if (savedRevision < 4) {
			ResourceLocation trollSpawn = new ResourceLocation("daltavia_api", "troll");
			if (data.spawns.remove(trollSpawn) != null)
				data.m_77762_();
			DaltaviaApi.LOGGER.info("Invalidated Troll racial spawn for mapping revision {} (saved revision {})",
					CURRENT_MAPPING_REVISION, savedRevision);
		}
		// The Human entry was already dropped by SpawnCacheMigration; mark the data dirty
		// so the change is saved.
		if (savedRevision < 7) {
			data.m_77762_();
			DaltaviaApi.LOGGER.info(
					"Invalidated Human racial spawn for the Epic Structures plains village without faction totems");
		}
		// The aquatic entry was already dropped by SpawnCacheMigration; mark the data dirty
		// so the change is saved.
		if (savedRevision < 8) {
			data.m_77762_();
			DaltaviaApi.LOGGER.info("Invalidated aquatic racial spawn for the underwater library");
		}
		return data;
	}

	public Optional<SpawnPoint> get(ResourceLocation raceId) {
		return Optional.ofNullable(spawns.get(raceId));
	}

	public SpawnPoint put(ResourceLocation raceId, SpawnPoint spawnPoint) {
		spawns.put(raceId, spawnPoint);
		m_77762_();
		return spawnPoint;
	}

	public boolean needsHumanVillageNeutralization() {
		// A save from before revision 7 is reset to 0 by migration; 0 is below 2, so this returns
		// true.
		return humanNeutralRevision < CURRENT_HUMAN_NEUTRAL_REVISION;
	}

	public void markHumanVillageNeutralized() {
		humanNeutralRevision = CURRENT_HUMAN_NEUTRAL_REVISION;
		m_77762_();
	}

	@Override
	public CompoundTag m_7176_(CompoundTag root) {
		root.m_128405_("mapping_revision", CURRENT_MAPPING_REVISION);
		root.m_128405_("human_neutral_revision", humanNeutralRevision);
		CompoundTag entries = new CompoundTag();
		spawns.forEach((raceId, spawnPoint) -> {
			CompoundTag entry = new CompoundTag();
			// The dimension is stored as its id string and rebuilt into a dimension registry key
			// in load.
			entry.m_128359_("dimension", spawnPoint.dimension().m_135782_().toString());
			entry.m_128356_("position", spawnPoint.position().m_121878_());
			entries.m_128365_(raceId.toString(), entry);
		});
		root.m_128365_("spawns", entries);
		return root;
	}
}
