// Stand-in for Vampirism's IActionHandler: a faction player's active actions (by action id).
package de.teamlapen.vampirism.api.entity.player.actions;

import net.minecraft.resources.ResourceLocation;

public interface IActionHandler<T> {
    void deactivateAllActions();

    boolean isActionActive(ResourceLocation action);

    // Stand-in: activates the action unless an ActionActivatedEvent listener cancels it.
    boolean activateAction(ResourceLocation action);
}
