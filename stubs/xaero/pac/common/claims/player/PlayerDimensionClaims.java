// Stand-in for Open Parties and Claims' PlayerDimensionClaims: a player's claim counts in one dimension.
package xaero.pac.common.claims.player;

public class PlayerDimensionClaims {
    private final int count;
    private final int forceloadableCount;

    public PlayerDimensionClaims(int count, int forceloadableCount) {
        this.count = count;
        this.forceloadableCount = forceloadableCount;
    }

    public int getCount() { return count; }

    public int getForceloadableCount() { return forceloadableCount; }
}
