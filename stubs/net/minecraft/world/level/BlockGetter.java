// Stand-in for Minecraft 1.20.1's BlockGetter (SRG member names).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity m_7702_(BlockPos pos); // getBlockEntity, null if none

    BlockState m_8055_(BlockPos pos); // getBlockState

    // getFluidState: the block's own fluid state
    default FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }
}
