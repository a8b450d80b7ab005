// Stand-in for Open Parties and Claims' ServerPlayerClaimInfo: a player's claims per dimension.
package xaero.pac.common.server.claims.player;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import xaero.pac.common.claims.player.PlayerDimensionClaims;

public class ServerPlayerClaimInfo {
    /**
     * Nothing fills this map in this stub, so getDimension gives null and counts are zero.
     */
    private final Map<ResourceLocation, PlayerDimensionClaims> dimensions = new HashMap<>();

    public PlayerDimensionClaims getDimension(ResourceLocation dimension) { return dimensions.get(dimension); }

    public int getClaimCount() {
        return dimensions.values().stream().mapToInt(PlayerDimensionClaims::getCount).sum();
    }

    public int getForceloadCount() {
        return dimensions.values().stream().mapToInt(PlayerDimensionClaims::getForceloadableCount).sum();
    }
}
