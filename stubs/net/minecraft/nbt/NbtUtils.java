// Stand-in for Minecraft 1.20.1's NbtUtils (SRG member names).
package net.minecraft.nbt;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    /** Name + Properties -> state; air's default state if Name is missing or the block unknown. */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", Tag.TAG_STRING)) return Blocks.f_50016_.m_49966_();
        // A Name that does not parse (id null) yields air's default state here, whereas
        // Minecraft's readBlockState builds the ResourceLocation directly and throws on a
        // malformed name.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Optional<Holder.Reference<Block>> holder = id == null ? Optional.empty() : blocks.get(ResourceKey.m_135785_(Registries.BLOCK, id));
        if (holder.isEmpty()) return Blocks.f_50016_.m_49966_();
        BlockState state = holder.get().m_203334_().m_49966_();
        if (tag.m_128425_("Properties", Tag.TAG_COMPOUND)) {
            CompoundTag properties = tag.m_128469_("Properties");
            for (Property<?> property : state.getProperties())
                if (properties.m_128441_(property.getName())) state = withValue(state, property, properties.m_128461_(property.getName()));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        Optional<T> parsed = property.getValue(value);
        return parsed.isPresent() ? state.m_61124_(property, parsed.get()) : state;
    }

    /** Inverse of m_247651_: {Name: "ns:path", Properties: {name: value, ...}} (Properties only if any). */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((property, value) -> properties.m_128359_(property.getName(), name(property, value)));
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
