/*
 * Applies the same lobby block to the older power type. Its isActive takes no arguments, so the
 * check reads the power's shadowed entity field instead of a parameter.
 */
package br.com.daltavia.api.mixin;

import br.com.daltavia.api.feature.spawn.LobbyPowerPolicy;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "io.github.apace100.apoli.power.Power", remap = false)
public abstract class LobbyLegacyPowerMixin {

    /**
     * Shadows the target's holder field; the injection has no other way to learn which entity the
     * power belongs to.
     */
    @Shadow(remap = false)
    protected LivingEntity entity;

    @Inject(method = "isActive()Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void daltaviaApi$disableLegacyPowersInLobby(CallbackInfoReturnable<Boolean> callback) {
        if (LobbyPowerPolicy.powersBlocked(entity)) {
            callback.setReturnValue(false);
        }
    }
}
