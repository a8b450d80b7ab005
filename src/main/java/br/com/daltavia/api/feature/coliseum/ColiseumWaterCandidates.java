/*
 * Helpers that keep the horizontally nearest surface-water column while columns are offered one at
 * a time.
 */
package br.com.daltavia.api.feature.coliseum;

import net.minecraft.core.BlockPos;

/** Keeps the surface-water column nearest the player. */
public final class ColiseumWaterCandidates {
    private ColiseumWaterCandidates() {}

    public static BlockPos choose(BlockPos current, BlockPos candidate, BlockPos player, boolean surfaceWater) {
        if (!surfaceWater) return current;
        // Columns without surface water are ignored, and a tie in distance keeps current.
        return current == null || distanceSquared(candidate, player) < distanceSquared(current, player) ? candidate : current;
    }

    /**
     * Height is ignored; long arithmetic keeps squares of large offsets from overflowing int.
     */
    public static long distanceSquared(BlockPos position, BlockPos origin) {
        long dx = (long) position.m_123341_() - origin.m_123341_();
        long dz = (long) position.m_123343_() - origin.m_123343_();
        return dx * dx + dz * dz;
    }
}
