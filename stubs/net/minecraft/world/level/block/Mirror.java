// Stand-in for Minecraft 1.20.1's Mirror.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction d) {
        if (this == FRONT_BACK && d.m_122434_() == Direction.Axis.X) return d.m_122424_();
        if (this == LEFT_RIGHT && d.m_122434_() == Direction.Axis.Z) return d.m_122424_();
        return d;
    }

    /** Mirrors a template-relative pos (LEFT_RIGHT negates z, FRONT_BACK negates x), as StructureTemplate.transform. */
    public BlockPos mirrorPos(BlockPos pos) {
        return switch (this) {
            case LEFT_RIGHT -> new BlockPos(pos.m_123341_(), pos.m_123342_(), -pos.m_123343_());
            case FRONT_BACK -> new BlockPos(-pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            default -> pos;
        };
    }
}
