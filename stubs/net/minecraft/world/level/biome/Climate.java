// Stand-in for Minecraft 1.20.1's Climate (only the Sampler type the biome source takes).
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    public static final class Sampler {
        public Sampler() {
        }
    }
}
