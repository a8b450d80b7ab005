// Stand-in for Minecraft 1.20.1's Biome (a plain class; Biomes.registerAll registers one per key).
package net.minecraft.world.level.biome;

public class Biome {
    public Biome() {
    }
}
