// Stand-in for Minecraft 1.20.1's MappedRegistry (in-memory registry with tags).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized T register(ResourceLocation id, T value) {
        T old = byLocation.put(id, value);
        if (old != null && old != value) byValue.remove(old);
        byValue.put(value, new Holder.Reference<>(this, ResourceKey.m_135785_(key, id), value));
        return value;
    }

    @Override
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }

    @Override
    public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }

    @Override
    public synchronized void bindTag(TagKey<T> tag, Collection<T> values) {
        // Adds to whatever the tag already holds, so values are never dropped; Minecraft's
        // bindTags replaces every tag of the registry at once.
        tags.computeIfAbsent(tag, t -> Collections.newSetFromMap(new IdentityHashMap<>())).addAll(values);
    }

    @Override
    public synchronized boolean isInTag(TagKey<T> tag, T value) {
        Set<T> set = tags.get(tag);
        return set != null && set.contains(value);
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public T m_7745_(ResourceLocation id) { return id == null ? null : byLocation.get(id); }

    @Override
    public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().m_135782_();
    }

    @Override
    public Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(id == null ? null : byLocation.get(id)); }

    @Override
    public synchronized Iterable<Holder<T>> m_206058_(TagKey<T> tag) {
        List<Holder<T>> list = new ArrayList<>();
        Set<T> set = tags.get(tag);
        if (set != null) {
            for (T value : byLocation.values()) if (set.contains(value)) list.add(wrapAsHolder(value));
            for (T value : set) if (!byValue.containsKey(value)) list.add(Holder.direct(value));
        }
        return list;
    }

    @Override
    public HolderLookup.RegistryLookup<T> m_255303_() {
        return new HolderLookup.RegistryLookup<>() {
            public ResourceKey<? extends Registry<? extends T>> key() { return key; }

            public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
                T value = byLocation.get(k.m_135782_());
                return value == null ? Optional.empty() : Optional.of(byValue.get(value));
            }

            public Stream<Holder.Reference<T>> listElements() {
                return new ArrayList<>(byLocation.values()).stream().map(byValue::get);
            }
        };
    }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byLocation.values()).iterator(); }

    @Override
    public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
