// Stand-in for Minecraft 1.20.1's SmithingTransformRecipe (SRG member names). Slots: 0 template, 1 base, 2 addition.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class SmithingTransformRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    final Ingredient template;
    final Ingredient base;
    final Ingredient addition;
    final ItemStack result;

    public SmithingTransformRecipe(ResourceLocation id, Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.id = id;
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    /**
     * Takes no Level and overrides nothing, unlike vanilla, whose matches also takes the Level.
     */
    public boolean matches(Container container) {
        return template.test(container.m_8020_(0)) && base.test(container.m_8020_(1)) && addition.test(container.m_8020_(2));
    }

    // The result with a copy of the base's tag.
    @Override
    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
        ItemStack stack = result.m_41777_();
        CompoundTag tag = container.m_8020_(1).m_41783_();
        if (tag != null) stack.m_41751_(tag.m_6426_());
        return stack;
    }

    @Override
    public ResourceLocation m_6423_() { return id; }

    @Override
    public RecipeSerializer<?> m_7707_() { return RecipeSerializer.SMITHING_TRANSFORM; }

    public static class Serializer implements RecipeSerializer<SmithingTransformRecipe> {
        @Override
        public SmithingTransformRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return new SmithingTransformRecipe(id,
                    Ingredient.m_43917_(GsonHelper.m_289747_(json, "template")),
                    Ingredient.m_43917_(GsonHelper.m_289747_(json, "base")),
                    Ingredient.m_43917_(GsonHelper.m_289747_(json, "addition")),
                    ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result")));
        }

        @Override
        public SmithingTransformRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            return new SmithingTransformRecipe(id, Ingredient.m_43940_(buffer), Ingredient.m_43940_(buffer),
                    Ingredient.m_43940_(buffer), buffer.m_130267_());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, SmithingTransformRecipe recipe) {
            recipe.template.m_43923_(buffer);
            recipe.base.m_43923_(buffer);
            recipe.addition.m_43923_(buffer);
            buffer.m_130055_(recipe.result);
        }
    }
}
