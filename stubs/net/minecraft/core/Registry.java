// Stand-in for Minecraft 1.20.1's Registry (SRG member names + stand-in registration/tag members).
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Registers (or replaces) the value under id; returns the value. */
    T register(ResourceLocation id, T value);

    Set<ResourceLocation> keySet();

    boolean containsKey(ResourceLocation id);

    /** Adds the values to the tag. */
    void bindTag(TagKey<T> tag, Collection<T> values);

    boolean isInTag(TagKey<T> tag, T value);

    /** A Reference holder for registered values, else a Direct one. */
    Holder<T> wrapAsHolder(T value);

    T m_7745_(ResourceLocation id);

    ResourceLocation m_7981_(T value);

    Optional<T> m_6612_(ResourceLocation id);

    Iterable<Holder<T>> m_206058_(TagKey<T> tag);

    HolderLookup.RegistryLookup<T> m_255303_();
}
