/*
 * Overrides the claims mod's damage and attack handlers so they never block player-versus-player
 * combat matched by isOverworldPlayerCombat. Both handlers are forced to return false for such
 * combat, and every other case falls through to the mod's own logic. The damage path tests the
 * entity from the source's m_7639_, while the attack path tests the attacking player directly.
 */
package br.com.daltavia.api.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.pac.common.event.CommonEvents;

@Mixin(value = CommonEvents.class, remap = false)
public abstract class OverworldClaimsPvpMixin {

    @Inject(
        method = "onLivingHurt(Lnet/minecraft/world/damagesource/DamageSource;Lnet/minecraft/world/entity/Entity;)Z",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void daltaviaApi$allowPlayerDamage(
        DamageSource damage,
        Entity victim,
        CallbackInfoReturnable<Boolean> ci
    ) {
        // Returning false tells the claims mod not to cancel the damage
        if (isOverworldPlayerCombat(damage.m_7639_(), victim)) {
            ci.setReturnValue(false);
        }
    }

    @Inject(
        method = "onEntityAttack(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/entity/Entity;)Z",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void daltaviaApi$allowPlayerAttack(
        Player attacker,
        Entity victim,
        CallbackInfoReturnable<Boolean> ci
    ) {
        // The attacker here is already a Player, but it still has to pass the same ServerPlayer
        // and FakePlayer tests.
        if (isOverworldPlayerCombat(attacker, victim)) {
            ci.setReturnValue(false);
        }
    }

    /**
     * FakePlayer is a ServerPlayer subclass in Forge, so the instanceof ServerPlayer tests alone
     * would admit fake players and the extra checks are needed. Both entities must share the same
     * m_9236_ level object, and that level's m_46472_ key must equal Level.f_46428_. For example,
     * a damage source with no m_7639_ entity yields null, which fails the first instanceof and
     * leaves the claims mod in charge.
     */
    private static boolean isOverworldPlayerCombat(Entity attacker, Entity victim) {
        return attacker instanceof ServerPlayer && victim instanceof ServerPlayer
            && !(attacker instanceof FakePlayer) && !(victim instanceof FakePlayer)
            && attacker.m_9236_() == victim.m_9236_()
            && victim.m_9236_().m_46472_().equals(Level.f_46428_);
    }
}
