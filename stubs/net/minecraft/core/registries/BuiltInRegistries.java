// Stand-in for Minecraft 1.20.1's BuiltInRegistries (SRG names where the map has them).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Block> f_256975_ = new DefaultedMappedRegistry<>("air", Registries.BLOCK);
    public static final DefaultedRegistry<Item> f_257033_ = new DefaultedMappedRegistry<>("air", Registries.ITEM);
    public static final DefaultedRegistry<EntityType<?>> f_256780_ = new DefaultedMappedRegistry<>("pig", Registries.f_256939_);
    public static final DefaultedRegistry<Fluid> FLUID = new DefaultedMappedRegistry<>("empty", Registries.FLUID);
    public static final Registry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT);
    public static final Registry<Enchantment> ENCHANTMENT = new MappedRegistry<>(Registries.ENCHANTMENT);
    public static final Registry<Attribute> ATTRIBUTE = new MappedRegistry<>(Registries.ATTRIBUTE);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new MappedRegistry<>(Registries.PARTICLE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = new MappedRegistry<>(Registries.RECIPE_SERIALIZER);

    static {
        // Vanilla holder classes register their entries into the registries above.
        for (String name : new String[] {"net.minecraft.world.level.material.Fluids", "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType", "net.minecraft.world.effect.MobEffects",
                "net.minecraft.world.item.enchantment.Enchantments", "net.minecraft.world.entity.ai.attributes.Attributes"}) {
            // Runs after the fields above are set, so holder classes registering during this
            // initialization find non-null registries; a missing class is skipped, and nothing
            // here freezes the registries as Minecraft's bootstrap does.
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // not provided by the stand-ins
            }
        }
    }

    private BuiltInRegistries() {}
}
