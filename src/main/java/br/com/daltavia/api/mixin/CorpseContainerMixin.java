/*
 * Makes the corpse menu's m_6875_ check report false for a server player whom
 * CorpseAccessPolicy.canAccess rejects. Other players, and players the policy allows, fall through
 * to the menu's own check.
 */
package br.com.daltavia.api.mixin;

import br.com.daltavia.api.feature.coliseum.CorpseAccessPolicy;

import de.maxhenkel.corpse.gui.CorpseContainerBase;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CorpseContainerBase.class, remap = false)
public abstract class CorpseContainerMixin {

    @Inject(method = "m_6875_", at = @At("HEAD"), cancellable = true, remap = false)
    private void daltaviaApi$guardValidity(Player player, CallbackInfoReturnable<Boolean> ci) {
        // The double cast lets the mixin call the target's getCorpse and isHistory, because the
        // compiler sees this as the mixin type.
        CorpseContainerBase menu = (CorpseContainerBase) (Object) this;
        if (player instanceof ServerPlayer serverPlayer
            && !CorpseAccessPolicy.canAccess(serverPlayer, menu.getCorpse(), menu.isHistory())) {
            // Setting a return value cancels the original method; when access is allowed nothing
            // is set and the original result stands.
            ci.setReturnValue(false);
        }
    }
}
