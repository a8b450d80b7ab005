// Stand-in for Minecraft 1.20.1's LevelChunk (SRG member names): a generated chunk of a level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level m_62953_() { // getLevel
        return level;
    }

    public Map<BlockPos, BlockEntity> m_62954_() { // getBlockEntities (live)
        return blockEntities;
    }

    // Also replaces the block entity when the block changes
    @Override
    public void putBlock(BlockPos pos, BlockState state) {
        // Calls no onRemove or onPlace hooks and updates no light, unlike Minecraft's
        // LevelChunk.setBlockState.
        if (outsideBuildHeight(pos.m_123342_())) return;
        BlockState old = m_8055_(pos);
        super.putBlock(pos, state);
        BlockPos key = pos.m_7949_();
        if (old.m_60734_() != state.m_60734_()) blockEntities.remove(key);
        if (!blockEntities.containsKey(key)) {
            BlockEntity blockEntity = state.m_60734_().newBlockEntity(key, state);
            if (blockEntity != null) {
                blockEntity.setLevel(level);
                blockEntities.put(key, blockEntity);
            }
        }
    }

    @Override
    public LevelAccessor getWorldForge() { return level; }
}
