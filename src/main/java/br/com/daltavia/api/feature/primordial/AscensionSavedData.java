/*
 * Keeps a world-level flag recording whether the one-time ascension book drop has happened. load
 * rebuilds it from the "Dropped" tag, markDropped flips it once and marks the data dirty, and the
 * save override writes it back.
 */
package br.com.daltavia.api.feature.primordial;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class AscensionSavedData extends SavedData {

    public static final String NAME = "daltavia_api_primordial_ascension";

    private boolean dropped;

    public static AscensionSavedData load(CompoundTag tag) {
        AscensionSavedData data = new AscensionSavedData();
        data.dropped = tag.m_128471_("Dropped");
        return data;
    }

    public boolean markDropped() {
        if (dropped) {
            return false;
        }
        this.dropped = true;
        m_77762_();
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Dropped", dropped);
        return tag;
    }
}
