/*
 * Cancels both corpse GUI openers, the main corpse view and the additional-items view, before they
 * run whenever CorpseAccessPolicy.requireAccess returns false for the player, corpse and history
 * flag. One handler serves both targets because their descriptors take the same arguments.
 */
package br.com.daltavia.api.mixin;

import br.com.daltavia.api.feature.coliseum.CorpseAccessPolicy;

import de.maxhenkel.corpse.entities.CorpseEntity;
import de.maxhenkel.corpse.gui.Guis;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Guis.class, remap = false)
public abstract class CorpseGuisMixin {

    @Inject(
        method = {
            "openCorpseGUI(Lnet/minecraft/server/level/ServerPlayer;Lde/maxhenkel/corpse/entities/CorpseEntity;ZZ)V",
            "openAdditionalItems(Lnet/minecraft/server/level/ServerPlayer;Lde/maxhenkel/corpse/entities/CorpseEntity;ZZ)V"
        },
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private static void daltaviaApi$guardOpening(
        ServerPlayer player,
        CorpseEntity corpse,
        boolean editable,
        boolean history,
        CallbackInfo ci
    ) {
        // The editable flag is received only to match the descriptor; the decision rests on
        // player, corpse and history alone.
        if (!CorpseAccessPolicy.requireAccess(player, corpse, history)) {
            ci.cancel();
        }
    }
}
