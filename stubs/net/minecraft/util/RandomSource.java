// Stand-in for Minecraft 1.20.1's RandomSource (SRG member names; backed by java.util.Random).
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    protected RandomSource(long seed) { this.random = new Random(seed); }

    public static RandomSource m_216335_(long seed) { return new RandomSource(seed); }

    /**
     * Seed mixes nanoTime and thread id; Minecraft's create() uses its own unique-seed generator
     * instead.
     */
    public static RandomSource create() { return new RandomSource(System.nanoTime() ^ 0x5DEECE66DL * Thread.currentThread().getId()); }

    public void setSeed(long seed) { random.setSeed(seed); }

    public int nextInt() { return random.nextInt(); }

    public int m_188503_(int bound) { return random.nextInt(bound); }

    public int m_216332_(int min, int max) { return m_188503_(max - min + 1) + min; }

    public float m_188501_() { return random.nextFloat(); }

    public double nextDouble() { return random.nextDouble(); }
}
