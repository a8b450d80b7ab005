// Stand-in for Minecraft 1.20.1's FluidState (SRG member names).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() { return fluid; }
    public boolean m_76178_() { return fluid.isEmpty(); }
    public boolean isSource() { return fluid.isSource(); }
    public boolean m_205070_(TagKey<Fluid> tag) { return fluid.is(tag); }

    @Override
    public String toString() { return "FluidState{" + fluid + "}"; }
}
