// Stand-in for Minecraft 1.20.1's Fluid: one fluid state per fluid (source or flowing).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final boolean empty;
    private final boolean source;
    private final FluidState defaultState;

    public Fluid(boolean empty, boolean source) {
        this.empty = empty;
        this.source = source;
        this.defaultState = new FluidState(this);
    }

    public FluidState defaultFluidState() { return defaultState; }
    public boolean isEmpty() { return empty; }
    public boolean isSource() { return source; }
    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.isInTag(tag, this); }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.FLUID.m_7981_(this)); }
}
