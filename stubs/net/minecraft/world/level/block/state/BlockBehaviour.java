// Stand-in for Minecraft 1.20.1's BlockBehaviour: block settings and the BlockStateBase members (SRG names).
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    // Whether the given face of a state gives full support; full solid cubes by default.
    protected boolean faceSturdy(BlockState state, Direction direction) {
        return properties.hasCollision && properties.solid;
    }

    // Waterlogged states hold water, others no fluid.
    protected FluidState fluidState(BlockState state) {
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)
                ? Fluids.WATER.defaultFluidState() : Fluids.EMPTY.defaultFluidState();
    }

    public static class Properties {
        private boolean hasCollision = true;
        private boolean solid = true;
        private boolean air;

        public Properties noCollision() {
            hasCollision = false;
            solid = false;
            return this;
        }

        public Properties air() {
            air = true;
            // Minecraft's air() only marks the block as air; this stub also takes away its
            // collision and solidity.
            return noCollision();
        }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values,
                Map<Map<Property<?>, Comparable<?>>, BlockState> siblings) {
            super(owner, values, siblings);
        }

        private BlockState self() { return (BlockState) this; }
        public Block m_60734_() { return owner; }
        public boolean m_60713_(Block block) { return owner == block; }
        public boolean m_60795_() { return owner.properties.air; }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return owner.properties.hasCollision ? Shapes.block() : Shapes.empty();
        }

        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction direction) {
            return owner.faceSturdy(self(), direction);
        }

        public boolean m_280555_() { return owner.properties.solid; }
        public FluidState m_60819_() { return owner.fluidState(self()); }

        // Stand-ins for structure placement: turn / mirror a horizontal facing.
        public BlockState rotate(Rotation rotation) {
            DirectionProperty facing = BlockStateProperties.HORIZONTAL_FACING;
            // Minecraft leaves rotation to each block, which by default returns the state
            // unchanged; here every state with a horizontal facing is turned.
            return hasProperty(facing) ? m_61124_(facing, rotation.m_55954_(getValue(facing))) : self();
        }

        public BlockState mirror(Mirror mirror) {
            DirectionProperty facing = BlockStateProperties.HORIZONTAL_FACING;
            if (!hasProperty(facing)) return self();
            Direction.Axis axis = getValue(facing).m_122434_();
            boolean flip = mirror == Mirror.LEFT_RIGHT && axis == Direction.Axis.Z
                    || mirror == Mirror.FRONT_BACK && axis == Direction.Axis.X;
            // Only the facing flips here, while Minecraft's stairs also swap their left and right
            // corner shapes.
            return flip ? m_61124_(facing, getValue(facing).m_122424_()) : self();
        }
    }
}
