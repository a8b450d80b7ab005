// Stand-in for Minecraft 1.20.1's Registries (registry keys; SRG names where the map has them).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.material.Fluid;

public final class Registries {
    public static final ResourceKey<Registry<Item>> ITEM = key("item");
    public static final ResourceKey<Registry<Block>> BLOCK = key("block");
    public static final ResourceKey<Registry<EntityType<?>>> f_256939_ = key("entity_type");
    public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");
    public static final ResourceKey<Registry<Structure>> f_256944_ = key("worldgen/structure");
    public static final ResourceKey<Registry<StructureSet>> STRUCTURE_SET = key("worldgen/structure_set");
    public static final ResourceKey<Registry<Biome>> f_256952_ = key("worldgen/biome");
    public static final ResourceKey<Registry<MobEffect>> MOB_EFFECT = key("mob_effect");
    public static final ResourceKey<Registry<Enchantment>> ENCHANTMENT = key("enchantment");
    public static final ResourceKey<Registry<Attribute>> ATTRIBUTE = key("attribute");
    public static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPE = key("particle_type");
    public static final ResourceKey<Registry<RecipeSerializer<?>>> RECIPE_SERIALIZER = key("recipe_serializer");
    public static final ResourceKey<Registry<Fluid>> FLUID = key("fluid");

    private Registries() {}

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(new ResourceLocation(name));
    }
}
