// Stand-in for Forge's ForgeRegistries: views over BuiltInRegistries plus Forge's loot modifier serializer registry.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public class ForgeRegistries {
    private static final List<IForgeRegistry<?>> ALL = new ArrayList<>(); // RegisterEvent order: blocks first, ...

    /**
     * This stub wraps only these eight registries; Forge's ForgeRegistries also holds many others,
     * such as fluids, sound events, block entity types and menu types.
     */
    public static final IForgeRegistry<Block> BLOCKS = wrap(BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<Item> ITEMS = wrap(BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = wrap(BuiltInRegistries.MOB_EFFECT);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = wrap(BuiltInRegistries.ENCHANTMENT);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = wrap(BuiltInRegistries.f_256780_);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = wrap(BuiltInRegistries.PARTICLE_TYPE);
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = wrap(BuiltInRegistries.RECIPE_SERIALIZER);
    public static final IForgeRegistry<Codec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
            wrap(new MappedRegistry<>(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS));

    private ForgeRegistries() {}

    private static <T> IForgeRegistry<T> wrap(Registry<T> registry) {
        IForgeRegistry<T> forge = new ForgeRegistry<>(registry);
        ALL.add(forge);
        return forge;
    }

    /** Stand-in: every registry, in RegisterEvent order. */
    public static Collection<IForgeRegistry<?>> all() { return List.copyOf(ALL); }

    public static final class Keys {
        public static final ResourceKey<Registry<Item>> ITEMS = Registries.ITEM;
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(new ResourceLocation("forge", "global_loot_modifier_serializers"));

        private Keys() {}
    }
}
