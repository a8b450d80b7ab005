// Stand-in for Minecraft 1.20.1's RecipeSerializer (SRG member names).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<SmithingTransformRecipe> SMITHING_TRANSFORM =
            register("smithing_transform", new SmithingTransformRecipe.Serializer());

    T m_6729_(ResourceLocation id, JsonObject json);

    T m_8005_(ResourceLocation id, FriendlyByteBuf buffer);

    void m_6178_(FriendlyByteBuf buffer, T recipe);

    static <S extends RecipeSerializer<T>, T extends Recipe<?>> S register(String id, S serializer) {
        BuiltInRegistries.RECIPE_SERIALIZER.register(new ResourceLocation(id), serializer);
        return serializer;
    }
}
