// Stand-in for Forge's MissingMappingsEvent (ids saved in a world that no registry knows any more).
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final ResourceKey<? extends Registry<?>> key;
    private final List<Mapping<?>> mappings;

    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> key, IForgeRegistry<?> registry, Collection<Mapping<?>> missed) {
        this.key = key;
        this.mappings = List.copyOf(missed);
    }

    public ResourceKey<? extends Registry<?>> getKey() { return key; }

    /** The missing mappings of registryKey whose id is in namespace. */
    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        if (!key.equals(registryKey)) return List.of();
        return mappings.stream().filter(m -> m.getKey().m_135827_().equals(namespace)).map(m -> (Mapping<T>) m).toList();
    }

    public enum Action { DEFAULT, IGNORE, REMAP }

    public static class Mapping<T> {
        private final IForgeRegistry<T> registry;
        private final ResourceLocation key;
        private Action action = Action.DEFAULT;
        private T target;

        /** Stand-in ctor (Forge's is package-private; id dropped). */
        public Mapping(IForgeRegistry<T> registry, ResourceLocation key) {
            this.registry = registry;
            this.key = key;
        }

        public ResourceLocation getKey() { return key; }

        /** Maps the missing id onto target, which must be registered. */
        public void remap(T target) {
            ResourceLocation id = target == null ? null : registry.getKey(target);
            if (id == null || registry.getValue(id) != target)
                throw new IllegalArgumentException("Cannot remap " + key + " to an unregistered value " + target);
            this.action = Action.REMAP;
            this.target = target;
        }

        public Action getAction() { return action; }

        public T getTarget() { return target; }
    }
}
