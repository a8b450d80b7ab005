// Stand-in for JEI's IModPlugin.
package mezz.jei.api;

import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the runtime hooks are declared; JEI's registration callbacks are absent.
 */
public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void onRuntimeAvailable(IJeiRuntime runtime) {
    }

    default void onRuntimeUnavailable() {
    }
}
