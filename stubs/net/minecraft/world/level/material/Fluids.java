// Stand-in for Minecraft 1.20.1's Fluids: empty and water, registered under vanilla ids; water is in FluidTags.WATER.
package net.minecraft.world.level.material;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

/**
 * Only empty, flowing water and water are registered, unlike Minecraft, which also has the lava
 * fluids.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(true, false));
    public static final Fluid FLOWING_WATER = register("flowing_water", new Fluid(false, false));
    public static final Fluid WATER = register("water", new Fluid(false, true));

    static {
        BuiltInRegistries.FLUID.bindTag(FluidTags.f_13131_, List.of(WATER, FLOWING_WATER));
    }

    private Fluids() {
    }

    private static Fluid register(String id, Fluid fluid) {
        return BuiltInRegistries.FLUID.register(new ResourceLocation(id), fluid);
    }
}
