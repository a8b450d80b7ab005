// Stand-in for Minecraft 1.20.1's Rotation (SRG member names).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Rotation getRotated(Rotation other) { return values()[(ordinal() + other.ordinal()) % 4]; }

    public Direction m_55954_(Direction d) {
        if (d.m_122434_() == Direction.Axis.Y) return d;
        return switch (this) {
            case CLOCKWISE_90 -> d.m_122427_();
            case CLOCKWISE_180 -> d.m_122424_();
            case COUNTERCLOCKWISE_90 -> d.getCounterClockWise();
            default -> d;
        };
    }

    /** Rotates pos around pivot's x/z as StructureTemplate.transform does. */
    public BlockPos rotatePos(BlockPos pos, BlockPos pivot) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        int px = pivot.m_123341_(), pz = pivot.m_123343_();
        return switch (this) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> pos;
        };
    }
}
