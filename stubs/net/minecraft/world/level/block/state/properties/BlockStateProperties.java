// Stand-in for Minecraft 1.20.1's BlockStateProperties (the properties the stand-in blocks use).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final DirectionProperty HORIZONTAL_FACING =
            DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<Half> HALF = EnumProperty.create("half", Half.class);
    public static final EnumProperty<StairsShape> STAIRS_SHAPE = EnumProperty.create("shape", StairsShape.class);
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");

    private BlockStateProperties() {
    }
}
