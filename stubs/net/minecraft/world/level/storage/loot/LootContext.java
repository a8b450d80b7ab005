// Stand-in for Minecraft 1.20.1's LootContext: the level, the loot parameters set on it, and Forge's queried
// loot table id. Build one with new LootContext(level).withParameter(...).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

import org.jetbrains.annotations.Nullable;

public class LootContext {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params = new HashMap<>();
    @Nullable private ResourceLocation queriedLootTableId;

    public LootContext(ServerLevel level) { this.level = level; }

    public <T> LootContext withParameter(LootContextParam<T> param, @Nullable T value) {
        if (value == null) params.remove(param); else params.put(param, value);
        return this;
    }

    public ServerLevel m_78952_() { return level; }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T m_78953_(LootContextParam<T> param) { return (T) params.get(param); }

    // Forge: only the first id set sticks.
    public void setQueriedLootTableId(@Nullable ResourceLocation id) {
        if (queriedLootTableId == null && id != null) queriedLootTableId = id;
    }

    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId == null ? new ResourceLocation("forge", "unknown_loot_table") : queriedLootTableId;
    }
}
