// Stand-in for JEI's IRecipeManager.
package mezz.jei.api.recipe;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface IRecipeManager {
    Optional<RecipeType<?>> getRecipeType(ResourceLocation uid);

    <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType);

    <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes);

    <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> recipes);
}
