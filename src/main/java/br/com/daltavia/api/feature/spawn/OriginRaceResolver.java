package br.com.daltavia.api.feature.spawn;

import io.github.edwinmindcraft.origins.api.capabilities.IOriginContainer;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Returns a player's origin on the origins:origin layer through the Origins capability; the result
 * is empty when the capability is absent, when that layer has no entry, or when the entry is
 * origins:empty.
 */
public final class OriginRaceResolver {
    private static final ResourceLocation RACE_LAYER = new ResourceLocation("origins", "origin");

    private OriginRaceResolver() {
    }

    public static Optional<ResourceLocation> findRace(ServerPlayer player) {
        return IOriginContainer.get(player).resolve()
                .flatMap(container -> container.getOrigins().entrySet().stream()
                        .filter(entry -> RACE_LAYER.equals(entry.getKey().m_135782_()))
                        .map(entry -> entry.getValue().m_135782_())
                        .filter(id -> !id.equals(new ResourceLocation("origins", "empty")))
                        .findFirst());
    }
}
