// Stand-in for Minecraft 1.20.1's RegistryAccess (SRG member names).
package net.minecraft.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @SuppressWarnings("unchecked")
    static RegistryAccess of(Collection<? extends Registry<?>> registries) {
        Map<ResourceKey<?>, Registry<?>> map = new LinkedHashMap<>();
        for (Registry<?> registry : registries) map.put(registry.key(), registry);
        return new RegistryAccess() {
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) map.get(key));
            }
        };
    }
}
