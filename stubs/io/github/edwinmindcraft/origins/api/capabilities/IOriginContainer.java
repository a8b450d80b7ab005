// Stand-in for Origins (Forge)'s IOriginContainer capability: a player's origin per origin layer.
package io.github.edwinmindcraft.origins.api.capabilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.LazyOptional;

public interface IOriginContainer {
    ResourceKey<Registry<Object>> LAYERS = ResourceKey.createRegistryKey(new ResourceLocation("origins", "layers"));
    ResourceKey<Registry<Object>> ORIGINS = ResourceKey.createRegistryKey(new ResourceLocation("origins", "origins"));
    // Stand-in storage: player UUID -> (layer key -> origin key); shared by the client and server player.
    Map<UUID, Map<ResourceKey<?>, ResourceKey<?>>> BY_PLAYER = new HashMap<>();

    Map<ResourceKey<?>, ResourceKey<?>> getOrigins();

    // Players carry the capability; other entities do not.
    static LazyOptional<IOriginContainer> get(Entity entity) {
        if (!(entity instanceof Player)) return LazyOptional.empty();
        Map<ResourceKey<?>, ResourceKey<?>> origins = BY_PLAYER.computeIfAbsent(entity.m_20148_(), id -> new LinkedHashMap<>());
        IOriginContainer container = () -> Collections.unmodifiableMap(origins);
        return LazyOptional.of(() -> container);
    }

    // Stand-in: sets the player's origin on a layer, by ids (e.g. origins:origin -> origins:human).
    static void setOrigin(Player player, ResourceLocation layer, ResourceLocation origin) {
        BY_PLAYER.computeIfAbsent(player.m_20148_(), id -> new LinkedHashMap<>())
                .put(ResourceKey.m_135785_(LAYERS, layer), ResourceKey.m_135785_(ORIGINS, origin));
    }
}
