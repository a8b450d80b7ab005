// Stand-in for Minecraft 1.20.1's RandomSpreadType (linear / triangular offset inside a region).
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

public enum RandomSpreadType {
    LINEAR,
    TRIANGULAR;

    public int evaluate(Random random, int limit) {
        return this == LINEAR ? random.nextInt(limit) : (random.nextInt(limit) + random.nextInt(limit)) / 2;
    }
}
