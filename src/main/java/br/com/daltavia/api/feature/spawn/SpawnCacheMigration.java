package br.com.daltavia.api.feature.spawn;

import net.minecraft.nbt.CompoundTag;

/** Migration of persistent racial spawn cache entries. */
public final class SpawnCacheMigration {
	private SpawnCacheMigration() {
	}

	/**
	 * Returns a copy of the saved data without the cached aquatic village spawn when it
	 * was saved before mapping revision 8.
	 */
	public static CompoundTag forAquaticLibrary(CompoundTag saved) {
		// The revision is tested on the original and the removal is made on the copy, so the
		// caller's tag is never changed.
		CompoundTag migrated = saved.m_6426_();
		if (saved.m_128451_("mapping_revision") < 8)
			migrated.m_128469_("spawns").m_128473_("daltavia_api:aquatic_village");
		return migrated;
	}

	/**
	 * Returns a copy of the saved data without the cached Human spawn, and with the Human
	 * neutralization revision reset, when it was saved before mapping revision 7.
	 */
	public static CompoundTag forDedicatedHumanVillage(CompoundTag saved) {
		CompoundTag migrated = saved.m_6426_();
		// Resetting to 0 makes the Human village neutralization run again after load.
		if (saved.m_128451_("mapping_revision") < 7) {
			migrated.m_128469_("spawns").m_128473_("daltavia_api:human");
			migrated.m_128405_("human_neutral_revision", 0);
		}
		return migrated;
	}
}
