/*
 * Client-side JEI plugin that shows the primordial mechanical crafting recipe only to players with
 * permission level 2. When the runtime becomes available it registers itself on the Forge bus and
 * forces an update. After that, client ticks re-check once every 20 ticks, and the recipe is
 * hidden or unhidden only when the permission result changes. Losing the runtime unregisters the
 * plugin and clears its cached state.
 */
package br.com.daltavia.api.feature.primordial;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

@JeiPlugin
public final class PrimordialJeiPlugin implements IModPlugin {

    private static final ResourceLocation PLUGIN_ID = new ResourceLocation("daltavia_api", "primordial_secrets");
    private static final ResourceLocation MECHANICAL_CRAFTING = new ResourceLocation("create", "mechanical_crafting");
    private static final ResourceLocation PRIMORDIAL_RECIPE = new ResourceLocation("daltavia_api", "primordial_daltavia");

    private IJeiRuntime runtime;
    /**
     * Boxed so that null means no state seen yet. It is cleared whenever the runtime goes away, so
     * the next update always applies.
     */
    private Boolean lastOperatorState;
    private int tickCounter;
    private boolean registeredToForgeBus;

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        this.runtime = runtime;
        // The flag keeps repeated runtime callbacks from registering the same instance twice.
        if (!registeredToForgeBus) {
            MinecraftForge.EVENT_BUS.register(this);
            registeredToForgeBus = true;
        }
        updateVisibility(true);
    }

    @Override
    public void onRuntimeUnavailable() {
        this.runtime = null;
        this.lastOperatorState = null;
        if (registeredToForgeBus) {
            MinecraftForge.EVENT_BUS.unregister(this);
            registeredToForgeBus = false;
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Counts END phases; on the 20th the counter resets and visibility is checked, about once
        // a second.
        if (++tickCounter < 20) {
            return;
        }
        tickCounter = 0;
        updateVisibility(false);
    }

    private void updateVisibility(boolean force) {
        if (runtime == null) {
            return;
        }

        // With no local player this counts as not operator, so the recipe stays hidden.
        boolean operator = Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_().f_91074_.m_20310_(2);
        if (!force && lastOperatorState != null && lastOperatorState == operator) {
            return;
        }
        lastOperatorState = operator;

        IRecipeManager manager = runtime.getRecipeManager();
        // Does nothing if JEI has no mechanical crafting type registered.
        manager.getRecipeType(MECHANICAL_CRAFTING)
                .ifPresent(type -> setPrimordialRecipeHidden(manager, type, !operator));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void setPrimordialRecipeHidden(IRecipeManager manager, RecipeType recipeType, boolean hidden) {
        // includeHidden is needed so a recipe that is already hidden can be found and unhidden.
        // Matches are recipes whose m_6423_ equals PRIMORDIAL_RECIPE.
        List<?> recipes = manager.createRecipeLookup(recipeType)
                .includeHidden()
                .get()
                .filter(recipe -> recipe instanceof Recipe<?> vanillaRecipe
                        && PRIMORDIAL_RECIPE.equals(vanillaRecipe.m_6423_()))
                .toList();

        if (recipes.isEmpty()) {
            return;
        }

        if (hidden) {
            manager.hideRecipes(recipeType, recipes);
        } else {
            manager.unhideRecipes(recipeType, recipes);
        }
    }
}
