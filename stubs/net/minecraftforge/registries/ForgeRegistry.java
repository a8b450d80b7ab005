// Stand-in for Forge's ForgeRegistry: an IForgeRegistry view over a vanilla Registry.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Registry<V> registry;

    public ForgeRegistry(Registry<V> registry) { this.registry = registry; }

    @SuppressWarnings("unchecked")
    @Override
    public ResourceKey<Registry<V>> getRegistryKey() { return (ResourceKey<Registry<V>>) registry.key(); }

    @Override
    public void register(ResourceLocation key, V value) { registry.register(key, value); }

    @Override
    public boolean containsKey(ResourceLocation key) { return registry.containsKey(key); }

    @Override
    public V getValue(ResourceLocation key) { return registry.m_7745_(key); }

    @Override
    public ResourceLocation getKey(V value) { return registry.m_7981_(value); }

    @Override
    public Set<ResourceLocation> getKeys() { return registry.keySet(); }

    @Override
    public Collection<V> getValues() {
        // Unlike Forge's read-only live view, this builds a fresh mutable copy on each call.
        Collection<V> values = new ArrayList<>();
        registry.forEach(values::add);
        return values;
    }

    @Override
    public String toString() { return "ForgeRegistry[" + registry.key().m_135782_() + "]"; }
}
