// Stand-in for Minecraft 1.20.1's Biomes keys (SRG names where the mod uses them) with a stand-in registerAll.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;

public final class Biomes {
    private static final List<ResourceKey<Biome>> KEYS = new ArrayList<>();
    private static final List<ResourceKey<Biome>> OCEANS = new ArrayList<>();

    public static final ResourceKey<Biome> THE_VOID = key("the_void", false);
    public static final ResourceKey<Biome> f_48202_ = key("plains", false);
    public static final ResourceKey<Biome> f_48176_ = key("sunflower_plains", false);
    public static final ResourceKey<Biome> FOREST = key("forest", false);
    public static final ResourceKey<Biome> DESERT = key("desert", false);
    public static final ResourceKey<Biome> TAIGA = key("taiga", false);
    public static final ResourceKey<Biome> BEACH = key("beach", false);
    public static final ResourceKey<Biome> RIVER = key("river", false);
    public static final ResourceKey<Biome> OCEAN = key("ocean", true);
    public static final ResourceKey<Biome> DEEP_OCEAN = key("deep_ocean", true);
    public static final ResourceKey<Biome> WARM_OCEAN = key("warm_ocean", true);
    public static final ResourceKey<Biome> LUKEWARM_OCEAN = key("lukewarm_ocean", true);
    public static final ResourceKey<Biome> COLD_OCEAN = key("cold_ocean", true);
    public static final ResourceKey<Biome> FROZEN_OCEAN = key("frozen_ocean", true);
    public static final ResourceKey<Biome> DEEP_FROZEN_OCEAN = key("deep_frozen_ocean", true);

    private Biomes() {
    }

    private static ResourceKey<Biome> key(String name, boolean ocean) {
        ResourceKey<Biome> key = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", name));
        KEYS.add(key);
        if (ocean) OCEANS.add(key);
        return key;
    }

    // Stand-in: registers one Biome per key and binds the ocean ones to #minecraft:is_ocean
    public static void registerAll(Registry<Biome> registry) {
        List<Biome> oceans = new ArrayList<>();
        for (ResourceKey<Biome> key : KEYS) {
            Biome biome = registry.register(key.m_135782_(), new Biome());
            if (OCEANS.contains(key)) oceans.add(biome);
        }
        // The tag holds only the ocean keys defined in this stub; Minecraft's is_ocean also lists
        // the deep cold and deep lukewarm oceans.
        registry.bindTag(BiomeTags.f_207603_, oceans);
    }
}
