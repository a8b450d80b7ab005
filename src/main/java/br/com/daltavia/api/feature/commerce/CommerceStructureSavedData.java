/*
 * Persists one number, the last structure version passed to markGenerated, in the overworld's data
 * storage, so there is a single value per server; get loads it or creates an empty one.
 */
package br.com.daltavia.api.feature.commerce;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class CommerceStructureSavedData extends SavedData {
    private static final String DATA_NAME = "daltavia_commerce_structure";

    private int generatedVersion;

    public static CommerceStructureSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                CommerceStructureSavedData::load,
                CommerceStructureSavedData::new,
                DATA_NAME
        );
    }

    public static CommerceStructureSavedData load(CompoundTag root) {
        CommerceStructureSavedData data = new CommerceStructureSavedData();
        // A save without the key reads as 0.
        data.generatedVersion = root.m_128451_("generated_version");
        return data;
    }

    public int generatedVersion() {
        return this.generatedVersion;
    }

    public void markGenerated(int version) {
        this.generatedVersion = version;
        // Marks the data dirty so the new version is written on the next save.
        this.m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        root.m_128405_("generated_version", this.generatedVersion);
        return root;
    }
}
