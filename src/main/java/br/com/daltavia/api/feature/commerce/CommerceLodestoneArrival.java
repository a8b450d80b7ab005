package br.com.daltavia.api.feature.commerce;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;

/**
 * Mantém a escolha espacial da Lodestone de chegada independente dos tipos de bloco
 * vanilla. Escolhe o marcador mais próximo dentro de SEARCH_RADIUS que tenha chegada segura;
 * empates são decididos pela ordem de BlockPos.
 */
public final class CommerceLodestoneArrival {
    public static final int SEARCH_RADIUS = 64;

    private CommerceLodestoneArrival() {
    }

    /**
     * Returns empty when markers is empty or no marker in range has a safe arrival.
     */
    public static Optional<BlockPos> nearest(
            final BlockPos origin,
            final Iterable<BlockPos> markers,
            final Function<BlockPos, Optional<BlockPos>> safeArrival
    ) {
        BlockPos bestMarker = null;
        BlockPos bestArrival = null;
        double bestDistance = Double.POSITIVE_INFINITY;

        for (final BlockPos marker : markers) {
            // Uses long so squaring large coordinate differences cannot overflow int. Example: dx
            // 40, dz 50 gives 4100, which is over 4096 and excluded.
            final long dx = (long) marker.m_123341_() - origin.m_123341_();
            final long dz = (long) marker.m_123343_() - origin.m_123343_();
            if (dx * dx + dz * dz > (long) SEARCH_RADIUS * SEARCH_RADIUS) {
                continue;
            }
            final double distance = marker.m_123331_(origin);
            // Markers that are farther, or tied and not lower by compareTo, are skipped before
            // safeArrival runs. The arrival check therefore runs only for markers that could win.
            if (distance > bestDistance
                    || distance == bestDistance
                    && (bestMarker != null && marker.compareTo(bestMarker) >= 0)) {
                continue;
            }

            final Optional<BlockPos> arrival = safeArrival.apply(marker);
            // A marker without a safe arrival is skipped without changing the current best.
            if (arrival.isEmpty()) {
                continue;
            }
            bestMarker = marker;
            bestArrival = arrival.get();
            bestDistance = distance;
        }

        return Optional.ofNullable(bestArrival);
    }
}
