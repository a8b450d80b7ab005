// Stand-in for Minecraft 1.20.1's Mirror.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction d) {
        if (this == FRONT_BACK && d.m_122434_() == Direction.Axis.X) return d.m_122424_();
        if (this == LEFT_RIGHT && d.m_122434_() == Direction.Axis.Z) return d.m_122424_();
        return d;
    }

}
