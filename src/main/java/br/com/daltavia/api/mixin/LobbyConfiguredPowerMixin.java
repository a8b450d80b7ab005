/*
 * Forces both isActive and activate of the configured-power type to return false whenever
 * LobbyPowerPolicy.powersBlocked holds for the entity. Such powers then neither count as active
 * nor can be triggered; otherwise both methods run unchanged.
 */
package br.com.daltavia.api.mixin;

import br.com.daltavia.api.feature.spawn.LobbyPowerPolicy;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The target is named by string, so this class needs no compile-time reference to the power type.
 */
@Mixin(targets = "io.github.edwinmindcraft.apoli.api.power.configuration.ConfiguredPower", remap = false)
public abstract class LobbyConfiguredPowerMixin {

    @Inject(
        method = {
            "isActive(Lnet/minecraft/world/entity/Entity;)Z",
            "activate(Lnet/minecraft/world/entity/Entity;)Z"
        },
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void daltaviaApi$disablePowersInLobby(
        Entity entity,
        CallbackInfoReturnable<Boolean> callback
    ) {
        if (LobbyPowerPolicy.powersBlocked(entity)) {
            callback.setReturnValue(false);
        }
    }
}
