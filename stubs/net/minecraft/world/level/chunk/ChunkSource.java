// Stand-in for Minecraft 1.20.1's ChunkSource (SRG member names).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.lighting.LevelLightEngine;

public abstract class ChunkSource {
    // Stand-in: the chunk at chunk coords; load = true creates and generates it, false returns null if not loaded
    public abstract LevelChunk chunkAt(int x, int z, boolean load);

    public abstract LevelLightEngine m_7827_(); // getLightEngine
}
