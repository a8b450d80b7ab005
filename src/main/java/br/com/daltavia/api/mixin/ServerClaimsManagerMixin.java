/*
 * Splits a player's claim and forceload counts into two pools: one for the dimension
 * CommerceDimensionHandler.DIMENSION_ID and one for everything else. In each helper, the call that
 * reads the player's total count is redirected. It returns either the count held in that dimension
 * or the total minus it, so the helper sees only the pool the request falls into.
 */
package br.com.daltavia.api.mixin;

import br.com.daltavia.api.feature.commerce.CommerceDimensionHandler;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import xaero.pac.common.claims.player.PlayerDimensionClaims;
import xaero.pac.common.server.claims.ServerClaimsManager;
import xaero.pac.common.server.claims.player.ServerPlayerClaimInfo;

@Mixin(value = ServerClaimsManager.class, remap = false)
public abstract class ServerClaimsManagerMixin {

    // Claims in the commerce dimension are counted apart from the claims everywhere else
    @Redirect(
        method = "tryToClaimHelper",
        at = @At(
            value = "INVOKE",
            target = "Lxaero/pac/common/server/claims/player/ServerPlayerClaimInfo;getClaimCount()I"
        ),
        remap = false
    )
    private int daltaviaApi$useIndependentClaimPool(
        ServerPlayerClaimInfo claimInfo,
        ResourceLocation dimension,
        UUID playerId,
        int subConfigIndex,
        int fromX,
        int fromZ,
        int chunkX,
        int chunkZ,
        boolean forceloadable,
        boolean replace,
        boolean bypassLimit
    ) {
        // The handler receives the redirected call's receiver followed by tryToClaimHelper's own
        // arguments, which is how it learns the target dimension. Example: a total of 10 claims
        // with 3 in the commerce dimension returns 3 when claiming there and 7 anywhere else.
        PlayerDimensionClaims commerceClaims = commerceClaims(claimInfo);
        // A player with no claim data in that dimension counts zero there, so the other pool sees
        // the full total.
        int commerceCount = commerceClaims == null ? 0 : commerceClaims.getCount();
        if (CommerceDimensionHandler.DIMENSION_ID.equals(dimension)) {
            return commerceCount;
        }

        // Math.max keeps the result at zero or above if the commerce count ever exceeds the total.
        return Math.max(0, claimInfo.getClaimCount() - commerceCount);
    }

    // Same split for forceloaded chunks
    @Redirect(
        method = "tryToForceloadHelper",
        at = @At(
            value = "INVOKE",
            target = "Lxaero/pac/common/server/claims/player/ServerPlayerClaimInfo;getForceloadCount()I"
        ),
        remap = false
    )
    private int daltaviaApi$useIndependentForceloadPool(
        ServerPlayerClaimInfo claimInfo,
        ResourceLocation dimension,
        UUID playerId,
        int fromX,
        int fromZ,
        int chunkX,
        int chunkZ,
        boolean forceload,
        boolean bypassOwnership,
        boolean bypassLimit
    ) {
        PlayerDimensionClaims commerceClaims = commerceClaims(claimInfo);
        // Forceloads use the per-dimension getForceloadableCount, subtracted from
        // getForceloadCount on the other side; with 4 forceloaded in total and 1 in commerce, the
        // result is 1 there and 3 elsewhere.
        int commerceCount = commerceClaims == null ? 0 : commerceClaims.getForceloadableCount();
        if (CommerceDimensionHandler.DIMENSION_ID.equals(dimension)) {
            return commerceCount;
        }

        return Math.max(0, claimInfo.getForceloadCount() - commerceCount);
    }

    private static PlayerDimensionClaims commerceClaims(ServerPlayerClaimInfo claimInfo) {
        return claimInfo.getDimension(CommerceDimensionHandler.DIMENSION_ID);
    }
}
