// Stand-in for Minecraft 1.20.1's LiquidBlock (Forge supplier constructor): no collision, holds its fluid.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final Supplier<? extends Fluid> fluid;

    public LiquidBlock(Supplier<? extends Fluid> fluid, Properties properties) {
        super(properties.noCollision());
        this.fluid = fluid;
    }

    public Fluid getFluid() { return fluid.get(); }

    @Override
    protected FluidState fluidState(BlockState state) { return fluid.get().defaultFluidState(); }
}
