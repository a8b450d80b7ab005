// Stand-in for Minecraft 1.20.1's HolderLookup.
package net.minecraft.core;

import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }
}
