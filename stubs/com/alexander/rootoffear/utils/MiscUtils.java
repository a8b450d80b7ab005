// Stand-in for Root of Fear's MiscUtils: which biomes the Wilted may spawn in.
package com.alexander.rootoffear.utils;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class MiscUtils {
    // Stand-in: the valid biome ids (a run/test may change them).
    public static final Set<ResourceLocation> WILTED_SPAWN_BIOMES = new HashSet<>(Set.of(
            new ResourceLocation("minecraft", "dark_forest"), new ResourceLocation("minecraft", "pale_garden")));

    private MiscUtils() {
    }

    public static boolean isEntityInValidWiltedSpawnBiome(Entity entity) {
        return entity.m_9236_().m_204166_(entity.m_20183_()).m_203543_()
                .map(key -> WILTED_SPAWN_BIOMES.contains(key.m_135782_()))
                .orElse(false);
    }
}
