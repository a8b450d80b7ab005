/*
 * get loads this record from the given level's own data storage or creates it, so each level keeps
 * a separate day; schedule replaces the day and marks it dirty so the next save writes it.
 */
package br.com.daltavia.api.feature.compat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Guarda, por nível, o próximo dia raro de spawn do Wilted. */
public final class WiltedSpawnSavedData extends SavedData {
    private static final String DATA_NAME = "daltavia_wilted_spawn";

    private long rareSpawnDay;

    public static WiltedSpawnSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(WiltedSpawnSavedData::load, WiltedSpawnSavedData::new, DATA_NAME);
    }

    public static WiltedSpawnSavedData load(CompoundTag root) {
        WiltedSpawnSavedData data = new WiltedSpawnSavedData();
        // A missing key reads as 0.
        data.rareSpawnDay = root.m_128454_("rare_spawn_day");
        return data;
    }

    public long rareSpawnDay() {
        return this.rareSpawnDay;
    }

    public void schedule(long day) {
        this.rareSpawnDay = day;
        this.m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        root.m_128356_("rare_spawn_day", this.rareSpawnDay);
        return root;
    }
}
