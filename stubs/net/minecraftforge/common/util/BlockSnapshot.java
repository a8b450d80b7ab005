// Stand-in for Forge's BlockSnapshot (a block position and the state captured there).
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final ResourceKey<Level> dim;
    private final LevelAccessor level;
    private final BlockPos pos;

    private BlockSnapshot(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
        this.dim = dim;
        this.level = level;
        // Only the position is kept: unlike Forge, no block state, block entity data or flags are
        // captured at creation.
        this.pos = pos.m_7949_();
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
        return new BlockSnapshot(dim, level, pos);
    }

    public ResourceKey<Level> getDimension() { return dim; }

    public LevelAccessor getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    /** The state now in the level. */
    public BlockState getCurrentBlock() { return level.m_8055_(pos); }
}
