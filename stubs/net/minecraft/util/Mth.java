// Stand-in for Minecraft 1.20.1's Mth (SRG member names).
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int m_216271_(RandomSource random, int min, int max) {
        return min >= max ? min : random.m_188503_(max - min + 1) + min;
    }

    public static int floor(double value) { return (int) Math.floor(value); }
}
