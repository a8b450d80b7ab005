/*
 * Screens each item-transfer message on the server before it runs. It first checks that a sender
 * exists. When that sender's f_36096_ is a corpse menu, it also checks that both the access policy
 * and the menu's own m_6875_ accept the player. On failure it calls m_6915_ on the player and
 * drops the message.
 */
package br.com.daltavia.api.mixin;

import br.com.daltavia.api.feature.coliseum.CorpseAccessPolicy;

import de.maxhenkel.corpse.gui.CorpseContainerBase;
import de.maxhenkel.corpse.net.MessageTransferItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MessageTransferItems.class, remap = false)
public abstract class CorpseTransferItemsMixin {

    @Inject(method = "executeServerSide", at = @At("HEAD"), cancellable = true, remap = false)
    private void daltaviaApi$guardTransfer(NetworkEvent.Context context, CallbackInfo ci) {
        ServerPlayer player = context.getSender();
        // A message with no sender player is dropped outright.
        if (player == null) {
            ci.cancel();
            return;
        }
        // When f_36096_ holds any other kind of menu, the transfer runs without these checks.
        if (player.f_36096_ instanceof CorpseContainerBase menu) {
            // m_6875_ also passes through CorpseContainerMixin, so it applies canAccess on top of
            // the menu's own validity test.
            if (!CorpseAccessPolicy.requireAccess(player, menu.getCorpse(), menu.isHistory())
                || !menu.m_6875_(player)) {
                // Close the open corpse menu and drop the transfer request
                player.m_6915_();
                ci.cancel();
            }
        }
    }
}
