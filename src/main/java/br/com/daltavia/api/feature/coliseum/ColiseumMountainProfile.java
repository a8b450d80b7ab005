package br.com.daltavia.api.feature.coliseum;

public final class ColiseumMountainProfile {
    private ColiseumMountainProfile() {
    }

    /**
     * Returns summit at distance 0 and floor from 32 blocks out. Distance 16 gives slope 0.5, so
     * it lands halfway between them.
     */
    public static int topY(double distance, int floor, int summit) {
        if (distance <= 0.0D) {
            return summit;
        }
        if (floor >= summit) {
            return floor;
        }

        // Smoothstep falloff over 32 blocks from the summit down to the floor.
        double t = Math.min(1.0D, distance / 32.0D);
        double slope = t * t * (3.0D - 2.0D * t);
        return summit - (int) Math.round(slope * (summit - floor));
    }
}
