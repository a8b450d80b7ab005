// Stand-in for Minecraft 1.20.1's StairBlock (SRG member names).
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.StairsShape;

public class StairBlock extends Block {
    public static final DirectionProperty f_56841_ = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    private final BlockState baseState;

    public StairBlock(BlockState baseState, Properties properties) {
        super(properties);
        this.baseState = baseState;
    }

    @Override
    protected void defineStateDefaults(Map<Property<?>, Comparable<?>> defaults) {
        defaults.put(f_56841_, Direction.NORTH);
        defaults.put(HALF, Half.BOTTOM);
        defaults.put(SHAPE, StairsShape.STRAIGHT);
        defaults.put(WATERLOGGED, false);
    }

    // The flat side (bottom or top, by half) and the tall back side (facing) are full faces.
    @Override
    protected boolean faceSturdy(BlockState state, Direction direction) {
        Half half = state.getValue(HALF);
        // SHAPE is ignored: in Minecraft an inner stair also has a full side face, and an outer
        // stair has no full horizontal face.
        return switch (direction) {
            case UP -> half == Half.TOP;
            case DOWN -> half == Half.BOTTOM;
            default -> direction == state.getValue(f_56841_);
        };
    }
}
