// Stand-in for Minecraft 1.20.1's BlockState (members are declared in BlockBehaviour.BlockStateBase / StateHolder).
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values,
            Map<Map<Property<?>, Comparable<?>>, BlockState> siblings) {
        super(owner, values, siblings);
    }

    @Override
    protected BlockState create(Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> siblings) {
        return new BlockState(owner, values, siblings);
    }
}
