/*
 * Makes the flagging mod treat any two players in the same level as both flagged when that level's
 * key is Level.f_46428_, so no flags are needed there. Other pairs, or a null player, go to the
 * mod's own check.
 */
package br.com.daltavia.api.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "io.redspace.pvp_flagging.core.PlayerFlagManager", remap = false)
public abstract class OverworldPvpMixin {

    /**
     * require = 1 makes a failure to match this method an error rather than a silent skip.
     */
    @Inject(
        method = "areBothPlayersFlagged(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/entity/player/Player;)Z",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 1
    )
    private void daltaviaApi$allowOverworldPvp(
        Player first,
        Player second,
        CallbackInfoReturnable<Boolean> ci
    ) {
        if (first != null && second != null && first.m_9236_() == second.m_9236_()
            && first.m_9236_().m_46472_().equals(Level.f_46428_)) {
            ci.setReturnValue(true);
        }
    }
}
