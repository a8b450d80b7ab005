// Stand-in for Minecraft 1.20.1's DifficultyInstance (normal difficulty, no chunk inhabited time or moon).
package net.minecraft.world;

public class DifficultyInstance {
    private final float effectiveDifficulty;

    // Minecraft's local difficulty formula for NORMAL difficulty at the given level day time
    public DifficultyInstance(long dayTime) {
        float growth = Math.max(0.0F, Math.min(1.0F, (dayTime - 72000.0F) / 1440000.0F)) * 0.25F;
        this.effectiveDifficulty = 2.0F * (0.75F + growth);
    }

    // Stand-in getter
    public float effectiveDifficulty() { return effectiveDifficulty; }
}
