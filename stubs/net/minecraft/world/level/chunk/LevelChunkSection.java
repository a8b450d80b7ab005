// Stand-in for Minecraft 1.20.1's LevelChunkSection (SRG member names): 16x16x16 block states.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    // One state for the whole section until a different one is written, then a palette + indices
    private BlockState uniform;
    private List<BlockState> palette;
    private short[] data;
    private int nonEmptyBlockCount;
    private int fluidCount;

    public LevelChunkSection() { this.uniform = Blocks.f_50016_.m_49966_(); }
    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    // Stand-in: the state at local x, y, z (0-15)
    public BlockState stateAt(int x, int y, int z) {
        return data == null ? uniform : palette.get(data[index(x, y, z)] & 0xFFFF);
    }

    // setBlockState: returns the previous state; useLocks has no effect
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean useLocks) {
        BlockState previous = stateAt(x, y, z);
        if (previous == state) return previous;
        if (data == null) {
            palette = new ArrayList<>();
            palette.add(uniform);
            data = new short[4096];
        }
        int id = palette.indexOf(state);
        if (id < 0) {
            id = palette.size();
            palette.add(state);
        }
        data[index(x, y, z)] = (short) id;
        // Unlike Minecraft's section, this keeps no count of random-ticking blocks.
        if (!previous.m_60795_()) nonEmptyBlockCount--;
        if (!state.m_60795_()) nonEmptyBlockCount++;
        if (!previous.m_60819_().m_76178_()) fluidCount--;
        if (!state.m_60819_().m_76178_()) fluidCount++;
        return previous;
    }

    public boolean m_188008_() { // hasOnlyAir
        return nonEmptyBlockCount == 0;
    }

    public void m_63018_() { // recalcBlockCounts
        nonEmptyBlockCount = 0;
        fluidCount = 0;
        for (int i = 0; i < 4096; i++) {
            BlockState state = data == null ? uniform : palette.get(data[i] & 0xFFFF);
            if (!state.m_60795_()) nonEmptyBlockCount++;
            if (!state.m_60819_().m_76178_()) fluidCount++;
        }
    }

    // Stand-in getters
    public int nonEmptyBlockCount() { return nonEmptyBlockCount; }
    public int fluidCount() { return fluidCount; }
}
