package br.com.daltavia.api.feature.spawn;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists one lobby rule, whether flight restrictions are on, in the overworld's saved-data
 * storage under daltavia_lobby_rules. get loads or creates the shared instance, load reads the
 * flag from NBT, and the save override writes it back.
 */
public final class LobbyRulesSavedData extends SavedData {
    private static final String DATA_NAME = "daltavia_lobby_rules";
    private static final String FLIGHT_RESTRICTIONS_KEY = "flight_restrictions_enabled";

    /**
     * Defaults to true both for a new world and for stored data that lacks the key.
     */
    private boolean flightRestrictionsEnabled = true;

    public static LobbyRulesSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                LobbyRulesSavedData::load,
                LobbyRulesSavedData::new,
                DATA_NAME
        );
    }

    public static LobbyRulesSavedData load(CompoundTag root) {
        LobbyRulesSavedData data = new LobbyRulesSavedData();
        if (root.m_128441_(FLIGHT_RESTRICTIONS_KEY)) {
            data.flightRestrictionsEnabled = root.m_128471_(FLIGHT_RESTRICTIONS_KEY);
        }
        return data;
    }

    public boolean flightRestrictionsEnabled() {
        return this.flightRestrictionsEnabled;
    }

    public void setFlightRestrictionsEnabled(boolean enabled) {
        // Returns without marking the data dirty when the value is unchanged, so a repeated set
        // causes no extra save.
        if (this.flightRestrictionsEnabled == enabled) {
            return;
        }
        this.flightRestrictionsEnabled = enabled;
        this.m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        root.m_128379_(FLIGHT_RESTRICTIONS_KEY, this.flightRestrictionsEnabled);
        return root;
    }
}
