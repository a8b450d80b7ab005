package br.com.daltavia.api.feature.compat;

/** Decide o dia de spawn do Wilted: no pale garden vale o prazo dele, fora vale o mais tardio. */
public final class WiltedSpawnPolicy {
    private WiltedSpawnPolicy() {
    }

    public static long effectiveDay(long nextSpawnDay, long rareSpawnDay, boolean paleGarden) {
        return paleGarden ? nextSpawnDay : Math.max(nextSpawnDay, rareSpawnDay);
    }
}
