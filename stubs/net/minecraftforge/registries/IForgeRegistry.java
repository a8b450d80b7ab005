// Stand-in for Forge's IForgeRegistry.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    /** The value under key; defaulted registries (items, blocks, entity types) give their default value. */
    V getValue(ResourceLocation key);

    /** The key of value; defaulted registries give their default key for unknown values. */
    ResourceLocation getKey(V value);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();
}
