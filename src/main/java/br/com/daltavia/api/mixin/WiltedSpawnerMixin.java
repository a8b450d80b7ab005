/*
 * Lets the wrapped spawner keep its own chance, chunk and biome checks while swapping in a
 * different deadline for its spawn-day test. Each spawn call clears the candidate field at its
 * head and records every player passed to the biome check. Whenever the spawner reads
 * nextSpawnDay, it gets WiltedSpawnPolicy.effectiveDay, built from that candidate, the saved rare
 * day and a pale_garden test. A true spawn result schedules a new rare day in the level's saved
 * data, and the candidate is cleared again.
 */
package br.com.daltavia.api.mixin;

import br.com.daltavia.api.feature.compat.WiltedSpawnPolicy;
import br.com.daltavia.api.feature.compat.WiltedSpawnSavedData;

import com.alexander.rootoffear.utils.MiscUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Aplica nossa regra de evento no moment deixando o mod original decidir os chances, chunk e biome.
 */
@Pseudo
@Mixin(targets = "com.alexander.rootoffear.customspawners.WiltedSpawner", remap = false)
public abstract class WiltedSpawnerMixin {
    /**
     * The spawner's own deadline, still read here as the base value handed to the policy.
     */
    @Shadow public long nextSpawnDay;
    /**
     * Holds the last player passed to the biome check within the current spawn call; null means
     * none has been checked yet.
     */
    @Unique private Entity daltaviaApi$selectedPlayer;
    @Unique private static final ResourceLocation DALTAVIA_PALE_GARDEN =
            new ResourceLocation("minecraft", "pale_garden");

    @Inject(method = "spawn", at = @At("HEAD"), remap = false)
    private void daltaviaApi$clearCandidate(ServerLevel level, CallbackInfoReturnable<Boolean> callback) {
        daltaviaApi$selectedPlayer = null;
    }

    @Redirect(method = "spawn", at = @At(value = "INVOKE",
            target = "Lcom/alexander/rootoffear/utils/MiscUtils;isEntityInValidWiltedSpawnBiome(Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false)
    private boolean daltaviaApi$rememberCandidate(Entity player) {
        daltaviaApi$selectedPlayer = player;
        return MiscUtils.isEntityInValidWiltedSpawnBiome(player);
    }

    @Redirect(method = "spawn", at = @At(value = "FIELD",
            target = "Lcom/alexander/rootoffear/customspawners/WiltedSpawner;nextSpawnDay:J", opcode = Opcodes.GETFIELD),
            remap = false)
    private long daltaviaApi$effectiveDeadline(@Coerce Object spawner, ServerLevel level) {
        // If nextSpawnDay is read before any biome check, there is no candidate and the spawner's
        // own value is used unchanged.
        if (daltaviaApi$selectedPlayer == null) return nextSpawnDay;

        // The lookup chain ends in an Optional key whose location is compared with
        // minecraft:pale_garden; an empty Optional yields false.
        boolean paleGarden = level.m_204166_(daltaviaApi$selectedPlayer.m_20183_()).m_203543_()
                .map(key -> key.m_135782_().equals(DALTAVIA_PALE_GARDEN)).orElse(false);
        WiltedSpawnSavedData data = WiltedSpawnSavedData.get(level);
        return WiltedSpawnPolicy.effectiveDay(nextSpawnDay, data.rareSpawnDay(), paleGarden);
    }

    @Inject(method = "spawn", at = @At("RETURN"), remap = false)
    private void daltaviaApi$scheduleRareDeadline(ServerLevel level, CallbackInfoReturnable<Boolean> callback) {
        if (Boolean.TRUE.equals(callback.getReturnValue())) {
            // Dividing by 24000 turns the level value into a day index, so 50000 becomes day 2;
            // the rare deadline then lands between 13 and 67 days after it, with the bounds as
            // given to Mth.
            long currentDay = level.m_46468_() / 24_000L;
            int interval = Mth.m_216271_(level.m_213780_(), 13, 67);
            WiltedSpawnSavedData.get(level).schedule(currentDay + interval);
        }

        // Clearing on every return, not only on success, keeps a player from one call from leaking
        // into the next.
        daltaviaApi$selectedPlayer = null;
    }
}
