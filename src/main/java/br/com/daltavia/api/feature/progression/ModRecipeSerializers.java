package br.com.daltavia.api.feature.progression;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registra serializadores de receitas exclusivos da progressão customizada.
 */
public final class ModRecipeSerializers {

    /**
     * Recipe JSON files select this serializer with the type "daltavia_api:progression_smithing".
     */
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "daltavia_api");

    /**
     * Serializador da receita de smithing que preserva NBT, encantamentos compatíveis e durabilidade.
     */
    public static final RegistryObject<RecipeSerializer<ProgressionSmithingRecipe>> PROGRESSION_SMITHING =
            SERIALIZERS.register("progression_smithing", ProgressionSmithingRecipe.Serializer::new);

    private ModRecipeSerializers() {
    }

    /**
     * Registra os serializers no event bus informado.
     *
     * @param eventBus event bus do mod
     */
    public static void register(IEventBus eventBus) {
        // Call this on the mod event bus during construction. The recipe's serializer lookup reads
        // PROGRESSION_SMITHING, which only resolves after this registration.
        SERIALIZERS.register(eventBus);
    }
}
