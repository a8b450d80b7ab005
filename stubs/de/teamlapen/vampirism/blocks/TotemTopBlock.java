// Stand-in for Vampirism's TotemTopBlock: the top of a village totem, naming the faction it shows.
package de.teamlapen.vampirism.blocks;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TotemTopBlock extends Block {
    // Null for the neutral totem top.
    public final ResourceLocation faction;

    public TotemTopBlock(ResourceLocation faction) { this.faction = faction; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new TotemBlockEntity(pos, state); }

    // Narrower than a block: no face to stand on.
    @Override
    protected boolean faceSturdy(BlockState state, Direction direction) { return false; }
}
