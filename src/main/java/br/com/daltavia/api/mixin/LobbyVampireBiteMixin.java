/*
 * Stops a vampire player's biting and feeding while LobbyPowerPolicy.powersBlocked holds for the
 * player it represents. Entity and block bites are cancelled before they start, and biteFeed is
 * forced to return false. An ongoing feed is ended on its next update by calling the target's
 * endFeeding with false. @Pseudo lets the mixin load even when the vampire class is absent.
 */
package br.com.daltavia.api.mixin;

import br.com.daltavia.api.feature.spawn.LobbyPowerPolicy;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "de.teamlapen.vampirism.entity.player.vampire.VampirePlayer", remap = false)
public abstract class LobbyVampireBiteMixin {

    @Shadow(remap = false)
    public abstract void endFeeding(boolean successful);

    @Inject(
        method = {
            "biteEntity(I)V",
            "biteBlock(Lnet/minecraft/core/BlockPos;)V"
        },
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void daltaviaApi$blockBitesInLobby(CallbackInfo callback) {
        // The target implements IFactionPlayer, so this cast reaches the player entity used for
        // the policy check.
        if (LobbyPowerPolicy.powersBlocked(((IFactionPlayer) this).getRepresentingPlayer())) {
            callback.cancel();
        }
    }

    @Inject(
        method = "biteFeed(Lnet/minecraft/world/entity/LivingEntity;)Z",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void daltaviaApi$blockFeedingInLobby(CallbackInfoReturnable<Boolean> callback) {
        if (LobbyPowerPolicy.powersBlocked(((IFactionPlayer) this).getRepresentingPlayer())) {
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "updateFeeding()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void daltaviaApi$stopFeedingInLobby(CallbackInfo callback) {
        if (LobbyPowerPolicy.powersBlocked(((IFactionPlayer) this).getRepresentingPlayer())) {
            // Ends the feed as unsuccessful first, so the player leaves the feeding state instead
            // of only having this one update skipped.
            endFeeding(false);
            callback.cancel();
        }
    }
}
